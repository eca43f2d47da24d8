// Stand-in for the Easemob chat SDK's EMMessage: one chat message, from the logged-in account to another
// (send) or from another account to it (receive). Only text messages are made here.
package com.easemob.chat;

public class EMMessage {
	/**
	 * Only TXT exists in this stub, while the SDK's Type also has image, voice, video, location,
	 * file and command messages.
	 */
	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private String from;
	private String to;
	private MessageBody body;
	private long msgTime;

	private EMMessage(Direct direct) {
		this.direct = direct;
	}

	/**
	 * This stub ignores the type argument, while the SDK's createSendMessage builds a message of
	 * the given type.
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	EMMessage copyAsReceived() {
		EMMessage message = new EMMessage(Direct.RECEIVE);
		message.from = from;
		message.to = to;
		message.body = body;
		message.msgTime = msgTime;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String username) {
		this.to = username;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
