package cn.welsavik.pojo;

import java.io.Serializable;

public class BusinessActivity implements Serializable {
    private Integer businessId;
    private Integer businessZanTypeId;
    private String businessZanType;
    private Integer id;
    private String businessPic;
    private String businessName;
    private String businessContent;

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public Integer getBusinessZanTypeId() {
        return businessZanTypeId;
    }

    public void setBusinessZanTypeId(Integer businessZanTypeId) {
        this.businessZanTypeId = businessZanTypeId;
    }

    public String getBusinessZanType() {
        return businessZanType;
    }

    public void setBusinessZanType(String businessZanType) {
        this.businessZanType = businessZanType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getBusinessPic() {
        return businessPic;
    }

    public void setBusinessPic(String businessPic) {
        this.businessPic = businessPic;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getBusinessContent() {
        return businessContent;
    }

    public void setBusinessContent(String businessContent) {
        this.businessContent = businessContent;
    }
}
