/*
 * Holds one call-log entry and, when built, turns its timestamp into two localized strings: a
 * month-day text and a morning/afternoon clock text. The labels come from static fields that setup
 * fills from app resources, so setup must run before any instance is built. For hour 0 the clock
 * text also depends on the system 12/24-hour setting.
 */
package com.obbefen.m51.support;

import android.content.Context;
import android.provider.Settings;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m51.R;

import java.util.Calendar;

public class CallLog {

	/**
	 * Labels shared by every instance. Until setup runs they are null, and string concatenation
	 * then writes the text null.
	 */
	public static String _month;
	public static String _day;
	public static String[] _week;
	public static String _morning;
	public static String _afternoon;

	/**
	 * Values for logType.
	 */
	public static final int LOG_OUTGOING = 0;
	public static final int LOG_INCOMING = 1;
	public static final int LOG_MISSED = 2;

	private long id = -1;
	private String phoneNumber = null;
	private int logType = -1;
	private long timestamp = -1;
	private int duration = 0;
	private String time1 = "";
	private String time2 = "";

	private long phoneItemId;
	private String phoneName;
	private long accountId;
	
	public static void setup(Context ctx) {
		_week = ctx.getResources().getStringArray(R.array.week);
		_morning = ctx.getString(R.string.morning);
		_afternoon = ctx.getString(R.string.afternoon);
		_month = ctx.getString(R.string.month);
		_day = ctx.getString(R.string.day);
	}

	public long getAccountId() {
		return accountId;
	}
	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}
	public String getPhoneName() {
		return phoneName;
	}
	public void setPhoneName(String phoneName) {
		this.phoneName = phoneName;
	}
	public long getPhoneItemId() {
		return phoneItemId;
	}

	public void setPhoneItemId(long phoneItemId) {
		this.phoneItemId = phoneItemId;
	}

	@Override
	public String toString() {
		return "CallLog [id=" + id + ", phoneNumber=" + phoneNumber
				+ ", logType=" + logType + ", timestamp=" + timestamp
				+ ", duration=" + duration + ", time1=" + time1 + ", time2="
				+ time2 + ", phoneItemId=" + phoneItemId + ", phoneName="
				+ phoneName + ", accountId =" + accountId + "]";
	}

	public CallLog(long id, String phoneNumber, int logType, long timestamp,
			int duration, String phoneName, long phoneItemId, long accountId) {
		this.id = id;
		this.phoneNumber = phoneNumber;
		this.logType = logType;
		this.timestamp = timestamp;
		this.duration = duration;
		this.phoneItemId = phoneItemId;
		this.phoneName = phoneName;
		this.accountId = accountId;

		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(timestamp);

		// Calendar.MONTH is zero-based, hence the +1. A timestamp on 5 March gives 3, _month, 5,
		// _day.
		time1 = "" + (date.get(Calendar.MONTH) + 1) + _month
				+ date.get(Calendar.DAY_OF_MONTH) + _day;

		String min = "";
		// Pads minutes to two digits: 7 becomes 07, while 42 stays 42.
		if (date.get(Calendar.MINUTE) < 10) {
			min = "0" + date.get(Calendar.MINUTE);
		} else {
			min = String.valueOf(date.get(Calendar.MINUTE));
		}
		// Calendar.HOUR runs from 0 to 11, so 12:30 at noon first renders as _afternoon 0:30.
		time2 = "" + (date.get(Calendar.AM_PM) == Calendar.AM ? _morning : _afternoon)
				+ " " + date.get(Calendar.HOUR) + ":" + min;
		
		// For hour 0 the text is rewritten to show 12 when the system setting is 12 or 24. So
		// 00:05 becomes _morning 12:05 and 12:05 becomes _afternoon 12:05. A null or any other
		// setting keeps the 0.
		if(date.get(Calendar.HOUR) == 0){
			String strTimeFormat = Settings.System.getString(ObbefenApp.getAppInstance().getContentResolver(), Settings.System.TIME_12_24);
			if(strTimeFormat != null && strTimeFormat.equals("12")){
				time2 = "" + (date.get(Calendar.AM_PM) == Calendar.AM ? _morning : _afternoon)
				+ " " + (date.get(Calendar.HOUR) + 12) + ":" + min;
			}
			if(strTimeFormat != null && strTimeFormat.equals("24")){
				if(date.get(Calendar.HOUR_OF_DAY) == 0){
					time2 = "" + _morning
							+ " " + 12 + ":" + min;
				}
				if(date.get(Calendar.HOUR_OF_DAY) == 12){
					time2 = "" + _afternoon
							+ " " + 12 + ":" + min;
				}
			}
		}
		
	}

	public long getId() {
		return id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getLogType() {
		return logType;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getDuration() {
		return duration;
	}

	/**
	 * Returns the month-day text built in the constructor.
	 */
	public String getTimeLong() {
		return time1;
	}

	/**
	 * Returns the morning/afternoon hour:minute text built in the constructor.
	 */
	public String getTimeShort() {
		return time2;
	}

}
