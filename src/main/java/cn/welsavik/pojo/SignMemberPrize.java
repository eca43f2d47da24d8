/*
 * Records one prize held by a member in a sign-in activity: picture, name, state, code, pickup
 * address, acceptance time, count and result state. It also holds ids linking the member, the
 * activity and the prize, a nested SignActivityPrize and a list of SignPrizeBusiness entries.
 * Accessors store and return values unchanged, and nothing here derives one field from another, so
 * callers fill in every side they need.
 */
package cn.welsavik.pojo;

import java.util.List;

public class SignMemberPrize {
    private String prizePicture;
    private String prizeName;
    private String state;
    private String code;
    private String prizeAddress;
    /**
     * Each SignPrizeBusiness entry carries a business's name, address, id and coordinates. The
     * list reference is stored and returned as is, not copied.
     */
    private List<SignPrizeBusiness> signPrizeBusinesseList;
    private String resultState;
    private Integer id;
    private String acceptPrizeTime;
    /**
     * The id fields are Integer, so each reads null until set, and unboxing an unset one to int
     * throws NullPointerException.
     */
    private Integer signActivityId;
    private Integer prizeId;
    private Integer prizeNum;
    /**
     * Held beside prizeId, prizeName and prizePicture, and setting this object does not update any
     * of them.
     */
    private SignActivityPrize signActivityPrize;
    private Integer memberId;

    public String getPrizePicture() {
        return prizePicture;
    }

    public void setPrizePicture(String prizePicture) {
        this.prizePicture = prizePicture;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPrizeAddress() {
        return prizeAddress;
    }

    public void setPrizeAddress(String prizeAddress) {
        this.prizeAddress = prizeAddress;
    }

    public List<SignPrizeBusiness> getSignPrizeBusinesseList() {
        return signPrizeBusinesseList;
    }

    public void setSignPrizeBusinesseList(List<SignPrizeBusiness> signPrizeBusinesseList) {
        this.signPrizeBusinesseList = signPrizeBusinesseList;
    }

    public String getResultState() {
        return resultState;
    }

    public void setResultState(String resultState) {
        this.resultState = resultState;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAcceptPrizeTime() {
        return acceptPrizeTime;
    }

    public void setAcceptPrizeTime(String acceptPrizeTime) {
        this.acceptPrizeTime = acceptPrizeTime;
    }

    public Integer getSignActivityId() {
        return signActivityId;
    }

    public void setSignActivityId(Integer signActivityId) {
        this.signActivityId = signActivityId;
    }

    public Integer getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(Integer prizeId) {
        this.prizeId = prizeId;
    }

    public Integer getPrizeNum() {
        return prizeNum;
    }

    public void setPrizeNum(Integer prizeNum) {
        this.prizeNum = prizeNum;
    }

    public SignActivityPrize getSignActivityPrize() {
        return signActivityPrize;
    }

    public void setSignActivityPrize(SignActivityPrize signActivityPrize) {
        this.signActivityPrize = signActivityPrize;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }
}
