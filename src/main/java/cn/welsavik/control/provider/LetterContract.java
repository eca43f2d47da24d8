/*
 * Names the table prefix and the column keys for the per-conversation letter tables that
 * LetterOperation creates, fills and reads. The column strings match those in
 * Contract.PrivateLetterColumns.
 */
package cn.welsavik.control.provider;

import android.provider.BaseColumns;

public final class LetterContract {
	public LetterContract() {}
	
	public static abstract class Letter implements BaseColumns {
		 /**
		  * Used only as a prefix: LetterOperation appends "_" and a user id, so the conversation
		  * with user 42 lives in table letter_42.
		  */
		 public static final String TABLE_NAME = "letter";
		    /** 私信id */
	        public static final String LETTER_ID = "letterId";
	        /** 私信发送人id */
	        public static final String LETTER_SENDER_ID = "senderId";
	        /** 私信内容 */
	        public static final String LETTER_CONTENT ="letterContent";
	        /**私信发送时间 */
	        public static final String LETTER_SENDTIME = "sendTime";
	        /** 私信状态 */
	        public static final String LETTER_STATUS = "status";
	        /** 私信是否已读 */
	        public static final String LETTER_IS_READ = "isRead";
	        /**发送人会员名 */
	        public static final String LETTER_SENDER_MEMBERNAME = "senderMemberName";
	        /** 发送人昵称 */
	        public static final String LETTER_SENDER_NICKNAME = "senderNickName";
	        /** 发送人头像 */
	        public static final String LETTER_SENDER_PHOTO = "senderPhoto";
	        /**发送人性别 */
	        public static final String LETTER_SENDER_SEX = "senderSex";
	        /** 私信内容类型 */
	        public static final String LETTER_CONTENT_TYPE  = "contentType";
	        /**图片消息缩略图路径 */
	        public static final String LETTER_CONTENT_PIC_SMALL = "contentPicSmall";
	        /**自己发出去的信息与对方发来的信息 */
	        public static final String LETTER_IS_COMMEG = "isComMeg";

		
		    	
	}

}
