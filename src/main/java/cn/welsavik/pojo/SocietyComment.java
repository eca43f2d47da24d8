/*
 * A serializable data holder for a comment record, with getter and setter pairs and no logic. It
 * holds per-comment values such as score, text and author. It also holds range strings, counters
 * and a nested societyCommentList of the same type, so one instance can carry child comments plus
 * summary numbers. Nothing in the class computes those numbers from the list, so they match only
 * if the caller sets them consistently.
 */
package cn.welsavik.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the fields, and changing any field
 * changes it.
 */
public class SocietyComment implements Serializable{
	private Integer id;
	private String state;
	private String isRead;
	private String commentTime;
	/**
	 * commentScore and averageScore are both Integer, so an average stored here holds no fraction.
	 * A caller computing (5+4)/2 with int arithmetic stores 4, not 4.5.
	 */
	private Integer commentScore;
	private String comment;
	private Integer memberId;
	private String commentUser;
	private String commentPhoto;

	private String shopDomain;
	private Integer shopId;
	private String societyDomain;
	private Integer societyId;
	private String commentType;
	private Integer replayCommentId;
	private Integer societyInfoId;
	/**
	 * beginTime and endTime are Strings with no ordering check, so an endTime earlier than
	 * beginTime is stored as given.
	 */
	private String beginTime;
	private String endTime;
	private String starts;
	private Integer averageScore;// 平均分

	private String showTime;

	private String queryFComment;
	/**
	 * Held by reference. Serializing a comment requires the SocietyJoin instance, when present, to
	 * be serializable too.
	 */
	private SocietyJoin soceitJoin;

	/**
	 * Each element is another SocietyComment that may carry its own list, so comments nest to any
	 * depth and all are serialized with the parent.
	 */
	private List<SocietyComment> societyCommentList;
	private String queryType;// 查询评论的中高低评论

	// 中高低评论数量统计
	private Integer HighCommentNum;
	/**
	 * The three count fields are independent of commentCount and of the size of
	 * societyCommentList. For example, setting high 3, center 1 and low 2 does not set
	 * commentCount to 6.
	 */
	private Integer centerCommentNum;
	private Integer lowCommentNum;
	private Integer bussinessId;
	private Integer commentCount;
	private String commentUserSex;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public Integer getCommentScore() {
		return commentScore;
	}

	public void setCommentScore(Integer commentScore) {
		this.commentScore = commentScore;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Integer getMemberId() {
		return memberId;
	}

	public void setMemberId(Integer memberId) {
		this.memberId = memberId;
	}

	public String getCommentUser() {
		return commentUser;
	}

	public void setCommentUser(String commentUser) {
		this.commentUser = commentUser;
	}

	public String getCommentPhoto() {
		return commentPhoto;
	}

	public void setCommentPhoto(String commentPhoto) {
		this.commentPhoto = commentPhoto;
	}

	public SocietyJoin getSoceitJoin() {
		return soceitJoin;
	}

	public void setSoceitJoin(SocietyJoin soceitJoin) {
		this.soceitJoin = soceitJoin;
	}

	public String getShopDomain() {
		return shopDomain;
	}

	public void setShopDomain(String shopDomain) {
		this.shopDomain = shopDomain;
	}

	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public String getSocietyDomain() {
		return societyDomain;
	}

	public void setSocietyDomain(String societyDomain) {
		this.societyDomain = societyDomain;
	}

	public Integer getSocietyId() {
		return societyId;
	}

	public void setSocietyId(Integer societyId) {
		this.societyId = societyId;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public Integer getReplayCommentId() {
		return replayCommentId;
	}

	public void setReplayCommentId(Integer replayCommentId) {
		this.replayCommentId = replayCommentId;
	}

	public Integer getSocietyInfoId() {
		return societyInfoId;
	}

	public void setSocietyInfoId(Integer societyInfoId) {
		this.societyInfoId = societyInfoId;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStarts() {
		return starts;
	}

	public void setStarts(String starts) {
		this.starts = starts;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getQueryFComment() {
		return queryFComment;
	}

	public void setQueryFComment(String queryFComment) {
		this.queryFComment = queryFComment;
	}

	public List<SocietyComment> getSocietyCommentList() {
		return societyCommentList;
	}

	public void setSocietyCommentList(List<SocietyComment> societyCommentList) {
		this.societyCommentList = societyCommentList;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public Integer getHighCommentNum() {
		return HighCommentNum;
	}

	/**
	 * The field is named HighCommentNum with a capital H, so the parameter highCommentNum does not
	 * shadow it and the assignment needs no this. JavaBeans introspection still derives the
	 * property name highCommentNum from these accessors. Code that looks up the field by name must
	 * use HighCommentNum.
	 */
	public void setHighCommentNum(Integer highCommentNum) {
		HighCommentNum = highCommentNum;
	}

	public Integer getCenterCommentNum() {
		return centerCommentNum;
	}

	public void setCenterCommentNum(Integer centerCommentNum) {
		this.centerCommentNum = centerCommentNum;
	}

	public Integer getLowCommentNum() {
		return lowCommentNum;
	}

	public void setLowCommentNum(Integer lowCommentNum) {
		this.lowCommentNum = lowCommentNum;
	}

	public Integer getBussinessId() {
		return bussinessId;
	}

	public void setBussinessId(Integer bussinessId) {
		this.bussinessId = bussinessId;
	}

	public Integer getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}

	public String getCommentUserSex() {
		return commentUserSex;
	}

	public void setCommentUserSex(String commentUserSex) {
		this.commentUserSex = commentUserSex;
	}

	/**
	 * Returns null until set; nothing here recomputes it from the commentScore values in
	 * societyCommentList.
	 */
	public Integer getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(Integer averageScore) {
		this.averageScore = averageScore;
	}
}
