/*
 * Stores private letters on the device in one SQLite table per conversation partner, named after
 * LetterContract.Letter.TABLE_NAME plus "_" and the partner's id. Each public method first runs
 * CREATE TABLE IF NOT EXISTS for its table, so reading or counting a conversation that has never
 * received a letter works on an empty table instead of failing. insertLetter writes one row,
 * queryLetter reads the newest rows back as PrivateLetter objects in oldest-to-newest order, and
 * queryCount counts a conversation's rows. Every method opens the database from the shared helper
 * and closes it before returning.
 */
package cn.welsavik.control.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.welsavik.pojo.PrivateLetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LetterOperation {

	private static final String INTEGER_TYPE = " INTEGER";
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";
	/**
	 * Builds the same column layout as the per-conversation tables, but for the bare prefix name;
	 * the methods below build their own statements with the partner id appended.
	 */
	private static final String SQL_CREATE_ENTRIES =
	    "CREATE TABLE IF NOT EXISTS " + LetterContract.Letter.TABLE_NAME + " (" +
	    LetterContract.Letter._ID + " INTEGER PRIMARY KEY"+
	    COMMA_SEP+LetterContract.Letter.LETTER_ID + INTEGER_TYPE+	    
	    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_ID + INTEGER_TYPE+
	    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT + TEXT_TYPE+	    
	    COMMA_SEP+LetterContract.Letter.LETTER_SENDTIME + TEXT_TYPE+
	    COMMA_SEP+LetterContract.Letter.LETTER_STATUS + TEXT_TYPE+	    
	    COMMA_SEP+LetterContract.Letter.LETTER_IS_READ + INTEGER_TYPE+
	    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_MEMBERNAME + TEXT_TYPE+	    
	    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_NICKNAME + TEXT_TYPE+
	    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_PHOTO + TEXT_TYPE+	    
	    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_SEX+ TEXT_TYPE+
	    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT_TYPE + TEXT_TYPE+	    
	    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT_PIC_SMALL + TEXT_TYPE+
	    COMMA_SEP+LetterContract.Letter.LETTER_IS_COMMEG + INTEGER_TYPE +
	 " )";
	private LetterDbHelper mDbHelper;
	private Context context;
	public LetterOperation(Context context) {
		// The helper is kept for the object's lifetime; each call asks it for a database and
		// closes that database afterwards.
		this.mDbHelper = new LetterDbHelper(context);	
	}
	/**
	 * 发送或接受一封私信
	 * @param chatWithId 会话对方id
	 * @param letter
	 */
	public void insertLetter(int chatWithId,PrivateLetter letter) {
		// Gets the data repository in write mode
		 String SQL_CREATE_ENTRIES =
				    "CREATE TABLE IF NOT EXISTS " + LetterContract.Letter.TABLE_NAME +"_"+chatWithId + " (" +
				    LetterContract.Letter._ID + " INTEGER PRIMARY KEY"+
				    COMMA_SEP+LetterContract.Letter.LETTER_ID + INTEGER_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_ID + INTEGER_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT + TEXT_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDTIME + TEXT_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_STATUS + TEXT_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_IS_READ + INTEGER_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_MEMBERNAME + TEXT_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_NICKNAME + TEXT_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_PHOTO + TEXT_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_SEX+ TEXT_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT_TYPE + TEXT_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT_PIC_SMALL + TEXT_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_IS_COMMEG + INTEGER_TYPE +
				 " )";

		// The table is ensured before the insert, because db.insert on a missing table would fail
		// and return -1 instead of storing the row.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.execSQL(SQL_CREATE_ENTRIES);
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		// Columns are filled one to one from the letter's getters; the ContentValues keys must
		// match the column names in the CREATE statement above.
		values.put(LetterContract.Letter.LETTER_ID, letter.getId());
		values.put(LetterContract.Letter.LETTER_SENDER_ID, letter.getSenderId());
		values.put(LetterContract.Letter.LETTER_CONTENT, letter.getLetterContent());
		values.put(LetterContract.Letter.LETTER_SENDTIME, letter.getSendTime());
		values.put(LetterContract.Letter.LETTER_STATUS, letter.getStatus());
		values.put(LetterContract.Letter.LETTER_IS_READ, letter.getIsRead());
		values.put(LetterContract.Letter.LETTER_SENDER_MEMBERNAME, letter.getSenderMemberName());
		values.put(LetterContract.Letter.LETTER_SENDER_NICKNAME, letter.getSenderNickName());
		values.put(LetterContract.Letter.LETTER_SENDER_PHOTO, letter.getSenderPhoto());
		values.put(LetterContract.Letter.LETTER_SENDER_SEX, letter.getSenderSex());
		values.put(LetterContract.Letter.LETTER_CONTENT_TYPE, letter.getContentType());
		values.put(LetterContract.Letter.LETTER_CONTENT_PIC_SMALL, letter.getContentPicSmall());
		// Every inserted row gets 1 here, whatever letter is passed in, so queryLetter later turns
		// each stored row into a letter with comMeg true.
		values.put(LetterContract.Letter.LETTER_IS_COMMEG, 1);

		// Insert the new row
		db.insert(LetterContract.Letter.TABLE_NAME+"_"+chatWithId, null, values);
		db.close();
	}
	
	/**
	 * Returns up to pager × 20 of the newest letters in this conversation, ordered oldest first;
	 * userId picks the table.
	 */
	public List<PrivateLetter> queryLetter(int userId,int pager) {
		 String SQL_CREATE_ENTRIES =
				    "CREATE TABLE IF NOT EXISTS " + LetterContract.Letter.TABLE_NAME +"_"+userId + " (" +
				    LetterContract.Letter._ID + " INTEGER PRIMARY KEY"+
				    COMMA_SEP+LetterContract.Letter.LETTER_ID + INTEGER_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_ID + INTEGER_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT + TEXT_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDTIME + TEXT_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_STATUS + TEXT_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_IS_READ + INTEGER_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_MEMBERNAME + TEXT_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_NICKNAME + TEXT_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_PHOTO + TEXT_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_SEX+ TEXT_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT_TYPE + TEXT_TYPE+	    
				    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT_PIC_SMALL + TEXT_TYPE+
				    COMMA_SEP+LetterContract.Letter.LETTER_IS_COMMEG + INTEGER_TYPE +
				 " )";

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		db.execSQL(SQL_CREATE_ENTRIES);

		// How you want the results sorted in the resulting Cursor
		String sortOrder =
				LetterContract.Letter.LETTER_ID +" DESC";
		// The value is used as the LIMIT, not as an offset: pager 1 fetches the newest 20 rows,
		// pager 3 the newest 60, and pager 0 fetches none.
		Integer index = pager*20;
		List<PrivateLetter> letters = new ArrayList<PrivateLetter>();
		// Passing null for the columns selects every column, so each getColumnIndex call below
		// finds its name.
		Cursor c = db.query(
				LetterContract.Letter.TABLE_NAME+"_"+userId,  // The table to query
		    null,                     // The columns to return (all columns)
		    null,                     // The columns for the WHERE clause
		    null,                     // The values for the WHERE clause
		    null,                     // don't group the rows
		    null,                     // don't filter by row groups
		    sortOrder  ,               // The sort order
		    String.valueOf(index)             //分页limit
		    );
		   // Each row becomes a new PrivateLetter; every value is read as a string and converted
		   // only where a setter needs another type.
		   while(c.moveToNext()){
		   	PrivateLetter letter = new PrivateLetter();
		   	
		   	c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_ID));
		   	String senderId = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_SENDER_ID));
		   	String letterContent = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_CONTENT));
		   	
		   	String sendTime = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_SENDTIME));
		   	String status = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_STATUS));
		   	String isRead = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_IS_READ));
		   	String senderMembername = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_SENDER_MEMBERNAME));
		   	
		   	String senderNickname = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_SENDER_NICKNAME));
		   	String senderPhoto = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_SENDER_PHOTO));
		   	String senderSex = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_SENDER_SEX));
		   	String contentType = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_CONTENT_TYPE));
		   	
		   	String contentPicSmall = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_CONTENT_PIC_SMALL));
		   	String isComMeg = c.getString(c.getColumnIndex(LetterContract.Letter.LETTER_IS_COMMEG));
		   	
		   	letter.setId(0);
		   	// A row whose senderId is NULL makes parseInt throw NumberFormatException, which
		   	// aborts the whole query.
		   	letter.setSenderId(Integer.parseInt(senderId));
		   	letter.setLetterContent(letterContent);
		   	letter.setSendTime(sendTime);
		   	letter.setStatus(status);
		   	
		   	letter.setIsRead(isRead);
		   	letter.setSenderMemberName(senderMembername);
		   	letter.setSenderNickName(senderNickname);
		   	letter.setSenderPhoto(senderPhoto);
		   	
		   	letter.setSenderSex(senderSex);
		   	letter.setContentType(contentType);
		   	letter.setContentPicSmall(contentPicSmall);
		   	// The stored integer comes back as the string "1", and that is the only value mapped
		   	// to true.
		   	letter.setComMeg("1".equals(isComMeg));
		   	
		   	letters.add(letter);
		   }
		   c.close();
		   db.close();
		   // The query sorted newest first by letter id; reversing puts the oldest fetched letter
		   // first. For example, ids 9, 8, 7 become 7, 8, 9.
		   Collections.reverse(letters);
		   return letters;
	}
	/**
	 * Counts all rows stored for this conversation partner; a table that did not exist yet is
	 * created and yields 0.
	 */
	public int queryCount(int userId) {
		String SQL_CREATE_ENTRIES =
			    "CREATE TABLE IF NOT EXISTS " + LetterContract.Letter.TABLE_NAME +"_"+userId + " (" +
			    LetterContract.Letter._ID + " INTEGER PRIMARY KEY"+
			    COMMA_SEP+LetterContract.Letter.LETTER_ID + INTEGER_TYPE+	    
			    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_ID + INTEGER_TYPE+
			    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT + TEXT_TYPE+	    
			    COMMA_SEP+LetterContract.Letter.LETTER_SENDTIME + TEXT_TYPE+
			    COMMA_SEP+LetterContract.Letter.LETTER_STATUS + TEXT_TYPE+	    
			    COMMA_SEP+LetterContract.Letter.LETTER_IS_READ + INTEGER_TYPE+
			    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_MEMBERNAME + TEXT_TYPE+	    
			    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_NICKNAME + TEXT_TYPE+
			    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_PHOTO + TEXT_TYPE+	    
			    COMMA_SEP+LetterContract.Letter.LETTER_SENDER_SEX+ TEXT_TYPE+
			    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT_TYPE + TEXT_TYPE+	    
			    COMMA_SEP+LetterContract.Letter.LETTER_CONTENT_PIC_SMALL + TEXT_TYPE+
			    COMMA_SEP+LetterContract.Letter.LETTER_IS_COMMEG + INTEGER_TYPE +
			 " )";

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		db.execSQL(SQL_CREATE_ENTRIES);
			// Which rows to return (all rows)
			Cursor c = db.query(
					LetterContract.Letter.TABLE_NAME+"_"+userId,  // The table to query
			    null,             // The columns to return
			    null,                     // The columns for the WHERE clause
			    null,                     // The values for the WHERE clause
			    null,                     // don't group the rows
			    null,                     // don't filter by row groups
			    null  ,               // The sort order
			    null
			    );
			 // The cursor holds every row of the table with no filter applied, so its count is the
			 // total.
			 int total = c.getCount();
			
		
		c.close();
		db.close();
		return total;
	}
}
