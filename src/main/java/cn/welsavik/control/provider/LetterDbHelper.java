/*
 * Opens the local letter.db through SQLiteOpenHelper, creating the base letter table on first open
 * with the columns named in LetterContract.Letter. Raising DATABASE_VERSION makes the next open
 * call onUpgrade, which drops that table and creates it again, empty.
 */
package cn.welsavik.control.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地私信库的帮助类，打开 letter.db。
 * 会话表（letter_对方id）由 LetterOperation 按需建立，这里只建基础表 letter，列名取自 LetterContract.Letter。
 */
public class LetterDbHelper extends SQLiteOpenHelper {
	/** 数据库版本，升级时加一 */
	public static final int DATABASE_VERSION = 1;
	/** 数据库文件名 */
	public static final String DATABASE_NAME = "letter.db";

	private static final String INTEGER_TYPE = " INTEGER";
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * IF NOT EXISTS lets onCreate run against a database that already has the table without
	 * failing. _ID declared as INTEGER PRIMARY KEY becomes SQLite's rowid alias; the id, flag-like
	 * and read columns are INTEGER, the rest TEXT.
	 */
	private static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE IF NOT EXISTS " + LetterContract.Letter.TABLE_NAME + " (" +
			LetterContract.Letter._ID + " INTEGER PRIMARY KEY" +
			COMMA_SEP + LetterContract.Letter.LETTER_ID + INTEGER_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_SENDER_ID + INTEGER_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_CONTENT + TEXT_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_SENDTIME + TEXT_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_STATUS + TEXT_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_IS_READ + INTEGER_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_SENDER_MEMBERNAME + TEXT_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_SENDER_NICKNAME + TEXT_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_SENDER_PHOTO + TEXT_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_SENDER_SEX + TEXT_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_CONTENT_TYPE + TEXT_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_CONTENT_PIC_SMALL + TEXT_TYPE +
			COMMA_SEP + LetterContract.Letter.LETTER_IS_COMMEG + INTEGER_TYPE +
			" )";
	/**
	 * Drops only the table named by LetterContract.Letter.TABLE_NAME; other tables in the file are
	 * left in place.
	 */
	private static final String SQL_DELETE_ENTRIES =
			"DROP TABLE IF EXISTS " + LetterContract.Letter.TABLE_NAME;

	public LetterDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	/**
	 * Every row of the base table is lost on upgrade, whatever the old and new versions are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 本地私信只是服务器数据的缓存，升级时丢弃重建
		db.execSQL(SQL_DELETE_ENTRIES);
		// Recreates the table right after the drop so later queries find it.
		onCreate(db);
	}
}
