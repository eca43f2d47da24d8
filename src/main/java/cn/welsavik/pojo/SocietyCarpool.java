/*
 * Describes one carpool post. It holds the member's id, names and photo, the housing name,
 * content, a route from starting place to end place, start time, car brand, model and plate, reply
 * and browse counts, publish time, info state and three picture strings. Values pass through the
 * accessors untouched: times stay strings and each picture field stays a single string, so any
 * splitting is left to callers. clientPic and browseCount can be set but have no getters.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class SocietyCarpool implements Serializable {
    /**
     * clientPicDetail, clientPicList and clientPic are three separate strings, and setting one
     * does not change the others.
     */
    private String clientPicDetail;
    private String infoState;
    private String memberPhoto;
    private String memberNickName;
    private String memberUserName;
    private String housingName;
    private String content;
    private String startingPlace;
    private String endPlace;
    /**
     * startTime and publishTime are free-form text that this class neither parses nor orders.
     */
    private String startTime;
    private String carBrand;
    private String carModels;
    private String carPlateNumber;
    /**
     * The counts are Integer and null until set, so adding to an unset count unboxes null and
     * throws NullPointerException; a count of 0 has to be set explicitly.
     */
    private Integer replyCount;
    private String publishTime;
    private Integer id;
    /**
     * memberId is stored apart from memberNickName, memberUserName and memberPhoto, and nothing
     * here refreshes those fields when the id changes.
     */
    private Integer memberId;
    private String clientPicList;
    private String clientPic;
    private Integer browseCount;

    public String getClientPicDetail() {
        return clientPicDetail;
    }

    public void setClientPicDetail(String clientPicDetail) {
        this.clientPicDetail = clientPicDetail;
    }

    public String getInfoState() {
        return infoState;
    }

    public void setInfoState(String infoState) {
        this.infoState = infoState;
    }

    public String getMemberPhoto() {
        return memberPhoto;
    }

    public void setMemberPhoto(String memberPhoto) {
        this.memberPhoto = memberPhoto;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public String getMemberUserName() {
        return memberUserName;
    }

    public void setMemberUserName(String memberUserName) {
        this.memberUserName = memberUserName;
    }

    public String getHousingName() {
        return housingName;
    }

    public void setHousingName(String housingName) {
        this.housingName = housingName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStartingPlace() {
        return startingPlace;
    }

    public void setStartingPlace(String startingPlace) {
        this.startingPlace = startingPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getCarModels() {
        return carModels;
    }

    public void setCarModels(String carModels) {
        this.carModels = carModels;
    }

    public String getCarPlateNumber() {
        return carPlateNumber;
    }

    public void setCarPlateNumber(String carPlateNumber) {
        this.carPlateNumber = carPlateNumber;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public String getClientPicList() {
        return clientPicList;
    }

    public void setClientPicList(String clientPicList) {
        this.clientPicList = clientPicList;
    }

    /**
     * As with setBrowseCount, no getter exists, so readers that go through getters never see this
     * value.
     */
    public void setClientPic(String clientPic) {
        this.clientPic = clientPic;
    }

    public void setBrowseCount(Integer browseCount) {
        this.browseCount = browseCount;
    }
}
