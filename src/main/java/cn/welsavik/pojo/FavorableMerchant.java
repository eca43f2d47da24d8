/*
 * Serializable record pairing an offer (title, content, start, end and publish times) with a
 * business's name, address, coordinates and grade. Its containerList holds ContentContainer
 * objects, a type nested in SocietyCard. Java serialization writes the list's elements along with
 * the merchant, so they must be serializable too. All times are Strings. businessId is a String
 * here, while HandselVoucher and IndexAdv keep businessId as an Integer, so matching ids across
 * these classes needs a conversion.
 */
package cn.welsavik.pojo;

import cn.welsavik.pojo.SocietyCard.ContentContainer;
import java.io.Serializable;
import java.util.List;

public class FavorableMerchant implements Serializable {
    private Integer id;
    private String title;
    private String content;
    private String startTime;
    private String endTime;
    private String activityPublishTime;
    private String businessAdress;
    private String businessName;
    /**
     * Stores the caller's list reference, not a copy, so edits made through getContainerList
     * change this object's state.
     */
    private List<ContentContainer> containerList;
    /**
     * Boxed coordinates are null until set, so check both before computing with them.
     */
    private Double businessLat;
    private Double businessLng;
    private String grade;
    private String businessZanType;
    private Integer businexsZanTypeId;
    private String businessId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setActivityPublishTime(String activityPublishTime) {
        this.activityPublishTime = activityPublishTime;
    }

    public String getBusinessAdress() {
        return businessAdress;
    }

    public void setBusinessAdress(String businessAdress) {
        this.businessAdress = businessAdress;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public List<ContentContainer> getContainerList() {
        return containerList;
    }

    public void setContainerList(List<ContentContainer> containerList) {
        this.containerList = containerList;
    }

    public Double getBusinessLat() {
        return businessLat;
    }

    public void setBusinessLat(Double businessLat) {
        this.businessLat = businessLat;
    }

    public Double getBusinessLng() {
        return businessLng;
    }

    public void setBusinessLng(Double businessLng) {
        this.businessLng = businessLng;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setBusinessZanType(String businessZanType) {
        this.businessZanType = businessZanType;
    }

    public void setBusinexsZanTypeId(Integer businexsZanTypeId) {
        this.businexsZanTypeId = businexsZanTypeId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
}
