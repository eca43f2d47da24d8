package cn.welsavik.pojo;

public class BusinessOrderPresent {
    private String requestResult;
    private String presentName;
    private Integer presentId;
    private String presentCode;
    private String presentPrice;
    private String presentPicture;
    private Integer id;
    private Integer shopId;
    private String shopType;
    private Integer businessId;
    private Integer presentAvailableNum;

    public String getRequestResult() {
        return requestResult;
    }

    public void setRequestResult(String requestResult) {
        this.requestResult = requestResult;
    }

    public String getPresentName() {
        return presentName;
    }

    public void setPresentName(String presentName) {
        this.presentName = presentName;
    }

    public Integer getPresentId() {
        return presentId;
    }

    public void setPresentId(Integer presentId) {
        this.presentId = presentId;
    }

    public String getPresentCode() {
        return presentCode;
    }

    public void setPresentCode(String presentCode) {
        this.presentCode = presentCode;
    }

    public String getPresentPrice() {
        return presentPrice;
    }

    public void setPresentPrice(String presentPrice) {
        this.presentPrice = presentPrice;
    }

    public String getPresentPicture() {
        return presentPicture;
    }

    public void setPresentPicture(String presentPicture) {
        this.presentPicture = presentPicture;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setShopType(String shopType) {
        this.shopType = shopType;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public void setPresentAvailableNum(Integer presentAvailableNum) {
        this.presentAvailableNum = presentAvailableNum;
    }
}
