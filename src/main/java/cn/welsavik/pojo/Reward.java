/*
 * Describes a prize and its award record together: the prize's image, name, content, type, price,
 * count and probability, the business and activity it belongs to, and per-award data such as code,
 * state, result, award, accept and expiry times and a comment. It is one flat Serializable bean
 * whose accessors store and return values without any checks.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class Reward implements Serializable {
    private String prizeImage;
    private String prizeName;
    private String businessName;
    /**
     * All times are Strings, so no parsing happens here, and comparing an expiry time with the
     * current time is left to callers using whatever format they stored.
     */
    private String awardTime;
    private String expiredTime;
    private String prizeContent;
    /**
     * prizePrice and probability are Double and null until set; setProbability accepts any value,
     * so nothing here keeps it within a range or keeps the probabilities of an activity's prizes
     * summing to any total.
     */
    private Double prizePrice;
    private String businessAdr;
    private String activityTitle;
    /**
     * The code is kept as a String and returned unchanged; nothing here generates it or checks
     * that it is unique across rewards.
     */
    private String code;
    /**
     * State and result are free-form Strings, with no set of allowed values enforced here.
     */
    private String state;
    private Integer activityId;
    /**
     * prizeCount is an Integer that is null until set, and setPrizeCount does not reject zero or
     * negative values; unboxing a null count throws a NullPointerException.
     */
    private Integer prizeCount;
    private Double probability;
    /**
     * id, contentId, recodeId, activityId and businessId are separate Integer keys, each null
     * until its setter is called.
     */
    private Integer id;
    private Integer contentId;
    private String result;
    private Integer recodeId;
    private String activityType;
    private Integer businessId;
    private String awardComment;
    private String acceptTime;
    private String prizeType;

    public String getPrizeImage() {
        return prizeImage;
    }

    public void setPrizeImage(String prizeImage) {
        this.prizeImage = prizeImage;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getAwardTime() {
        return awardTime;
    }

    public void setAwardTime(String awardTime) {
        this.awardTime = awardTime;
    }

    public String getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(String expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getPrizeContent() {
        return prizeContent;
    }

    public void setPrizeContent(String prizeContent) {
        this.prizeContent = prizeContent;
    }

    public Double getPrizePrice() {
        return prizePrice;
    }

    public void setPrizePrice(Double prizePrice) {
        this.prizePrice = prizePrice;
    }

    public String getBusinessAdr() {
        return businessAdr;
    }

    public void setBusinessAdr(String businessAdr) {
        this.businessAdr = businessAdr;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }

    public Integer getPrizeCount() {
        return prizeCount;
    }

    public void setPrizeCount(Integer prizeCount) {
        this.prizeCount = prizeCount;
    }

    public Double getProbability() {
        return probability;
    }

    public void setProbability(Double probability) {
        this.probability = probability;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setContentId(Integer contentId) {
        this.contentId = contentId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setRecodeId(Integer recodeId) {
        this.recodeId = recodeId;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public Integer getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Integer businessId) {
        this.businessId = businessId;
    }

    public void setAwardComment(String awardComment) {
        this.awardComment = awardComment;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public void setPrizeType(String prizeType) {
        this.prizeType = prizeType;
    }
}
