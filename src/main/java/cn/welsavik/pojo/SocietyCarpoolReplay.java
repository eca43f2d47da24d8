/*
 * A serializable data holder for one reply record: private fields behind getter and setter pairs
 * with no logic, so each value is whatever the last setter stored, and unset boxed fields read as
 * null. carpoolReplaysList nests further instances of this same class, letting one reply carry a
 * tree of replies. containerList uses SocietyCard.ContentContainer, so this class depends on the
 * shape of that nested type.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

public class SocietyCarpoolReplay implements Serializable {
	private Integer id;
	/**
	 * memberId and replayMemberId are separate Integer ids. The name and nickname fields beside
	 * them are stored text, not looked up from those ids.
	 */
	private Integer memberId;
	private String memberNickName;
	private String memberName;
	private String memberPhoto;
	private Integer replayMemberId;
	private String replayMemberNickName;
	private String replayMemberName;
	private Integer themeId;
	private Integer followId;
	private String content;
	/**
	 * The small and big picture values are independent Strings; setting one leaves the other
	 * unchanged.
	 */
	private String clientPicSmall;
	private String clientPicbig;
	private String publishTime;
	private String replayHousing;
	private Integer replayHousingId;
	private String advisorType;
	/**
	 * Serializing a reply writes every nested reply reachable through this list, so deeper threads
	 * produce larger streams.
	 */
	private List<SocietyCarpoolReplay> carpoolReplaysList;
	private List<SocietyCard.ContentContainer> containerList;// 宫格图片显示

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

	public String getMemberNickName() {
		return memberNickName;
	}

	public void setMemberNickName(String memberNickName) {
		this.memberNickName = memberNickName;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getMemberPhoto() {
		return memberPhoto;
	}

	public void setMemberPhoto(String memberPhoto) {
		this.memberPhoto = memberPhoto;
	}

	public Integer getReplayMemberId() {
		return replayMemberId;
	}

	public void setReplayMemberId(Integer replayMemberId) {
		this.replayMemberId = replayMemberId;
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

	public Integer getThemeId() {
		return themeId;
	}

	public void setThemeId(Integer themeId) {
		this.themeId = themeId;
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

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getReplayHousing() {
		return replayHousing;
	}

	public void setReplayHousing(String replayHousing) {
		this.replayHousing = replayHousing;
	}

	public Integer getReplayHousingId() {
		return replayHousingId;
	}

	public void setReplayHousingId(Integer replayHousingId) {
		this.replayHousingId = replayHousingId;
	}

	public String getAdvisorType() {
		return advisorType;
	}

	public void setAdvisorType(String advisorType) {
		this.advisorType = advisorType;
	}

	/**
	 * Returns the stored list, not a copy, or null if it was never set; changes to it change this
	 * reply.
	 */
	public List<SocietyCarpoolReplay> getCarpoolReplaysList() {
		return carpoolReplaysList;
	}

	public void setCarpoolReplaysList(List<SocietyCarpoolReplay> carpoolReplaysList) {
		this.carpoolReplaysList = carpoolReplaysList;
	}

	public List<SocietyCard.ContentContainer> getContainerList() {
		return containerList;
	}

	/**
	 * Uses the same ContentContainer type as SocietyCard, so one list instance can be passed to
	 * both classes. After that, changes made through either are seen by both.
	 */
	public void setContainerList(List<SocietyCard.ContentContainer> containerList) {
		this.containerList = containerList;
	}
}
