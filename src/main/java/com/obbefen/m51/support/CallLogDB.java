/*
 * SQLite helper for one database file that holds three tables. call_log stores call entries,
 * profiles stores named SIP account settings, and function stores do-not-disturb, forwarding, gain
 * and ring-tone options keyed by a profileid column. Each table has name constants and a CREATE
 * statement, and profiles and function also have arrays of column names. onCreate builds all three
 * tables, while onUpgrade rebuilds only call_log, and only when moving from version 4 to 5.
 */
package com.obbefen.m51.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CallLogDB extends SQLiteOpenHelper {

	/**
	 * _id from BaseColumns, the AUTOINCREMENT key column of every table here.
	 */
	public static final String ID = BaseColumns._ID;
	public static final String PHONE_NUMBER = "phone_number";
	public static final String LOG_TYPE = "log_type";
	public static final String TIMESTAMP = "timestamp";
	public static final String DURATION = "duration";
	public static final String PHONE_NAME = "phone_name";
	public static final String PHONE_ITEM_ID = "phone_item_id";
	
	
	/**
	 * Declared NOT NULL in call_log, so every insert must supply it.
	 */
	public static final String ACCOUNT_ID = "account_id";

	public static final String TABLE = "call_log";
	/**
	 * The database file name is the same string as the call-log table name, call_log.
	 */
	public static final String DATABASE = TABLE;
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, and only the
	 * step from 4 to 5 is handled there.
	 */
	private static final int DATABASE_VERSION = 5;

	public static final String TABLE_NAME_PROFILE = "profiles";
	public static final String PROFILE_NAME = "name"; // 别名
	public static final String PROFILE_USING = "profileusing";
	public static final String PROFILE_DISPLAYNAME = "displayname";
	public static final String PROFILE_PHONE_NUMBER = "phonenumber";		
	public static final String PROFILE_SIP_ACCOUNT = "sipaccount";
	public static final String PROFILE_SIP_PASSWORD  = "sippassword";
	public static final String PROFILE_SIP_PROXY_SERVER = "sipproxyserver";
	public static final String PROFILE_SIP_PROXY_SERVER_PROT = "sipproxyserverprot";
	public static final String PROFILE_SIP_OUTBOUND_PROXY_SERVER = "sipoutboundproxyserver";
	public static final String PROFILE_SIP_OUTBOUND_PROXY_SERVER_PROT = "sipoutboundproxyserverprot";
	public static final String PROFILE_SECONDARY_SIP_PROXY_SERVER = "secondarysipproxyserver";
	public static final String PROFILE_SECONDARY_SIP_PROXY_SERVER_PROT = "secondarysipproxyserverprot";
	public static final String PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER = "secondarysipboundproxyserver";
	public static final String PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER_PROT = "secondarysipboundproxyserverprot";

	/**
	 * Column names of the profiles table, in the same order as its CREATE statement.
	 */
	public static final String COLUMNS_PROFILE[] = {
			ID,PROFILE_NAME,PROFILE_USING,PROFILE_DISPLAYNAME,PROFILE_PHONE_NUMBER,
			PROFILE_SIP_ACCOUNT, PROFILE_SIP_PASSWORD, PROFILE_SIP_PROXY_SERVER, PROFILE_SIP_PROXY_SERVER_PROT,
			PROFILE_SIP_OUTBOUND_PROXY_SERVER, PROFILE_SIP_OUTBOUND_PROXY_SERVER_PROT,
			PROFILE_SECONDARY_SIP_PROXY_SERVER, PROFILE_SECONDARY_SIP_PROXY_SERVER_PROT,
			PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER, PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER_PROT
		};

	/**
	 * Every column other than _id is nullable, so a profile row can be inserted with only some
	 * fields set.
	 */
	public static final String CREATE_TABLE_PROFILE = "CREATE TABLE "
			+ TABLE_NAME_PROFILE + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PROFILE_NAME + " TEXT , "
			+ PROFILE_USING + " INTEGER , "
			+ PROFILE_DISPLAYNAME + " TEXT , "
			+ PROFILE_PHONE_NUMBER + " TEXT , "
			+ PROFILE_SIP_ACCOUNT + " TEXT , "
			+ PROFILE_SIP_PASSWORD + " TEXT , "
			+ PROFILE_SIP_PROXY_SERVER + " TEXT , "
			+ PROFILE_SIP_PROXY_SERVER_PROT + " INTEGER, "
			+ PROFILE_SIP_OUTBOUND_PROXY_SERVER + " TEXT , "
			+ PROFILE_SIP_OUTBOUND_PROXY_SERVER_PROT + " INTEGER, "
			+ PROFILE_SECONDARY_SIP_PROXY_SERVER + " TEXT , "
			+ PROFILE_SECONDARY_SIP_PROXY_SERVER_PROT + " TEXT , "
			+ PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER + " TEXT , "
			+ PROFILE_SECONDARY_SIP_OUTBOUND_PROXY_SERVER_PROT + " INTEGER"
			+ ");";

	/**
	 * A shorter subset holding only the _id, name and profileusing columns.
	 */
	public static final String COLUMNS_PROFILE_SHOW[] = {
			ID, PROFILE_NAME, PROFILE_USING
	};
	
	public static final String TABLE_NAME_FUNCTION = "function";
	/**
	 * Holds an INTEGER with no foreign-key or uniqueness constraint, so several function rows can
	 * share one value.
	 */
	public static final String FUNCTION_ID = "profileid";
	public static final String FUNCTION_DND = "dnd";
	public static final String FUNCTION_DND_TYPE = "dnd_type";
	public static final String FUNCTION_DND_FOR_TYPE = "dnd_for_type";
	public static final String FUNCTION_DND_FORWARD_DST ="dndforwarddst";
	public static final String FUNCTION_CALL_WAITING = "callwaiting";
	public static final String FUNCTION_CALL_WAITING_TONE = "callwaitingtone";
	public static final String FUNCTION_ALWAYS_FORWARD_DST = "alwaysforwarddst";
	public static final String FUNCTION_ALWAYS_FORWARD_TYPE = "always_for_type";
	public static final String FUNCTION_BUSY_FORWARD_DST = "busyforwarddst";
	public static final String FUNCTION_BUSY_FORWARD_TYPE = "busy_for_type";
	public static final String FUNCTION_NO_ANSWER_FOR_DST = "noanswerfordst";
	public static final String FUNCTION_NO_ANSWER_FOR_TYPE = "no_answer_for_type";
	public static final String FUNCTION_NO_ANSWER_TIME = "noanswertime";
	
	public static final String FUNCTION_MIC_GAIN = "micgain";
	public static final String FUNCTION_PLAY_GAIN = "playgain";
	
	
	
	public static final String FUNCTION_RING_TONE_TRUNK = "ringtonetrunk";
	public static final String FUNCTION_RING_TONE_ICM = "ringtoneicm";

	
	/**
	 * Lists every function column, but in a different order from CREATE_TABLE_FUNCTION. Lookups by
	 * column name are unaffected, but cursor positions follow this array's order when it is used
	 * as a projection.
	 */
	public static final String COLUMNS_FUNCTION[] = {
			ID, FUNCTION_ID, FUNCTION_DND, FUNCTION_DND_TYPE, FUNCTION_DND_FOR_TYPE,
			FUNCTION_CALL_WAITING, FUNCTION_CALL_WAITING_TONE,
			FUNCTION_ALWAYS_FORWARD_DST, FUNCTION_ALWAYS_FORWARD_TYPE,  
			FUNCTION_BUSY_FORWARD_DST, FUNCTION_BUSY_FORWARD_TYPE,
			FUNCTION_NO_ANSWER_FOR_DST, FUNCTION_NO_ANSWER_TIME,					
			FUNCTION_NO_ANSWER_FOR_TYPE,FUNCTION_DND_FORWARD_DST,
			FUNCTION_MIC_GAIN, FUNCTION_PLAY_GAIN,
			FUNCTION_RING_TONE_TRUNK,
			FUNCTION_RING_TONE_ICM
		};

	/**
	 * The ring-tone columns default to the text 'default' and both gains default to 2, so rows
	 * inserted without those values still carry them.
	 */
	public static final String CREATE_TABLE_FUNCTION = "CREATE TABLE "
			+ TABLE_NAME_FUNCTION + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ FUNCTION_ID + " INTEGER , "
			+ FUNCTION_DND + " INTEGER , "
			+ FUNCTION_DND_TYPE + " INTEGER , "
			+ FUNCTION_DND_FOR_TYPE + " INTEGER , "
			+ FUNCTION_CALL_WAITING + " INTEGER , "
			+ FUNCTION_CALL_WAITING_TONE + " INTEGER , "
			+ FUNCTION_ALWAYS_FORWARD_DST + " TEXT , "
			+ FUNCTION_ALWAYS_FORWARD_TYPE + " INTEGER , "
			+ FUNCTION_BUSY_FORWARD_DST + " TEXT , "
			+ FUNCTION_BUSY_FORWARD_TYPE + " INTEGER , "
			+ FUNCTION_NO_ANSWER_FOR_DST + " TEXT , "
			+ FUNCTION_NO_ANSWER_FOR_TYPE + " INTEGER , "
			+ FUNCTION_NO_ANSWER_TIME + " TEXT , "
		
			+ FUNCTION_RING_TONE_TRUNK + " TEXT default 'default' ,"
			+ FUNCTION_RING_TONE_ICM + " TEXT default 'default' ,"
			
			+ FUNCTION_MIC_GAIN + " INTEGER default 2 , "
			+ FUNCTION_PLAY_GAIN + " INTEGER default 2 , "
			
			+ FUNCTION_DND_FORWARD_DST+" TEXT"
			+ ");";
	
	
	/**
	 * Number, timestamp, duration and account_id are required; log type, name and item id may be
	 * null.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE " + TABLE
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + PHONE_NUMBER
			+ " TEXT NOT NULL, " 
			+ LOG_TYPE + " INTEGER, "
			+ TIMESTAMP + " INTEGER NOT NULL, " 
			+ DURATION + " INTEGER NOT NULL, "
			+ PHONE_NAME+" TEXT, "
			+ PHONE_ITEM_ID+" INTEGER, "		
	        +ACCOUNT_ID+" INTEGER NOT NULL"	
			+ ");";



	/**
	 * Opens or creates the call_log database at DATABASE_VERSION, with no cursor factory.
	 */
	public CallLogDB(Context context) {
		super(context, DATABASE, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creates all three tables. SQLiteOpenHelper runs this only when the database file does
		// not yet exist.
		db.execSQL(DATABASE_CREATE);
		db.execSQL(CREATE_TABLE_PROFILE);
		db.execSQL(CREATE_TABLE_FUNCTION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		 // Only a direct upgrade from 4 to 5 does anything. call_log is dropped and recreated
		 // empty, so stored call entries are lost, while profiles and function are kept. Any other
		 // version pair leaves the schema as it was.
		 if (oldVersion == 4 && newVersion == 5) {
			 db.execSQL("DROP TABLE IF EXISTS call_log");
			 db.execSQL(DATABASE_CREATE);
		 }
		 
	}

}
