/*
 * Records one member's sign-in entry for an activity, linking the member, activity and housing ids
 * with a sign time, an end time and a day count. Each value sits in a private field behind a plain
 * getter and setter.
 */
package cn.welsavik.pojo;

import java.io.Serializable;

public class SignMemberNotes implements Serializable{
	private Integer id;
	/**
	 * Both times are Strings, so their format is not checked and ordering them compares text.
	 */
	private String signTime;
	private String endSignTime;
	/**
	 * A nullable Integer with no range check, so any count, including 0, is stored as given.
	 */
	private Integer signDay;
	private Integer signActivityId;
	private Integer housingId;
	private Integer memberId;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getSignTime() {
		return signTime;
	}
	public void setSignTime(String signTime) {
		this.signTime = signTime;
	}
	public String getEndSignTime() {
		return endSignTime;
	}
	public void setEndSignTime(String endSignTime) {
		this.endSignTime = endSignTime;
	}
	public Integer getSignDay() {
		return signDay;
	}
	public void setSignDay(Integer signDay) {
		this.signDay = signDay;
	}
	public Integer getSignActivityId() {
		return signActivityId;
	}
	public void setSignActivityId(Integer signActivityId) {
		this.signActivityId = signActivityId;
	}
	public Integer getHousingId() {
		return housingId;
	}
	public void setHousingId(Integer housingId) {
		this.housingId = housingId;
	}
	public Integer getMemberId() {
		return memberId;
	}
	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

}
