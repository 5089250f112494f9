/*
 * Abstract activity base that, during an active call, sends the user back to a saved in-call
 * screen. This happens on a roll-back broadcast, on resume when DialingActivity's static flag is
 * set, or on the first back press. The target is a class name read from HomeToIntentHelper and
 * started by reflection. The roll-back receiver is registered for the activity's lifetime, and
 * pause, resume and destroy are forwarded to the optional line state handler the subclass
 * supplies.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.support.HomeToIntentHelper;
import com.obbefen.m51.widget.LineStateHandler;

public abstract class BaseLedActivity extends Activity {

	public static final String ACTION_TRANSFER_ROLL_BACK = "com.obbefen.m51.transfer";
	protected LineStateHandler mLineHandler;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two must stay paired.
	 */
	private RollReceiver mRollReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRollReceiver = new RollReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_TRANSFER_ROLL_BACK);
		registerReceiver(mRollReceiver, filter);
	}

	/**
	 * Subclasses call this once their layout is set, because getLineStateHandler may look up
	 * views; until then mLineHandler is null and the lifecycle forwarding is skipped.
	 */
	protected final void initLineHandler() {
		mLineHandler = getLineStateHandler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRollReceiver);
		if (mLineHandler != null)
			mLineHandler.destory();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLineHandler != null)
			mLineHandler.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static flag is cleared before acting, so only the first activity resumed after it
		// was set rolls back.
		if (DialingActivity.isRoolBack) {
			DialingActivity.isRoolBack = false;
			rollBackToInCallActivity();
		}

		if (mLineHandler != null)
			mLineHandler.resume();
	}

	void rollBackToInCallActivity() {
		// Acts only while the call state is non-zero; an empty stored class name, or one that
		// cannot be loaded, leaves the user where they are.
		if (TcServiceCallback.getInstance().mCurrentCallState != 0) {

			String popIntent =HomeToIntentHelper.getInstnace().getPopIntent();
			System.out.println("rollBackToInCallActivity popIntent " + popIntent);
			Intent mIntent = new Intent();
			try {
				if (!TextUtils.isEmpty(popIntent)) {
					Class intentClass = Class.forName(popIntent);
					mIntent.setClass(BaseLedActivity.this,intentClass);
					startActivity(mIntent);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return handleKeyBack(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	public boolean handleKeyBack(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is handled; held-key repeats and other keys
		// fall through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			Log.i("tt",	"** baseLedActivity.(KeyEvent.KEYCODE_BACK && RepeatCount()>0)>>>>GOBack! **");
			
			if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
				String PopIntent = HomeToIntentHelper.getInstnace().getPopIntent();
				ObbefenLog.Log_e(getClass().toString(), "StackIntent ="+ PopIntent);
				Intent mIntent = new Intent();
				try {
					if (!TextUtils.isEmpty(PopIntent)) {
						Class intentClass = Class.forName(PopIntent);
						mIntent.setClass(BaseLedActivity.this, intentClass);
						startActivity(mIntent);

					} else {
						// No stored screen: go to the home screen instead, so during a call back
						// never reaches the default handling.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						startActivity(intent);

					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
				// Consumed during a call, so the default back handling does not finish this
				// activity.
				return true;
			}
		} else {
			Log.i("tt", "** !(KeyEvent.KEYCODE_BACK && RepeatCount()==0)--Home/Menu **");
		}
		return false;
	}

	private final class RollReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			System.out.println("RollReceiver");
			if (ACTION_TRANSFER_ROLL_BACK.equals(action)) {
				rollBackToInCallActivity();
			}
		}

	}

	public abstract LineStateHandler getLineStateHandler();
}
