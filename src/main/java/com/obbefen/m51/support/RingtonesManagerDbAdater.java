/*
 * SQLite store for a ringtone list. open() creates the helper and the writable database, after
 * which delete, insert and query use it, and close() shuts the helper. open and close report 1 on
 * success and 0 when an exception was caught. The single table holds name, path and firstletter,
 * and reading returns name and path sorted by firstletter.
 */
package com.obbefen.m51.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RingtonesManagerDbAdater {
	private final String TAG = "ContactsManagerDbAdater";
	public final String DATABASE_NAME = "ringtonesmanager.db";
	public final int DATABASE_VERSON = 3;
	public final String TABLE_RINGTONES = "ringtones";
	public final int MAX_CALLLOG_COUNT = 500;
	private SQLiteDatabase mSQLiteDatabase = null;
	private DatabaseHelper dbHelper;
	private Context context;
	public final String TABLERINGTONES = "create table ringtones(name TEXT,path TEXT,firstletter TEXT);";
	
	public RingtonesManagerDbAdater(Context context) {
		this.context = context;
	}
	
	public int open() {
		// Each open builds a new helper, so close() closes only the most recent one.
		dbHelper = new DatabaseHelper(context);
		int flag = 1;
		try {
			mSQLiteDatabase = dbHelper.getWritableDatabase();
			flag = 1;
		} catch (Exception e) {
			flag = 0;
			e.printStackTrace();
		}
		return flag;
	}
	
	public int close() {
		int flag = 1;
		try {
			// Before any open(), dbHelper is null; the resulting exception is caught and 0 is
			// returned.
			dbHelper.close();
			flag = 1;
		} catch (Exception e) {
			flag = 0;
			e.printStackTrace();
		}
		return flag;
	}
	
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSON);

		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLERINGTONES);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and recreates it empty, so stored rows are lost.
			db.execSQL("DROP TABLE IF EXISTS ringtones");
			onCreate(db);
		}
	}

	public int deleteAllRingtones() {
		// mSQLiteDatabase is set only by a successful open(). The null where-clause selects every
		// row.
		return mSQLiteDatabase.delete(TABLE_RINGTONES, null, null);
	}

	public long inserDataToRingtones(MyRingtones info) {

		ContentValues content = new ContentValues();
		content.put("name", info.getName());
		content.put("path", info.getPath());
		content.put("firstletter", info.getFirstLetter());
		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		return mSQLiteDatabase.insert(TABLE_RINGTONES, null, content);
	}

	public Cursor queryRingtones() {
		Cursor mCursor = null;

		String sql = "select name,path from ringtones order by firstletter";

		try {
			mCursor = mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null if rawQuery threw; otherwise the caller is responsible for closing the
		// cursor.
		return mCursor;
	}
	
}
