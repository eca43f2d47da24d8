package cn.welsavik.control.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Contract {
	public static final String CONTENT_AUTHORITY = "cn.welsavik.zan_society";

	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private static final String PATH_PRIVALETTER = "privateletter";

    public interface PrivateLetterColumns {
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

    /**
     * Adds BaseColumns._ID to the letter columns, which is the row key the Database table uses.
     */
    public static class Privateletter implements PrivateLetterColumns, BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath("privateletter").build();

        /** MIME type used when requesting a list of private letters. */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zan_society.privateletter";
        /** MIME type used when requesting a single private letter. */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zan_society.privateletter";

        /**
         * Returns the list URI unchanged, with no id segment.
         */
        public static Uri buildTagsUri() {
            return CONTENT_URI;
        }

        /**
         * Build a {@link Uri} that references the private letter with the
         * given tag id.
         */
        public static Uri buildTagUri(String tagId) {
            return CONTENT_URI.buildUpon().appendPath(tagId).build();
        }


        /** Read tag ID from the given {@link Uri}. */
        public static String getTagId(Uri uri) {
            // Segment 0 is "privateletter" and segment 1 is the id. Only URIs built by buildTagUri
            // have segment 1; the bare list URI throws IndexOutOfBoundsException here.
            return uri.getPathSegments().get(1);
        }

    }
}
