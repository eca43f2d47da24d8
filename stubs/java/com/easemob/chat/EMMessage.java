// Stand-in for the Easemob chat SDK's EMMessage: one chat message, from the logged-in account to another
// (send) or from another account to it (receive). Only text messages are made here.
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private final Type type;
	private String from;
	private String to;
	private MessageBody body;
	private long msgTime;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	EMMessage copyAsReceived() {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.from = from;
		message.to = to;
		message.body = body;
		message.msgTime = msgTime;
		return message;
	}

	public Type getType() {
		return type;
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
