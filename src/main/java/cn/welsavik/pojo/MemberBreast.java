/*
 * Carries one post with its text, timestamp, author id and names, counters and a like flag,
 * together with the list of MemberBreastAdvisors replies attached to it. Values go in and out only
 * through getters and setters with no checks, so whatever a caller sets is returned as is.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class MemberBreast implements Serializable {
    /**
     * A primitive boolean, so it reads false until set; isPraise rather than getPraise is the
     * bean-style getter name for it.
     */
    private boolean praise;
    private Integer goodId;
    private Integer id;
    /**
     * The setter stores the given list reference and the getter returns that same reference, so
     * changes a caller makes to the list show up in this object.
     */
    private List<MemberBreastAdvisors> memberBreastAdvisorList;
    /**
     * The time is kept as a String, so its format is whatever the caller supplies.
     */
    private String addTime;
    private String content;
    private String praiseMan;
    /**
     * The counters are Integer and stay null until set; unboxing one into an int before it is set
     * throws a NullPointerException.
     */
    private Integer goodCount;
    private Integer browseCount;
    private Integer answerCount;
    private Integer memberId;
    private String memberUserName;
    private String memberNickName;

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(boolean praise) {
        this.praise = praise;
    }

    public Integer getGoodId() {
        return goodId;
    }

    public void setGoodId(Integer goodId) {
        this.goodId = goodId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<MemberBreastAdvisors> getMemberBreastAdvisorList() {
        return memberBreastAdvisorList;
    }

    public void setMemberBreastAdvisorList(List<MemberBreastAdvisors> memberBreastAdvisorList) {
        this.memberBreastAdvisorList = memberBreastAdvisorList;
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

    public String getPraiseMan() {
        return praiseMan;
    }

    public void setPraiseMan(String praiseMan) {
        this.praiseMan = praiseMan;
    }

    public Integer getGoodCount() {
        return goodCount;
    }

    public void setGoodCount(Integer goodCount) {
        this.goodCount = goodCount;
    }

    public Integer getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(Integer browseCount) {
        this.browseCount = browseCount;
    }

    public Integer getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(Integer answerCount) {
        this.answerCount = answerCount;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public String getMemberUserName() {
        return memberUserName;
    }

    public void setMemberUserName(String memberUserName) {
        this.memberUserName = memberUserName;
    }

    public String getMemberNickName() {
        return memberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }
}
