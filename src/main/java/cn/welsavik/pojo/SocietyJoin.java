/*
 * Describes a business listing: title, logo, grade, address, phone, business hours, pictures,
 * coordinates, comment score and counts, related activities and adverts. Fields such as keyWord,
 * queryDistance, orderType, orderByDistance, type ids and housingId sit beside that listing data
 * in the same object. Accessors store and return values with no checks, and several fields have
 * only a setter or only a getter.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class SocietyJoin implements Serializable {
    private Integer id;
    /**
     * grade is a String while commentScore is an Integer, and neither is range-checked.
     */
    private String grade;
    private String zanType;
    private Integer zanTypeId;
    private String title;
    private String bussinessModel;
    /**
     * isEnterprise and isCollection are strings rather than booleans, and their accepted values
     * are not checked here.
     */
    private String isEnterprise;
    /**
     * Wrapper type that is null until set, so unboxing an unset value throws NullPointerException.
     */
    private Integer commentScore;
    private String address;
    /**
     * lat and lng locate the business while myLat and myLng form a second coordinate pair, and
     * nothing here computes a distance between them.
     */
    private Double lat;
    private Double lng;
    /**
     * mobile and phone are separate fields, and phone can only be set.
     */
    private String mobile;
    private Double myLat;
    private Double myLng;
    private Integer servingFatherTypeId;
    /**
     * queryDistance is a String while distanceTome is a Double, and no conversion or derivation
     * between them happens here.
     */
    private String queryDistance;
    private String orderType;
    /**
     * This structured Address object is kept next to the plain address string, and setting one
     * does not update the other. Java serialization needs Address to be serializable whenever this
     * field is non-null.
     */
    private Address businessAddress;
    private Integer housingId;
    private Integer servingTypeId;
    /**
     * The lists are stored and returned by reference, not copied, and stay null until set, so
     * callers that iterate them must handle null.
     */
    private List<SocietyInfoActivity> societyInfoActivityList;
    private String keyWord;
    private Double distanceTome;
    /**
     * An Integer rather than a boolean, with nothing here limiting it to particular values; it is
     * null until set.
     */
    private Integer orderByDistance;
    private String logo;
    private String businessTime;
    private String pictureShow;
    private List<SocietyJoinAdv> societyJoinAdvList;
    /**
     * user, browseCount, commentCount, phone, isCollection, everyCost, sendPrice and bus have
     * setters only, so they can be written but not read back through getters.
     */
    private String user;
    private Integer browseCount;
    private Integer commentCount;
    private String phone;
    /**
     * societyType has a getter but no setter, so nothing in this class assigns it and it stays
     * null unless the private field is written directly.
     */
    private SocietyType societyType;
    private String isCollection;
    private String everyCost;
    private String sendPrice;
    private String bus;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getZanType() {
        return zanType;
    }

    public void setZanType(String zanType) {
        this.zanType = zanType;
    }

    public Integer getZanTypeId() {
        return zanTypeId;
    }

    public void setZanTypeId(Integer zanTypeId) {
        this.zanTypeId = zanTypeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBussinessModel() {
        return bussinessModel;
    }

    public void setBussinessModel(String bussinessModel) {
        this.bussinessModel = bussinessModel;
    }

    public String getIsEnterprise() {
        return isEnterprise;
    }

    public void setIsEnterprise(String isEnterprise) {
        this.isEnterprise = isEnterprise;
    }

    public Integer getCommentScore() {
        return commentScore;
    }

    public void setCommentScore(Integer commentScore) {
        this.commentScore = commentScore;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public Double getMyLat() {
        return myLat;
    }

    public void setMyLat(Double myLat) {
        this.myLat = myLat;
    }

    public Double getMyLng() {
        return myLng;
    }

    public void setMyLng(Double myLng) {
        this.myLng = myLng;
    }

    public Integer getServingFatherTypeId() {
        return servingFatherTypeId;
    }

    public void setServingFatherTypeId(Integer servingFatherTypeId) {
        this.servingFatherTypeId = servingFatherTypeId;
    }

    public String getQueryDistance() {
        return queryDistance;
    }

    public void setQueryDistance(String queryDistance) {
        this.queryDistance = queryDistance;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public Address getBusinessAddress() {
        return businessAddress;
    }

    public void setBusinessAddress(Address businessAddress) {
        this.businessAddress = businessAddress;
    }

    public Integer getHousingId() {
        return housingId;
    }

    public void setHousingId(Integer housingId) {
        this.housingId = housingId;
    }

    public Integer getServingTypeId() {
        return servingTypeId;
    }

    public void setServingTypeId(Integer servingTypeId) {
        this.servingTypeId = servingTypeId;
    }

    public List<SocietyInfoActivity> getSocietyInfoActivityList() {
        return societyInfoActivityList;
    }

    public void setSocietyInfoActivityList(List<SocietyInfoActivity> societyInfoActivityList) {
        this.societyInfoActivityList = societyInfoActivityList;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public Double getDistanceTome() {
        return distanceTome;
    }

    public void setDistanceTome(Double distanceTome) {
        this.distanceTome = distanceTome;
    }

    public Integer getOrderByDistance() {
        return orderByDistance;
    }

    public void setOrderByDistance(Integer orderByDistance) {
        this.orderByDistance = orderByDistance;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBusinessTime() {
        return businessTime;
    }

    public void setBusinessTime(String businessTime) {
        this.businessTime = businessTime;
    }

    public String getPictureShow() {
        return pictureShow;
    }

    public void setPictureShow(String pictureShow) {
        this.pictureShow = pictureShow;
    }

    public List<SocietyJoinAdv> getSocietyJoinAdvList() {
        return societyJoinAdvList;
    }

    public void setSocietyJoinAdvList(List<SocietyJoinAdv> societyJoinAdvList) {
        this.societyJoinAdvList = societyJoinAdvList;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setBrowseCount(Integer browseCount) {
        this.browseCount = browseCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public SocietyType getSocietyType() {
        return societyType;
    }

    public void setIsCollection(String isCollection) {
        this.isCollection = isCollection;
    }

    public void setEveryCost(String everyCost) {
        this.everyCost = everyCost;
    }

    public void setSendPrice(String sendPrice) {
        this.sendPrice = sendPrice;
    }

    public void setBus(String bus) {
        this.bus = bus;
    }
}
