/*
 * Serializable record of a group with logo, name, content, background, state, add time, and counts
 * of members and cards. It links to one Member and to a list of Members. It also keeps memberId
 * and groupMemberId as plain Integers, and no code here derives one value from another.
 * groupTypeFatherId and groupTypeChildId are stored as given. memberCount is independent of
 * memberList's size, so a caller that adds to the list must update the count. Otherwise a list of
 * 3 can sit beside a memberCount of 2.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
    private String logo;
    private String name;
    private Integer memberCount;
    private Integer cardCount;
    private String content;
    private Integer id;
    /**
     * Member is Serializable, so serializing a Group writes this member and every entry in
     * memberList. A Member that appears in both is written once and shared again on reading.
     */
    private Member member;
    /**
     * Primitive, so false until set; isAddGroup is its JavaBeans getter.
     */
    private boolean addGroup;
    private Integer groupMemberId;
    private Integer groupTypeFatherId;
    private Integer groupTypeChildId;
    /**
     * The list reference is stored and returned as is, so outside changes show up here.
     */
    private List<Member> memberList;
    private Integer memberId;
    private String background;
    private String addTime;
    private String state;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(Integer memberCount) {
        this.memberCount = memberCount;
    }

    public Integer getCardCount() {
        return cardCount;
    }

    public void setCardCount(Integer cardCount) {
        this.cardCount = cardCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public boolean isAddGroup() {
        return addGroup;
    }

    public void setAddGroup(boolean addGroup) {
        this.addGroup = addGroup;
    }

    public Integer getGroupMemberId() {
        return groupMemberId;
    }

    public void setGroupMemberId(Integer groupMemberId) {
        this.groupMemberId = groupMemberId;
    }

    public Integer getGroupTypeFatherId() {
        return groupTypeFatherId;
    }

    public void setGroupTypeFatherId(Integer groupTypeFatherId) {
        this.groupTypeFatherId = groupTypeFatherId;
    }

    public Integer getGroupTypeChildId() {
        return groupTypeChildId;
    }

    public void setGroupTypeChildId(Integer groupTypeChildId) {
        this.groupTypeChildId = groupTypeChildId;
    }

    public List<Member> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<Member> memberList) {
        this.memberList = memberList;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setState(String state) {
        this.state = state;
    }
}
