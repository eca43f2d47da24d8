/*
 * Carries one private chat message together with sender profile details and client-side display
 * state, as a mutable serializable bean. Each getter returns, and each setter replaces, a single
 * field with no checks. Three fields start with explicit values, isComMeg, messageState and
 * soundState, while the rest begin at null or 0.
 */
package cn.welsavik.pojo;

import java.io.File;
import java.io.Serializable;

public class PrivateLetter  implements Serializable{

	private Integer id;
	private Integer chatWithId;
	private Integer senderId;
	private String letterContent;
	private String sendTime;
	private String status;
	private String isRead;
	private String senderMemberName;
	private String senderNickName;
	private String senderPhoto;
	private String senderSex;
	private Integer unReadCount;
	/**
	 * A single String; the class never splits or parses it, so any list format inside is up to the
	 * callers.
	 */
	private String unReadLSIds;
	/**
	 * Starts true, so a letter counts as the user's own unless setComMeg(false) is called; since
	 * the accessors are isComMeg and setComMeg, bean tools name this property comMeg.
	 */
	private boolean isComMeg = true;// 是否为自己发送

	/**
	 * Starts at 2 rather than 0, so a new letter already reports that state before any setter
	 * runs.
	 */
	private int messageState = 2;// 判断信息是否正常发送的
	// 1 语音没被播放过，为初始状态
	// 2 语音正在播放
	// 3 被播放过
	private int soundState = 1;// 语音未播放的状态

	/**
	 * A primitive int that reads 0 until set, which is also a valid first position, so nothing
	 * here tells an unset value apart from 0.
	 */
	private int currentPostion;// 当前更新adapter的item 位置
	/**
	 * java.io.File is itself serializable, so serializing a letter carries the file's path but not
	 * the file's contents.
	 */
	private File file;

	/**
	 * Stored as a String, so callers compare the markers as text, and nothing here rejects values
	 * outside the listed ones.
	 */
	private String contentType; // 记录内容类型 标签 1 为文字 2为语音 3 为图片
	private String contentPicSmall;// 图片的小图
	// 判断设置信息状态
	// sendMessage 消息为发送中
	// 1 消息发送成功
	// 2 消息发送失败
	private int preMessageState;// 未点击重发的消息状态

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getChatWithId() {
		return chatWithId;
	}
	public void setChatWithId(Integer chatWithId) {
		this.chatWithId = chatWithId;
	}
	public Integer getSenderId() {
		return senderId;
	}
	public void setSenderId(Integer senderId) {
		this.senderId = senderId;
	}
	public String getLetterContent() {
		return letterContent;
	}
	public void setLetterContent(String letterContent) {
		this.letterContent = letterContent;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	public String getSenderMemberName() {
		return senderMemberName;
	}
	public void setSenderMemberName(String senderMemberName) {
		this.senderMemberName = senderMemberName;
	}
	public String getSenderNickName() {
		return senderNickName;
	}
	public void setSenderNickName(String senderNickName) {
		this.senderNickName = senderNickName;
	}
	public String getSenderPhoto() {
		return senderPhoto;
	}
	public void setSenderPhoto(String senderPhoto) {
		this.senderPhoto = senderPhoto;
	}
	public String getSenderSex() {
		return senderSex;
	}
	public void setSenderSex(String senderSex) {
		this.senderSex = senderSex;
	}
	public Integer getUnReadCount() {
		return unReadCount;
	}
	public void setUnReadCount(Integer unReadCount) {
		this.unReadCount = unReadCount;
	}
	public boolean isComMeg() {
		return isComMeg;
	}
	public void setComMeg(boolean isComMeg) {
		this.isComMeg = isComMeg;
	}

	public String getUnReadLSIds() {
		return unReadLSIds;
	}
	public void setUnReadLSIds(String unReadLSIds) {
		this.unReadLSIds = unReadLSIds;
	}
	public int getCurrentPostion() {
		return currentPostion;
	}
	public void setCurrentPostion(int currentPostion) {
		this.currentPostion = currentPostion;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getContentPicSmall() {
		return contentPicSmall;
	}
	public void setContentPicSmall(String contentPicSmall) {
		this.contentPicSmall = contentPicSmall;
	}
	public int getPreMessageState() {
		return preMessageState;
	}
	public void setPreMessageState(int preMessageState) {
		this.preMessageState = preMessageState;
	}
	public int getMessageState() {
		return messageState;
	}
	public void setMessageState(int messageState) {
		this.messageState = messageState;
	}
	public int getSoundState() {
		return soundState;
	}
	public void setSoundState(int soundState) {
		this.soundState = soundState;
	}

}
