/*
 * Base activity that keeps a shared stack of screen names in HomeToIntentHelper. onCreate pushes
 * the full class name of each new screen, and at most one pop per instance follows later, from
 * either the do*() method matching the screen's name or onDestroy. The helper reference is static
 * and shared by every subclass, while the per-instance isHasPop flag records whether this screen
 * still owns an entry. Subclasses also supply a LineStateHandler through getLineStateHandler();
 * once initLineHandler() stores it, pause, resume and destroy are forwarded to it.
 */
package com.obbefen.m51.support;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.widget.LineStateHandler;

/**
 * @Summary: Those Activity requires to pop HomeToIntentHelper activity stack,  
 * 			 Must extends HomeToIntentActivity and implements getLineStateHandler().
 */
public abstract class HomeToIntentActivity extends Activity {
	/**
	 * Static, so one helper reference serves all subclasses; the first onCreate fills it.
	 */
	private static  HomeToIntentHelper mHome;
	/**
	 * True once this instance has no entry left to pop, either because its push was skipped or
	 * because a pop already happened.
	 */
	private boolean isHasPop = false;
	protected LineStateHandler mLineHandler;
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mHome == null) 
			mHome = HomeToIntentHelper.getInstnace();
		ObbefenLog.Log_i(getClass().toString(), "HomeToIntent onCreate()=" + this.getLocalClassName());
		if (mHome != null) {
			// getLocalClassName() is relative to the package, so a screen in a subpackage gives
			// "com.obbefen.m51" + "." + "odp.OdpIncomingActivity". This is the same form as the
			// name pushed in doInCallActivity().
			String name = this.getPackageName() + "." + this.getLocalClassName();
			// When the name is already on top the push is skipped, so this instance owns no entry to pop
			isHasPop = !mHome.pushIntent(name);
		}
	}
	
	protected void onPause() {
		super.onPause();
		if (mLineHandler != null)
			mLineHandler.pause();
	}
	
	protected void onResume() {
		super.onResume();
		if (mLineHandler != null) 
			mLineHandler.resume();
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	  /**
	   * Nothing in this class calls this, so until a subclass does, mLineHandler stays null and
	   * onPause, onResume and onDestroy skip the handler.
	   */
	  protected void initLineHandler() {
	        mLineHandler = this.getLineStateHandler();
	    }

	public abstract LineStateHandler getLineStateHandler();
    
	/**
	 * Each do*() method pops only when the running activity's name matches and this instance
	 * still owns an entry. It sets isHasPop so that onDestroy() does not pop a second time.
	 */
	public void doWidthDialingActivity() {
		Log.i("HomeToIntentHelper", "doWidthDialingActivity() =" + this.getLocalClassName());
        // The check matches the package-relative name, so a screen in a subpackage must include
        // its prefix, as the odp check below does.
        if (this.getLocalClassName().equals("DialingActivity")) {
    		if (mHome != null && !isHasPop)
    			mHome.popIntent();
    		// Set even when mHome is null or the pop was skipped, so onDestroy will not pop later.
    		isHasPop = true;
    		
    	}
	}    
    
	public void doCallWaiting_waitanswerActivity() {
		Log.i("HomeToIntentHelper", "doCallWaiting_waitanswerActivity() =" + this.getLocalClassName());
        if (this.getLocalClassName().equals("CallWaiting_waitanswer")) {
    		if (mHome != null && !isHasPop)
    			mHome.popIntent();
    		isHasPop = true;
    	}
	}
	
	public void doInterruptActivityActivity() {
		Log.i("HomeToIntentHelper", "doInterruptActivityActivity() =" + this.getLocalClassName());
        if (this.getLocalClassName().equals("InterruptActivity")) {
    		if (mHome != null && !isHasPop)
    			mHome.popIntent();
    		isHasPop = true;
    	}
	}
	
	public void doOdpIncomingActivity() {
		Log.i("HomeToIntentHelper", "doOdpIncomingActivity()" + this.getLocalClassName());
        if (this.getLocalClassName().equals("odp.OdpIncomingActivity")) {
    		if (mHome != null && !isHasPop)
    			mHome.popIntent();
    		isHasPop = true;
    	}
	}
	
	public void doIncomingActivityActivity() {
		Log.i("HomeToIntentHelper", "doIncomingActivityActivity()" + this.getLocalClassName());
        if (this.getLocalClassName().equals("IncomingActivity")) {
    		if (mHome != null && !isHasPop)
    			mHome.popIntent();
    		isHasPop = true;
    	}
	}
	
	public void doInCallActivity() {
		Log.i("HomeToIntentHelper", "doInCallActivity()" + this.getLocalClassName());
        if (this.getLocalClassName().equals("InCallActivity")) {
    		if (mHome != null && !isHasPop) {
    			// With an empty optionReason and call state 3, the whole stack is replaced by a
    			// single IncomingActivity entry instead of a pop. Any other state pops normally.
    			if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason) && (TcServiceCallback.getInstance().mCurrentCallState == 3)) {
					Log.e("HomeToIntentHelper", "jiaozheng push");
					HomeToIntentHelper.mActivityStack.clear();
					HomeToIntentHelper.mActivityStack.push("com.obbefen.m51.IncomingActivity");
				}else {
					mHome.popIntent();
				}
    		}
    		isHasPop = true;
    	}
	}
	
	public void doConferenceActivity() {
		Log.i("HomeToIntentHelper", "doConferenceActivity()" + this.getLocalClassName());
        if (this.getLocalClassName().equals("ConferenceActivity")) {
    		if (mHome != null && !isHasPop)
    			mHome.popIntent();
    		isHasPop = true;
    	}
	}
    
	public void doCallWaiting_ringingActivity() {
		Log.i("HomeToIntentHelper", "doCallWaiting_ringingActivity() =" + this.getLocalClassName());
        if (this.getLocalClassName().equals("CallWaiting_ringing")) {
    		if (mHome != null && !isHasPop)
    			mHome.popIntent();
    		isHasPop = true;
    	}
	}
    
	public void doCallWaiting_holdActivity() {
		Log.i("HomeToIntentHelper", "doCallWaiting_holdActivity() =" + this.getLocalClassName());
        if (this.getLocalClassName().equals("CallWaiting_hold")) {
    		if (mHome != null && !isHasPop)
    			mHome.popIntent();
    		isHasPop = true;
    	}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Pop only if a do*Activity() call has not already popped this activity
		if (mHome != null && !isHasPop) {
			mHome.popIntent();	
			Log.e("HomeToIntentHelper", this.getLocalClassName() + "onDestroy()");
			Log.e("HomeToIntentHelper", this.getLocalClassName() + "pop");
		}
		// The handler is released after the stack pop, and only if initLineHandler() ran.
		if(mLineHandler != null){
			mLineHandler.destory();
		}
	}
	
}
