package cn.welsavik.pojo;

import cn.welsavik.pojo.SocietyCard.ContentContainer;
import java.io.Serializable;
import java.util.List;

public class Announcement implements Serializable {
    private String title;
    private String addTime;
    private List<ContentContainer> content;
    private String author;
    private Integer viewCount;
    private Integer id;
    private String clientContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public List<ContentContainer> getContent() {
        return content;
    }

    public void setContent(List<ContentContainer> content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    public void setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setClientContent(String clientContent) {
        this.clientContent = clientContent;
    }
}
