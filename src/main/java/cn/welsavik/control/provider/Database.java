/*
 * Creates and versions the SQLite file that holds one private-letter table, whose columns come
 * from Contract.PrivateLetterColumns. The framework calls onCreate the first time the file is
 * opened and onUpgrade when the stored version is older than CUR_DATABASE_VERSION. deleteDatabase
 * removes the whole file and needs no helper instance.
 */
package cn.welsavik.control.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class Database extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "zan_society.db";
    /**
     * Raising this number is what makes the framework run onUpgrade on devices that already have
     * the file.
     */
    private static final int VER_RELEASE = 101;

    private static final int CUR_DATABASE_VERSION = VER_RELEASE;

    interface Tables {
        String PRIVATELETTER = "privateletter";
    }   

    private final Context mContext;

    public Database(Context context) {
        super(context, DATABASE_NAME, null, CUR_DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _ID is an autoincrementing key kept apart from the letter id. The letter id and sender
        // id must be present; every other column is free text.
        db.execSQL("CREATE TABLE " + Tables.PRIVATELETTER + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + Contract.PrivateLetterColumns.LETTER_ID + " INTEGER NOT NULL,"
                + Contract.PrivateLetterColumns.LETTER_SENDER_ID + " INTEGER NOT NULL,"
                + Contract.PrivateLetterColumns.LETTER_CONTENT + " TEXT,"
                + Contract.PrivateLetterColumns.LETTER_SENDTIME + " TEXT,"
                + Contract.PrivateLetterColumns.LETTER_STATUS + " TEXT,"
                + Contract.PrivateLetterColumns.LETTER_IS_READ + " TEXT,"
                + Contract.PrivateLetterColumns.LETTER_SENDER_MEMBERNAME + " TEXT,"
                + Contract.PrivateLetterColumns.LETTER_SENDER_NICKNAME + " TEXT,"
                + Contract.PrivateLetterColumns.LETTER_SENDER_PHOTO + " TEXT,"
                + Contract.PrivateLetterColumns.LETTER_SENDER_SEX + " TEXT,"
                + Contract.PrivateLetterColumns.LETTER_CONTENT_TYPE + " TEXT,"
                + Contract.PrivateLetterColumns.LETTER_CONTENT_PIC_SMALL + " TEXT,"
                + Contract.PrivateLetterColumns.LETTER_IS_COMMEG + " TEXT"
                + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table with all stored letters and rebuilds it empty, so no letters
        // survive a version change.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.PRIVATELETTER);
        onCreate(db);
    }

    /** Fully wipe the database */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

}
