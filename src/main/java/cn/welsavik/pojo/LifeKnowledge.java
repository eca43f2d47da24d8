/*
 * Serializable record for one entry: id, title, view count, add time, summary, index picture,
 * picture layout, type id, a list of SocietyCard.ContentContainer blocks and a share URL.
 * Accessors only pass values in and out.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

 /**
  * 生活百科
 */
public class LifeKnowledge implements Serializable {
    private Integer lkId;             // 百科百科ID
    private String lkTitle;
    /**
     * Initialised to 0, so getLkViewCount returns 0 rather than null before any set;
     * setLkViewCount(null) still stores null.
     */
    private Integer lkViewCount = 0;
    /**
     * Plain string; no date parsing happens here.
     */
    private String lkAddTime;
    private String lkSummary;         // 百科摘要
    private String lkIndexPicture;    // 索引图片
    private String lkPictureLayout;
    /**
     * Holds the id only, not an LKType object.
     */
    private Integer lkTypeId;          // 百科类型ID

    /**
     * Serialized along with the entry, so the list and its ContentContainer elements must be
     * serializable for writeObject to succeed.
     */
    private List<SocietyCard.ContentContainer> containerList;
    private String urlShare;

    public Integer getLkId() {
        return lkId;
    }

    public void setLkId(Integer lkId) {
        this.lkId = lkId;
    }

    public String getLkTitle() {
        return lkTitle;
    }

    public void setLkTitle(String lkTitle) {
        this.lkTitle = lkTitle;
    }

    public Integer getLkViewCount() {
        return lkViewCount;
    }

    public void setLkViewCount(Integer lkViewCount) {
        this.lkViewCount = lkViewCount;
    }

    public String getLkAddTime() {
        return lkAddTime;
    }

    public void setLkAddTime(String lkAddTime) {
        this.lkAddTime = lkAddTime;
    }

    public String getLkSummary() {
        return lkSummary;
    }

    public void setLkSummary(String lkSummary) {
        this.lkSummary = lkSummary;
    }

    public String getLkIndexPicture() {
        return lkIndexPicture;
    }

    public void setLkIndexPicture(String lkIndexPicture) {
        this.lkIndexPicture = lkIndexPicture;
    }

    public String getLkPictureLayout() {
        return lkPictureLayout;
    }

    public void setLkPictureLayout(String lkPictureLayout) {
        this.lkPictureLayout = lkPictureLayout;
    }

    public Integer getLkTypeId() {
        return lkTypeId;
    }

    public void setLkTypeId(Integer lkTypeId) {
        this.lkTypeId = lkTypeId;
    }

    public String getUrlShare() {
        return urlShare;
    }

    public void setUrlShare(String urlShare) {
        this.urlShare = urlShare;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public List<SocietyCard.ContentContainer> getContainerList() {
        return containerList;
    }

    public void setContainerList(List<SocietyCard.ContentContainer> containerList) {
        this.containerList = containerList;
    }
}
