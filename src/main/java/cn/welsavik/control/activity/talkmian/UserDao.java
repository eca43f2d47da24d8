/*
 * Stores the chat friend list in a local SQLite database. DbOpenHelper creates the single contacts
 * table on first open. saveContactList replaces the table's whole contents with the given members
 * inside one transaction.
 */
package cn.welsavik.control.activity.talkmian;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.welsavik.pojo.Member;

import java.util.List;

/**
 * 聊天好友本地存储：登录后把好友列表（环信帐号、昵称、头像、首字母）保存到本地数据库
 */
public class UserDao {
	private static final String DATABASE_NAME = "zan_society_talk.db";
	private static final int DATABASE_VERSION = 1;

	/** 好友表及其列 */
	public static final String TABLE_NAME = "contacts";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_HEADER = "header";

	private final DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	/**
	 * 保存好友列表：先清空旧的好友，再逐个写入
	 * 
	 * @param contactList
	 */
	public void saveContactList(List<Member> contactList) {
		// On the first call this creates the database and its table through DbOpenHelper.onCreate.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.beginTransaction();
			try {
				// Clearing and writing share one transaction. If any write throws, endTransaction
				// runs without setTransactionSuccessful, the change rolls back, and the old list
				// stays.
				db.delete(TABLE_NAME, null, null);
				for (Member user : contactList) {
					ContentValues values = new ContentValues();
					values.put(COLUMN_NAME_ID, user.getUserName());
					values.put(COLUMN_NAME_NICK, user.getNickName());
					values.put(COLUMN_NAME_AVATAR, user.getMemberPhoto());
					values.put(COLUMN_NAME_HEADER, user.getSignFirst());
					// username is the primary key, so replace keeps only the last entry when two
					// members share a user name.
					db.replace(TABLE_NAME, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 打开 zan_society_talk.db，其中只有好友表
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// One row per chat account, keyed by username.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
					+ COLUMN_NAME_NICK + " TEXT, "
					+ COLUMN_NAME_AVATAR + " TEXT, "
					+ COLUMN_NAME_HEADER + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
