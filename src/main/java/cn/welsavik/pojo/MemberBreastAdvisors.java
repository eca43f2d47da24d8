/*
 * Represents one reply under a post: who wrote it, its content and time, its type, whether it
 * answers another reply, and the names and id of the member it replies to. Its advisorsList holds
 * further MemberBreastAdvisors, so replies can nest into a tree of any depth.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class MemberBreastAdvisors implements Serializable {
    /**
     * This id pairs with the replayAdvisor flag and the reply fields, but nothing here keeps them
     * consistent, so the flag can be true while this id is null.
     */
    private Integer replayAdvisorId;
    private Integer id;
    private String advisorType;
    private Integer memberId;
    private String memberNickName;
    private String memberUserName;
    private Integer breastId;
    /**
     * addTime is a String with no parsing, so ordering replies by it depends on the format the
     * caller supplies.
     */
    private String addTime;
    private String content;
    /**
     * A primitive boolean, so it reads false until set.
     */
    private boolean replayAdvisor;
    private String replyNickName;
    private String replyMemberName;
    private Integer replyMemberId;
    private String memberRemarkName;
    /**
     * A self-referencing list: each child can carry its own advisorsList, and Java serialization
     * walks it recursively, so very deep nesting means deep recursion when the object is
     * serialized. The setter keeps the caller's list reference rather than a copy.
     */
    private List<MemberBreastAdvisors> advisorsList;
    private String memberPhoto;

    public Integer getReplayAdvisorId() {
        return replayAdvisorId;
    }

    public void setReplayAdvisorId(Integer replayAdvisorId) {
        this.replayAdvisorId = replayAdvisorId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAdvisorType() {
        return advisorType;
    }

    public void setAdvisorType(String advisorType) {
        this.advisorType = advisorType;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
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

    public void setBreastId(Integer breastId) {
        this.breastId = breastId;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isReplayAdvisor() {
        return replayAdvisor;
    }

    public void setReplayAdvisor(boolean replayAdvisor) {
        this.replayAdvisor = replayAdvisor;
    }

    public String getReplyNickName() {
        return replyNickName;
    }

    public void setReplyNickName(String replyNickName) {
        this.replyNickName = replyNickName;
    }

    public String getReplyMemberName() {
        return replyMemberName;
    }

    public void setReplyMemberName(String replyMemberName) {
        this.replyMemberName = replyMemberName;
    }

    public Integer getReplyMemberId() {
        return replyMemberId;
    }

    public void setReplyMemberId(Integer replyMemberId) {
        this.replyMemberId = replyMemberId;
    }

    public String getMemberRemarkName() {
        return memberRemarkName;
    }

    public List<MemberBreastAdvisors> getAdvisorsList() {
        return advisorsList;
    }

    public void setAdvisorsList(List<MemberBreastAdvisors> advisorsList) {
        this.advisorsList = advisorsList;
    }

    public String getMemberPhoto() {
        return memberPhoto;
    }

    public void setMemberPhoto(String memberPhoto) {
        this.memberPhoto = memberPhoto;
    }
}
