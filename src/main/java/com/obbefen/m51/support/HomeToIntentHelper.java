/*
 * Process-wide stack of activity class names behind a singleton. pushIntent, popIntent and
 * cleanIntent each lock on the class object before touching the static stack, while getPopIntent
 * only peeks. pushIntent refuses a name equal to the current top, so a screen recreated while
 * already on top adds no second entry.
 */
package com.obbefen.m51.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Stack;

public class HomeToIntentHelper {
	//Activity Key
	public static  final String HAS_CALLING = "HAS_CALLING";	
	public static  final String DIALER = "com.obbefen.m51.DialerActivity";
	public static  final String DIALERING = "DialingActivity";
	public static  final String CALLLOG = "com.obbefen.m51.CallLogActivity";
	private static final String TAG = "HomeToIntentHelper";
	public static final String PREFS = "PREFS";
	/**
	 * Public and static, so callers can also change it directly without the class lock, as
	 * HomeToIntentActivity does.
	 */
	public static Stack<String> mActivityStack = new Stack<String>();
	private static HomeToIntentHelper mHomeToIntentHelper = new HomeToIntentHelper();
	public SharedPreferences.Editor mEditor;
	public SharedPreferences mSp;
	private Context mContext;
	
	public HomeToIntentHelper(){
		Log.d(TAG, "HomeToIntentHelper construct");
	}
	
	public static synchronized HomeToIntentHelper getInstnace() {
		if (mHomeToIntentHelper == null) {
			mHomeToIntentHelper = new HomeToIntentHelper();
		}
		return mHomeToIntentHelper;
	}
	
	/**
	 * className must be non-null. A name equal to the current top is not pushed, so repeated
	 * pushes of one name leave one entry for a later pop to remove. Returns whether it pushed.
	 */
	public boolean pushIntent(String className) {
		synchronized (HomeToIntentHelper.class)
		{
			if (mActivityStack != null) {
				// getPopIntent() returns null on an empty stack, and equals(null) is false, so the
				// first name is always pushed.
				if (!(className.equals(this.getPopIntent()))) {
					mActivityStack.push(className);
					Log.i("HomeToIntentHelper", "HomeToIntentHelper push className =" + className);
					return true;
				}
			}
			return false;
		}
	}
	
	public  void popIntent() {
		synchronized (HomeToIntentHelper.class) {
			if (mActivityStack != null) {
				// Checked first because Stack.pop() throws on an empty stack; popping with nothing
				// left does nothing.
				if (!mActivityStack.isEmpty()) {
					String classname = mActivityStack.pop();
					Log.i(TAG, "HomeToIntentHelper pop classname  =" + classname); 
				}
			}
		}
	}
	
	public void cleanIntent() {
		synchronized (HomeToIntentHelper.class) {
			if (mActivityStack != null) {
				mActivityStack.clear();
				Log.i("HomeToIntentHelper", "HomeToIntentHelper cleanIntent()"); 
			}
		}
	}
	
	/**
	 * Returns null when the stack is empty.
	 */
	public String getPopIntent() {
		//Only return activity peer class name, never pop it 
		String lastClassName = null;
		if (!mActivityStack.isEmpty()) {
			lastClassName = mActivityStack.peek();	
			Log.i("HomeToIntentHelper", "HomeToIntentHelper getPeer() =" + lastClassName); 
		}
		return lastClassName;
	}
}
