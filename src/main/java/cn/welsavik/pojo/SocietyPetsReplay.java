/*
 * Models a reply in a pet thread: its own id, content, pictures as small and big strings plus an
 * Image list, details of two members, housing data, publish time, advisor type and theme id.
 * petReplyList holds further replies of the same type, so replies form a tree whose depth is set
 * by whoever fills the lists. Accessors store and return values unchanged, and advisorType has a
 * setter only.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class SocietyPetsReplay implements Serializable {
    /**
     * This list holds the class's own type, so each element can carry its own petReplyList. Java
     * serialization walks the whole nested tree and writes shared or cyclic references only once.
     */
    private List<SocietyPetsReplay> petReplyList;
    private Integer id;
    /**
     * followId and themeId are separate Integer links, and nothing here checks them against id or
     * against any parent in petReplyList.
     */
    private Integer followId;
    private String content;
    /**
     * clientPicSmall and clientPicbig are stored separately, and neither is derived from the other
     * or from imgList.
     */
    private String clientPicSmall;
    private String clientPicbig;
    private List<Image> imgList;
    /**
     * memberPhoto, memberId, nickName and memberName describe one member, while the replayMember
     * fields describe a second member; the two sets are independent.
     */
    private String memberPhoto;
    private Integer memberId;
    private String nickName;
    private String memberName;
    private String housingName;
    private String publishTime;
    private String advisorType;
    private Integer themeId;
    private String replayMemberNickName;
    private String replayMemberName;
    private Integer replayMemberId;
    /**
     * housingId and housingName are separate fields, so setting the id leaves the name as it was.
     */
    private Integer housingId;

    public List<SocietyPetsReplay> getPetReplyList() {
        return petReplyList;
    }

    public void setPetReplyList(List<SocietyPetsReplay> petReplyList) {
        this.petReplyList = petReplyList;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getFollowId() {
        return followId;
    }

    public void setFollowId(Integer followId) {
        this.followId = followId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClientPicSmall() {
        return clientPicSmall;
    }

    public void setClientPicSmall(String clientPicSmall) {
        this.clientPicSmall = clientPicSmall;
    }

    public String getClientPicbig() {
        return clientPicbig;
    }

    public void setClientPicbig(String clientPicbig) {
        this.clientPicbig = clientPicbig;
    }

    public List<Image> getImgList() {
        return imgList;
    }

    public void setImgList(List<Image> imgList) {
        this.imgList = imgList;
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * No getter pairs with this setter, so advisorType can be written but not read back through
     * accessors.
     */
    public void setAdvisorType(String advisorType) {
        this.advisorType = advisorType;
    }

    public Integer getThemeId() {
        return themeId;
    }

    public void setThemeId(Integer themeId) {
        this.themeId = themeId;
    }

    public String getReplayMemberNickName() {
        return replayMemberNickName;
    }

    public void setReplayMemberNickName(String replayMemberNickName) {
        this.replayMemberNickName = replayMemberNickName;
    }

    public String getReplayMemberName() {
        return replayMemberName;
    }

    public void setReplayMemberName(String replayMemberName) {
        this.replayMemberName = replayMemberName;
    }

    public Integer getReplayMemberId() {
        return replayMemberId;
    }

    public void setReplayMemberId(Integer replayMemberId) {
        this.replayMemberId = replayMemberId;
    }

    public Integer getHousingId() {
        return housingId;
    }

    public void setHousingId(Integer housingId) {
        this.housingId = housingId;
    }
}
