/*
 * Shows the screen for a second incoming call that arrives while a first call is active, and plays
 * a ringback tone while it is open. onCreate reads both callers' names, numbers and contact ids
 * from the intent extras, fills the views and registers this activity for call-state callbacks.
 * onCallState then either forwards the first caller's details to DialingActivity or
 * InCallActivity, or simply finishes. The buttons reject the new call or end the current one and
 * write a call-log entry. The buttonClicked flag tells onCallState that a button has already
 * written that entry.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentActivity;
import com.obbefen.m51.support.ToneRingManager;
import com.obbefen.m51.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class CallWaiting_waitanswer extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener, View.OnClickListener {
	/**
	 * Static, so onDestroy can stop whichever player the latest onCreate created; each onCreate
	 * replaces it.
	 */
	private static ToneRingManager mToneRingManager;
	/**
	 * Set true in onResume and cleared in onDestroy.
	 */
	public static boolean isRunning = false;
	/**
	 * Called once in onCreate, before this screen's own ringback tone starts.
	 */
	public static stopIncomingRingListener mListener;
	private TextView name;
	private TextView callWaitingName;
	private TextView phoneNumber;

	private ImageView avatar;
	private ImageView callWaitingAvatar;
	private RelativeLayout newCallComingLayout;
	private LinearLayout rejectCallLayout;
	private Button endBtn;
	private Button rejectCallWaitingBtn;
	private Button ledOne;
	private Button ledTwo;
	private Button ledThree;
	private Button ledFour;

	private LineStateHandler lineHandler;
	public static final int UPDATE_TIME = 9;
	private Handler mHandler;
	private String caller;
	private String secondCaller;
	private String number;
	private String secondNumber;

	private long firstId;
	private long secondId;

	/**
	 * Set by each button that logs a call, so the matching state in onCallState (1 after a reject,
	 * 3 after ending the call) skips a second, duplicate log entry.
	 */
	private boolean buttonClicked = false;

	public static void setRunning(boolean r) {
		isRunning = r;
	}

	public interface stopIncomingRingListener {
		public void onStopIncomingRing();
	}

	public static void setStopIncomingRingListener(stopIncomingRingListener l) {
		mListener = l;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("incall",
				String.format("%tF", System.currentTimeMillis())
						+ String.format("%tT", System.currentTimeMillis())
						+ "CallWaiting_waitanswer");
		ObbefenLog.Log(this.getClass().toString(),
				"---------CallWaiting_waitanswer: oncreate----------");
		setContentView(R.layout.act_interrupt);

		// The switch has no cases, so no message code is handled here; the handler is passed into
		// the LineStateHandler built in getLineStateHandler.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				}
			}
		};
		if (mListener != null)
			mListener.onStopIncomingRing();

		int ringRingId = R.raw.ringback_tone;

		mToneRingManager = new ToneRingManager();

		Uri ringUri = PhoneUtils.getResourceUri(this, ringRingId);

		mToneRingManager.createMedia();

		mToneRingManager.playTone(ringUri);

		// Removed again in onDestroy, so callbacks stop once the activity is gone.
		TcServiceCallback.addCallSateListener(this);

		initLineHandler();

		Bundle bundle = null;
		// The intent must carry extras, or the reads below throw. A missing string comes back null
		// and a missing long comes back 0.
		bundle = this.getIntent().getExtras();
		caller = bundle.getString("firstname");
		number = bundle.getString("firstnumber");
		firstId = bundle.getLong("firstavatar");
		secondCaller = bundle.getString("secondname");
		secondNumber = bundle.getString("secondnumber");
		secondId = bundle.getLong("secondavatar");
		name = (TextView) findViewById(R.id.name);
		phoneNumber = (TextView) findViewById(R.id.phone_number);
		callWaitingName = (TextView) findViewById(R.id.interupt_call_name);
		avatar = (ImageView) findViewById(R.id.avatar);
		callWaitingAvatar = (ImageView) findViewById(R.id.interupt_call_avatar);

		newCallComingLayout = (RelativeLayout) findViewById(R.id.interupt_call_layout1);

		endBtn = (Button) findViewById(R.id.end_call);
		rejectCallLayout = (LinearLayout) findViewById(R.id.reject_call_layout);
		rejectCallWaitingBtn = (Button) findViewById(R.id.interupt_endcall1);
		Button callWaitingBtn = (Button) findViewById(R.id.switch_call);
		// The switch-call button is hidden on this screen, so only reject and end are offered.
		callWaitingBtn.setVisibility(View.GONE);
		setData();
		newCallComingLayout.setOnClickListener(this);
		endBtn.setOnClickListener(this);
		rejectCallWaitingBtn.setOnClickListener(this);
		rejectCallLayout.setOnClickListener(this);

	}

	private void setData() {
		name.setText(caller);
		phoneNumber.setText(number);
		setAvatar(firstId, false);
		// secondCaller must be non-null here. An empty name falls back to the number, e.g. name ""
		// with number "555" shows "555".
		if (secondCaller.equalsIgnoreCase("")) {
			callWaitingName.setText(secondNumber);
		} else {
			callWaitingName.setText(secondCaller);
		}
		setAvatar(secondId, true);
	}

	/**
	 * An id of -1 skips the contact lookup. Both that case and a contact without a photo (null
	 * stream) get the default no-avatar image. isCallWaiting picks the second caller's image view
	 * instead of the first's.
	 */
	private void setAvatar(long id, boolean isCallWaiting) {
		InputStream input = null;
		if (id != -1) {
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, id);
			input = ContactsContract.Contacts.openContactPhotoInputStream(
					getContentResolver(), uri);
		}
		if (input == null) {
			if (isCallWaiting)
				callWaitingAvatar.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.ic_noavatar));
			else
				avatar.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.ic_noavatar));
		} else {
			if (isCallWaiting)
				callWaitingAvatar.setImageBitmap(PhoneUtils
						.getBitmapForInput(input));
			else
				avatar.setImageBitmap(PhoneUtils.getBitmapForInput(input));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ObbefenLog.Log(getClass().toString(),
				"CallWaiting_waitanswer DialingActivity  onDestroy()");
		Log.i("incall",
				String.format("%tF", System.currentTimeMillis())
						+ String.format("%tT", System.currentTimeMillis())
						+ "CallWaiting_waitanswer onDestroy() ");

		if (mToneRingManager != null) {
			mToneRingManager.stopTone();
		}

		// Cleared on every destroy, not only when finishing, so the isFinishing check below
		// changes nothing further.
		isRunning = false;

		// The call state listener is removed whenever the activity is destroyed.
		TcServiceCallback.delCallStateListener(this);
		if (isFinishing()) {
			isRunning = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setRunning(true);
		// An empty optionReason closes the screen as soon as it resumes. For state 1 it logs the
		// second caller with type 2, for state 3 it logs the first caller with type 0, and for any
		// other state it finishes without logging.
		if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {
			switch (TcServiceCallback.getInstance().mCurrentCallState) {
			case 1:
				CallLogDataSource.getInstance(this).addCallLog(secondNumber, 2,
						System.currentTimeMillis(), 0, secondCaller,
						secondId, Utils.getAccountId());
				break;
			case 3:
				CallLogDataSource.getInstance(this).addCallLog(number, 0,
						System.currentTimeMillis(), 0, caller,
						firstId, Utils.getAccountId());
				break;
			}
			finish();
		}
	}

	@Override
	public void doCallWaiting_waitanswerActivity() {
		super.doCallWaiting_waitanswerActivity();

	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {

		switch (cs.state) {

		case 1:
			// 切换到DialingActivity
			if(!buttonClicked){
				// Only the log write is posted to the UI thread. The activity switch below runs on
				// the thread that delivered the callback.
				runOnUiThread(new Runnable() {
					public void run() {
						CallLogDataSource.getInstance(CallWaiting_waitanswer.this).addCallLog(secondNumber, 2,
								System.currentTimeMillis(), 0, secondCaller,
								secondId, Utils.getAccountId());
					}
				});
			}
			// Passes the first caller's name, number and contact id on, flagged as an outgoing
			// call with ringback, so DialingActivity continues with that call.
			Intent dialingIntent = new Intent(this, DialingActivity.class);
			dialingIntent.putExtra("com.astrotek.com.sap.CALLEE", caller);
			dialingIntent.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
			dialingIntent.putExtra("com.astrotek.com.sap.AVATAR", firstId);
			dialingIntent.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
			dialingIntent.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", true);
			dialingIntent.putExtra("com.obbefen.m51.ringbacktone", true);
			// Every branch calls this base-class hook before starting the next screen or
			// finishing.
			doCallWaiting_waitanswerActivity();
			startActivity(dialingIntent);
			finish();
			break;
		case 2:
			// Hands the first caller to InCallActivity as an answered incoming call. The extra
			// "CallWaiting_ringing" = "1" marks that it came from this screen.
			Intent intent = new Intent(this, InCallActivity.class);
			intent.putExtra("com.astrotek.com.sap.CALLEE", caller);
			intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
			intent.putExtra("com.astrotek.com.sap.AVATAR", firstId);
			intent.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);
			intent.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
			intent.putExtra("CallWaiting_ringing", "1");
			// setFlags replaces any earlier flags on the intent rather than adding to them.
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			doCallWaiting_waitanswerActivity();
			startActivity(intent);
			finish();
			break;
		case 3:
			// Skipped when the end-call button already wrote this same entry.
			if(!buttonClicked) {
				runOnUiThread(new Runnable() {
					public void run() {
						CallLogDataSource.getInstance(CallWaiting_waitanswer.this).addCallLog(number, 0,
								System.currentTimeMillis(), 0, caller,
								firstId, Utils.getAccountId());
					}
				});
			}
			doCallWaiting_waitanswerActivity();
			finish();
			break;
		// Any other state closes the screen without logging.
		default:
			doCallWaiting_waitanswerActivity();
			finish();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (PhoneUtils.onKeyBackGoHome(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public LineStateHandler getLineStateHandler() {
		// A new LineStateHandler is built on every call, bound to the four line buttons as "pstn1"
		// to "pstn4".
		ledOne = (Button) findViewById(R.id.line1);
		ledTwo = (Button) findViewById(R.id.line2);
		ledThree = (Button) findViewById(R.id.line3);
		ledFour = (Button) findViewById(R.id.line4);

		lineHandler = new LineStateHandler(new WeakReference<Activity>(this),
				getMainLooper(), mHandler);
		lineHandler.addLine(ledOne, "pstn1");
		lineHandler.addLine(ledTwo, "pstn2");
		lineHandler.addLine(ledThree, "pstn3");
		lineHandler.addLine(ledFour, "pstn4");
		if (TcServiceCallback.appType == 0) {
			ledTwo.setVisibility(View.GONE);
			ledThree.setVisibility(View.GONE);
			ledFour.setVisibility(View.GONE);

		}
		return lineHandler;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the new-call area does not answer it. It publishes the max-calls-reached
		// message, type 0, to ErrorCodeSubject observers.
		case R.id.interupt_call_layout1:
			ErrorCodeSubject errorCodeSubject = ErrorCodeSubject.getInstance();
			errorCodeSubject.setMessage(getString(R.string.max_call_reached));
			errorCodeSubject
					.setMessageType(0);
			errorCodeSubject.notifyObservers();
			break;
		case R.id.reject_call_layout:
			// 拒接New call
			buttonClicked = true;
			TcCallManager.GetInstance().rejectCall();
			CallLogDataSource.getInstance(this).addCallLog(secondNumber, 2,
					System.currentTimeMillis(), 0, secondCaller, secondId,
					Utils.getAccountId());
			break;
		case R.id.interupt_endcall1:
			// 拒接New call
			buttonClicked = true;
			TcCallManager.GetInstance().rejectCall();
			CallLogDataSource.getInstance(this).addCallLog(secondNumber, 2,
					System.currentTimeMillis(), 0, secondCaller, secondId,
					Utils.getAccountId());
			break;
		case R.id.end_call:
			// 结束当前电话
			buttonClicked = true;
			TcCallManager.GetInstance().endCall();
			CallLogDataSource.getInstance(this).addCallLog(number, 0,
					System.currentTimeMillis(), 0, caller, firstId,
					Utils.getAccountId());
			break;
		}

	}

}
