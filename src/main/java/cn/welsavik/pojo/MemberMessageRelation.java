/*
 * Describes one application record between members: the applicant's id, photo, names, sex, age and
 * address, plus the application's type, description, status, and apply and operation times. It is
 * a plain Serializable bean whose accessors store and return values without checks.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class MemberMessageRelation implements Serializable {
    private Integer id;
    private Integer memberId;
    /**
     * Status and type are free-form Strings; no set of allowed values is enforced here, so callers
     * decide what each text means.
     */
    private String applyStatus;
    private String memberPhoto;
    private String nickName;
    private String memberName;
    /**
     * Both the apply and operation times are Strings, so no date parsing or validation happens
     * when they are set.
     */
    private String applyTime;
    private String applyType;
    private String applyDesc;
    private String memberSex;
    /**
     * Age is an Integer, so it may be null when unknown, and setAge accepts any value, including
     * negative ones.
     */
    private Integer age;
    private String address;
    private String operatTime;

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

    public String getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getMemberPhoto() {
        return memberPhoto;
    }

    public void setMemberPhoto(String memberPhoto) {
        this.memberPhoto = memberPhoto;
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

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getApplyDesc() {
        return applyDesc;
    }

    public void setApplyDesc(String applyDesc) {
        this.applyDesc = applyDesc;
    }

    public void setMemberSex(String memberSex) {
        this.memberSex = memberSex;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setOperatTime(String operatTime) {
        this.operatTime = operatTime;
    }
}
