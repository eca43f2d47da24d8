/*
 * Describes one product as sold in a shop: pictures, name, code, brand, description, stock, and
 * normal, market and activity prices with the activity's start and stop times, plus flags for
 * click, activity, new and recommended state. It also holds the MenDianShop it belongs to, whose
 * product list can point back at this Product, and a productNum count.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class Product implements Serializable {
    private String indexPicture;
    private String productName;
    /**
     * The price fields are Double, but setActivityPrice and setPrice take a primitive double, so
     * those two are null until set and cannot be reset to null, while setMarketPrice takes a
     * Double and accepts null.
     */
    private Double activityPrice;
    /**
     * Activity times are Strings; nothing compares them with the current time or with each other,
     * so a stop time before the start time is accepted.
     */
    private String activityStartTime;
    private String activityStopTime;
    private Double price;
    private Integer productId;
    /**
     * For this boolean named isOnclick the accessors are getIsOnclick and setIsOnclick, so bean
     * tools that match on those names see a property called isOnclick; it is false until set.
     */
    private boolean isOnclick;
    private Integer productNum;
    /**
     * The shop reference is stored as given, not copied, so a Product and its shop's product list
     * may point at each other.
     */
    private MenDianShop shop;
    private String bigPicture;
    private String productCode;
    /**
     * Stock and productNum are Integers that are null until set; setStock accepts any value,
     * including negative ones.
     */
    private Integer stock;
    private String brandName;
    private String marketContent;
    private Double marketPrice;
    private Integer productOneTypeId;
    private String simpleDesc;
    private String isOpenAlipay;
    private boolean isActivity;
    private boolean isNew;
    private boolean recommend;

    public String getIndexPicture() {
        return indexPicture;
    }

    public void setIndexPicture(String indexPicture) {
        this.indexPicture = indexPicture;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Double getActivityPrice() {
        return activityPrice;
    }

    public void setActivityPrice(double activityPrice) {
        this.activityPrice = activityPrice;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public String getActivityStopTime() {
        return activityStopTime;
    }

    public void setActivityStopTime(String activityStopTime) {
        this.activityStopTime = activityStopTime;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Integer getProductId() {
        return productId;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public boolean getIsOnclick() {
        return isOnclick;
    }

    public void setIsOnclick(boolean isOnclick) {
        this.isOnclick = isOnclick;
    }

    public Integer getProductNum() {
        return productNum;
    }

    public void setProductNum(Integer productNum) {
        this.productNum = productNum;
    }

    public MenDianShop getShop() {
        return shop;
    }

    public void setShop(MenDianShop shop) {
        this.shop = shop;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public void setBigPicture(String bigPicture) {
        this.bigPicture = bigPicture;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setMarketContent(String marketContent) {
        this.marketContent = marketContent;
    }

    public void setMarketPrice(Double marketPrice) {
        this.marketPrice = marketPrice;
    }

    public void setProductOneTypeId(Integer productOneTypeId) {
        this.productOneTypeId = productOneTypeId;
    }

    public void setSimpleDesc(String simpleDesc) {
        this.simpleDesc = simpleDesc;
    }

    public String getIsOpenAlipay() {
        return isOpenAlipay;
    }

    public void setIsOpenAlipay(String isOpenAlipay) {
        this.isOpenAlipay = isOpenAlipay;
    }

    public void setIsActivity(boolean isActivity) {
        this.isActivity = isActivity;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
}
