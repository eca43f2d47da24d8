/*
 * Describes a pet post: author id, names and photo, housing id and name, title, content, content
 * type, pet variety, sex, age and habits, publish time, counts, and pictures held both as strings
 * and as a list of Image objects. Accessors pass values through unchanged, so the string picture
 * fields and imgList are never derived from each other here. browseCount can only be set.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class SocietyPets implements Serializable {
    private String memberNickName;
    /**
     * replyCount is an Integer and starts as null, not 0.
     */
    private Integer replyCount;
    private String contentType;
    private String memberPhoto;
    private Integer memberId;
    /**
     * memberName and memberNickName are separate fields, and either may be null independently of
     * the other.
     */
    private String memberName;
    private String housingName;
    private String title;
    private String content;
    /**
     * clientPicDetail, clientPic and clientPicList are three independent strings, and any
     * splitting of them happens outside this class.
     */
    private String clientPicDetail;
    private String clientPic;
    /**
     * Stored and returned by reference. Serializing a SocietyPets with a non-null list requires
     * every Image element to be serializable.
     */
    private List<Image> imgList;
    private String petVarieties;
    private String petSex;
    /**
     * Integer age with no unit or range check; it is null until set, and unboxing null throws
     * NullPointerException.
     */
    private Integer petAge;
    private String petHabits;
    /**
     * Kept as text: compared as strings, '9' sorts after '10', so chronological ordering needs a
     * uniform format or parsing.
     */
    private String publishTime;
    /**
     * id is stored apart from housingId and housingName, which are separate values that are not
     * kept in sync here.
     */
    private Integer id;
    private String clientPicList;
    private Integer housingId;
    private Integer browseCount;

    public String getMemberNickName() {
        return memberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getMemberPhoto() {
        return memberPhoto;
    }

    public void setMemberPhoto(String memberPhoto) {
        this.memberPhoto = memberPhoto;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getHousingName() {
        return housingName;
    }

    public void setHousingName(String housingName) {
        this.housingName = housingName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClientPicDetail() {
        return clientPicDetail;
    }

    public void setClientPicDetail(String clientPicDetail) {
        this.clientPicDetail = clientPicDetail;
    }

    public String getClientPic() {
        return clientPic;
    }

    public void setClientPic(String clientPic) {
        this.clientPic = clientPic;
    }

    public List<Image> getImgList() {
        return imgList;
    }

    public void setImgList(List<Image> imgList) {
        this.imgList = imgList;
    }

    public String getPetVarieties() {
        return petVarieties;
    }

    public void setPetVarieties(String petVarieties) {
        this.petVarieties = petVarieties;
    }

    public String getPetSex() {
        return petSex;
    }

    public void setPetSex(String petSex) {
        this.petSex = petSex;
    }

    public Integer getPetAge() {
        return petAge;
    }

    public void setPetAge(Integer petAge) {
        this.petAge = petAge;
    }

    public String getPetHabits() {
        return petHabits;
    }

    public void setPetHabits(String petHabits) {
        this.petHabits = petHabits;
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

    public String getClientPicList() {
        return clientPicList;
    }

    public void setClientPicList(String clientPicList) {
        this.clientPicList = clientPicList;
    }

    public Integer getHousingId() {
        return housingId;
    }

    public void setHousingId(Integer housingId) {
        this.housingId = housingId;
    }

    public void setBrowseCount(Integer browseCount) {
        this.browseCount = browseCount;
    }
}
