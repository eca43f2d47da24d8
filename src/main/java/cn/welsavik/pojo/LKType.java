/*
 * Serializable pair of an Integer id and a title string for one category, with plain accessors;
 * both fields are null until set.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

/**
 * 生活百科所属分类
 */
public class LKType implements Serializable {
    private Integer lkTypeId;
    private String lkTypeTitle;

    public Integer getLkTypeId() {
        return lkTypeId;
    }

    public void setLkTypeId(Integer lkTypeId) {
        this.lkTypeId = lkTypeId;
    }

    public String getLkTypeTitle() {
        return lkTypeTitle;
    }

    public void setLkTypeTitle(String lkTypeTitle) {
        this.lkTypeTitle = lkTypeTitle;
    }
}
