/*
 * Wraps one page of results of type T with the current page number, total page count and total row
 * count, plus an optional extra list and a title, image, spare field and result state for the
 * caller. Serializing it only succeeds if the elements in its lists are Serializable.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据：当前页的列表和分页信息
 */
public class PageBean<T> implements Serializable {
    private List<T> list;
    /**
     * A raw List, so its element type is not checked at compile time and readers must cast what
     * they take out.
     */
    private List orterList;// 附带的其他列表（如跟帖回复）
    /**
     * Page numbers are primitive ints that default to 0, while allRow is an Integer that stays
     * null until set; nothing here keeps them consistent with the list size.
     */
    private int currentPage;
    private int totalPage;
    private Integer allRow;
    private String titleName;
    private String topImage;
    private String spareField;
    private String resultState;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public List getOrterList() {
        return orterList;
    }

    public void setOrterList(List orterList) {
        this.orterList = orterList;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public Integer getAllRow() {
        return allRow;
    }

    public void setAllRow(Integer allRow) {
        this.allRow = allRow;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTopImage() {
        return topImage;
    }

    public void setTopImage(String topImage) {
        this.topImage = topImage;
    }

    public String getSpareField() {
        return spareField;
    }

    public void setSpareField(String spareField) {
        this.spareField = spareField;
    }

    public String getResultState() {
        return resultState;
    }

    public void setResultState(String resultState) {
        this.resultState = resultState;
    }
}
