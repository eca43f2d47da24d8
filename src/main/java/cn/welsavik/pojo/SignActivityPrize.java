/*
 * Describes one prize tier of a sign-in activity, linked by activity and prize ids, alongside one
 * member's claim status for that tier. It is a serializable bean whose private fields are each
 * exposed through a getter and setter that store the value unchanged.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class SignActivityPrize implements Serializable{
	private Integer id;
	/**
	 * Wrapper types let signDays and signPrizeNum be null; no range is enforced, so zero or
	 * negative counts are stored as given.
	 */
	private Integer signDays;
	private Integer signPrizeId;
	private String signPrizeName;
	private Integer signPrizeNum;
	private String signPrizePicture;
	private Integer signActivityId;
	/**
	 * Both states are free text, and nothing ties signMemberIsAcceptState to memberSignPrizeState
	 * or to tag, so keeping the three consistent falls to callers.
	 */
	private String signMemberIsAcceptState;
	private Integer memberSignPrizeId;
	private String memberSignPrizeState;
	/**
	 * As an Integer it can also be null when unset, and the setter accepts any number, not only
	 * the two marked values.
	 */
	private Integer tag; // 标记预领取还是已领取 为1时会员未领取，为2时会员预领取

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getSignDays() {
		return signDays;
	}
	public void setSignDays(Integer signDays) {
		this.signDays = signDays;
	}
	public Integer getSignPrizeId() {
		return signPrizeId;
	}
	public void setSignPrizeId(Integer signPrizeId) {
		this.signPrizeId = signPrizeId;
	}
	public String getSignPrizeName() {
		return signPrizeName;
	}
	public void setSignPrizeName(String signPrizeName) {
		this.signPrizeName = signPrizeName;
	}
	public Integer getSignPrizeNum() {
		return signPrizeNum;
	}
	public void setSignPrizeNum(Integer signPrizeNum) {
		this.signPrizeNum = signPrizeNum;
	}
	public String getSignPrizePicture() {
		return signPrizePicture;
	}
	public void setSignPrizePicture(String signPrizePicture) {
		this.signPrizePicture = signPrizePicture;
	}
	public Integer getSignActivityId() {
		return signActivityId;
	}
	public void setSignActivityId(Integer signActivityId) {
		this.signActivityId = signActivityId;
	}
	public String getSignMemberIsAcceptState() {
		return signMemberIsAcceptState;
	}
	public void setSignMemberIsAcceptState(String signMemberIsAcceptState) {
		this.signMemberIsAcceptState = signMemberIsAcceptState;
	}
	public Integer getMemberSignPrizeId() {
		return memberSignPrizeId;
	}
	public void setMemberSignPrizeId(Integer memberSignPrizeId) {
		this.memberSignPrizeId = memberSignPrizeId;
	}
	public String getMemberSignPrizeState() {
		return memberSignPrizeState;
	}
	public void setMemberSignPrizeState(String memberSignPrizeState) {
		this.memberSignPrizeState = memberSignPrizeState;
	}
	public Integer getTag() {
		return tag;
	}
	public void setTag(Integer tag) {
		this.tag = tag;
	}

}
