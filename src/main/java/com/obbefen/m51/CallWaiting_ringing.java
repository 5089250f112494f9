/*
 * Ringing screen for two incoming calls at once: the caller details for both come from intent
 * extras, and the user answers or rejects either call by tapping its area, its end button or a
 * line LED. Every local action first sets buttonClicked, and choosing the second call also clears
 * isFirst and calls switchCall before accepting or rejecting. The activity registers as a
 * call-state listener in onCreate, and finish removes it. onCallState then either opens
 * InCallActivity for the chosen call (state 2) or reports a ring start and logs the other call
 * (state 3). The static listener receives onFinishIncoming and onRingStart so other screens can
 * follow.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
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
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentActivity;
import com.obbefen.m51.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class CallWaiting_ringing extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener, Interface.IProxSensorListener {

	/**
	 * Static flag set in onResume and cleared only in onDestroy of an instance that is finishing,
	 * so other code can tell whether this screen is up.
	 */
	public static boolean isRunning = false;
	private RelativeLayout callInfo1Layout, callInfo2Layout;
	private ImageView avatar1, avatar2;
	private TextView name1, name2;
	private TextView status1, status2;
	private Button muteBtn, speakerBtn, keypadBtn, holdBtn, transferBtn,
			addCallBtn, endCall1, endCall2;
	private LinearLayout control1, control2;
	/**
	 * caller/number describe the first ringing call and secondCaller/secondNumber the second; an
	 * empty name makes the screen show the number instead.
	 */
	private String caller, number, secondCaller, secondNumber;
	/**
	 * Contact ids used by setAvatar; -1 skips the contacts lookup and shows the default picture.
	 */
	private long firstId, secondId;
	private Button ledOne, ledTwo, ledThree, ledFour;
	private LineStateHandler lineHandler;
	private Handler mHandler;
	/**
	 * Set by every local answer or reject action, so the state-3 branch of onCallState can tell a
	 * change the user caused from one that came from elsewhere.
	 */
	private boolean buttonClicked = false;
	/**
	 * Works with isFirst: while isFirst stays true, only the first state delivered is handled and
	 * later ones return early; once the second call is chosen every state is handled.
	 */
	private boolean callStateChanged = false;
	/**
	 * True while the first call is the target; cleared before switchCall so onCallState sends the
	 * second caller's details and state 3 does not close the screen.
	 */
	private boolean isFirst = true;
	
	/**
	 * Lights and unlocks the screen in onResume and turns it off in onStop.
	 */
	private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());
	
	/**
	 * Static, so it is shared by every instance; onFinishIncoming fires when a call connects
	 * (state 2) and onRingStart from hundUpStartRing.
	 */
	public static OnRingStartListener mOnRingStartListener;
	public interface OnRingStartListener {
		void onFinishIncoming();

		void onRingStart(int type);
	}

	public static void setOnRingStartListener(OnRingStartListener onRingStartListener) {
		CallWaiting_ringing.mOnRingStartListener = onRingStartListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("incall",
				String.format("%tF", System.currentTimeMillis())
						+ String.format("%tT", System.currentTimeMillis())
						+ "CallWaiting_ringing");
		setContentView(R.layout.act_callwaiting);

		// Receives messages from the LineStateHandler built in getLineStateHandler; what 3 with
		// arg1 1 or 2 answers that call, the same way as the two call-area click listeners.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 3: {
					if (msg.arg1 == 1) {
						Log.e("km", "接起外线是第一通call");
						buttonClicked = true;
						TcCallManager.GetInstance().acceptCall();
					} else if (msg.arg1 == 2) {
						Log.e("km", "接起外线是第二通call");

						buttonClicked = true;
						isFirst = false;
						// switchCall must come first so acceptCall applies to the second call;
						// endCall2 and callInfo2Layout use the same order.
						TcCallManager.GetInstance().switchCall();
						TcCallManager.GetInstance().acceptCall();
					}

				}
					break;
				}

			}
		};

		TcServiceCallback.addCallSateListener(this);
		// getExtras() may be null, which throws here; the catch then resets the first caller's
		// fields to empty strings and both ids to 0.
		try {
			caller = getIntent().getExtras().getString("firstname");
			number = getIntent().getExtras().getString("firstnumber");
			firstId = getIntent().getExtras().getLong("firstavatar");

			secondCaller = getIntent().getExtras().getString("secondname");
			secondNumber = getIntent().getExtras().getString("secondnumber");
			secondId = getIntent().getExtras().getLong("secondavatar");
		} catch (Exception e) {
			caller = "";
			number = "";
			firstId = 0;

			secondCaller = "";
			secondId = 0;
			e.printStackTrace();
		}

		callInfo1Layout = (RelativeLayout) findViewById(R.id.hold_call_layout1);
		callInfo2Layout = (RelativeLayout) findViewById(R.id.hold_call_layout2);
		callInfo1Layout.setClickable(false);
		control1 = (LinearLayout) findViewById(R.id.control_ll);
		control2 = (LinearLayout) findViewById(R.id.control_ll2);
		avatar1 = (ImageView) findViewById(R.id.hold_call_avatar1);
		avatar2 = (ImageView) findViewById(R.id.hold_call_avatar2);
		setAvatar(firstId, 1);
		setAvatar(secondId, 2);
		status1 = (TextView) findViewById(R.id.hold_call_status1);
		status2 = (TextView) findViewById(R.id.hold_call_status2);
		status1.setVisibility(View.GONE);
		status2.setVisibility(View.GONE);
		name1 = (TextView) findViewById(R.id.hold_call_name1);
		name2 = (TextView) findViewById(R.id.hold_call_name2);
		if (caller.equalsIgnoreCase("")) {
			name1.setText(number);
		} else {
			name1.setText(caller);
		}
		if (secondCaller.equalsIgnoreCase("")) {
			name2.setText(secondNumber);
		} else {
			name2.setText(secondCaller);
		}

		muteBtn = (Button) findViewById(R.id.mute);
		speakerBtn = (Button) findViewById(R.id.speaker);
		keypadBtn = (Button) findViewById(R.id.keypad);
		holdBtn = (Button) findViewById(R.id.hold);
		transferBtn = (Button) findViewById(R.id.transfer);
		addCallBtn = (Button) findViewById(R.id.addcall);
		endCall1 = (Button) findViewById(R.id.endcall1);
		endCall2 = (Button) findViewById(R.id.endcall2);
		endCall1.setVisibility(View.VISIBLE);
		endCall2.setVisibility(View.VISIBLE);

		// setCompoundDrawables draws with each drawable's current bounds, which is why
		// getDrawableWithBounds sets them. While ringing, all call controls show their disabled look.
		muteBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg1_disable), null, null);
		speakerBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg2_disable), null, null);
		keypadBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg3_disable), null, null);
		holdBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg4_disable), null, null);
		transferBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg5_disable), null, null);
		addCallBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg6_disable), null, null);
		muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		speakerBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		keypadBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		transferBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		addCallBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		// The second call's text is drawn dimmer than the first call's white text.
		name2.setTextColor(Color.rgb(100, 99, 67));
		status2.setTextColor(Color.rgb(100, 99, 67));
		name1.setTextColor(Color.WHITE);
		status1.setTextColor(Color.WHITE);
		
		initLineHandler();
		// Rejects the first call, logs it as type 2 with duration 0, and closes; because finish
		// unregisters the listener, no later call states reach this screen.
		endCall1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClicked = true;
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(CallWaiting_ringing.this).addCallLog(number,
						2, System.currentTimeMillis(),
						0, caller, firstId, Utils.getAccountId());
				
				CallWaiting_ringing.this.finish();
				Log.i("tst", "endcall1 finish");
			}
		});
		// Same action as endCall1, so tapping anywhere in the first call's control row also
		// rejects it.
		control1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClicked = true;
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(CallWaiting_ringing.this).addCallLog(number,
						2, System.currentTimeMillis(),
						0, caller, firstId, Utils.getAccountId());
				CallWaiting_ringing.this.finish();
				Log.i("tst", "endcall1 finish");
			}
		});
		// Rejects the second call: switchCall selects it before rejectCall, and the log entry uses
		// the second caller's details.
		endCall2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClicked = true;
				TcCallManager.GetInstance().switchCall();
				TcCallManager.GetInstance().rejectCall();
				
				CallLogDataSource.getInstance(CallWaiting_ringing.this).addCallLog(
						secondNumber, 2, System.currentTimeMillis(),
						0, secondCaller, secondId, Utils.getAccountId());
				CallWaiting_ringing.this.finish();

				Log.i("tst", "endcall2 finish");
			}
		});
		control2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClicked = true;
				TcCallManager.GetInstance().switchCall();
				TcCallManager.GetInstance().rejectCall();
				
				CallLogDataSource.getInstance(CallWaiting_ringing.this).addCallLog(
						secondNumber, 2, System.currentTimeMillis(),
						0, secondCaller, secondId, Utils.getAccountId());
				CallWaiting_ringing.this.finish();

				Log.i("tst", "endcall2 finish");
			}
		});

		// Accept only: the screen stays open until onCallState gets state 2 and opens
		// InCallActivity.
		callInfo1Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClicked = true;
				TcCallManager.GetInstance().acceptCall();
			}
		});
		callInfo2Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonClicked = true;
				isFirst = false;
				TcCallManager.GetInstance().switchCall();
				TcCallManager.GetInstance().acceptCall();
			}
		});
	}
	
	/**
	 * setCompoundDrawables ignores a drawable without bounds, so they are set to its intrinsic
	 * size; getDrawable(int) is deprecated, which is why the class suppresses the warning.
	 */
	private Drawable getDrawableWithBounds(int id) {
		Drawable dr = getResources().getDrawable(id);
		dr.setBounds(new Rect(0, 0, dr.getIntrinsicWidth(), dr
				.getIntrinsicHeight()));
		return dr;
	}

	/**
	 * Trace with isFirst true: the first state sets callStateChanged and is handled, and the next
	 * returns at once; after the second call is chosen, isFirst is false and every state passes.
	 */
	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		if (callStateChanged == true && isFirst == true) {
			return;
		} else {
			callStateChanged = true;
		}
		switch (cs.state) {
		// Call connected: the listener is told incoming ringing has ended, and InCallActivity
		// starts with the chosen caller's name, number, avatar id and answered-incoming flags.
		case 2:

			Intent connectIntent = new Intent(CallWaiting_ringing.this,
					InCallActivity.class);
			doCallWaiting_ringingActivity();
			if (mOnRingStartListener != null) {
				mOnRingStartListener.onFinishIncoming();
			}

			if (isFirst == true) {
				connectIntent.putExtra("com.astrotek.com.sap.CALLEE", caller);
				connectIntent.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
				connectIntent.putExtra("com.astrotek.com.sap.AVATAR", firstId);
				connectIntent.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);
				connectIntent.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
				connectIntent.putExtra("CallWaiting_ringing", "1");
			} else {
				connectIntent.putExtra("com.astrotek.com.sap.CALLEE", secondCaller);
				connectIntent.putExtra("com.astrotek.com.sap.CALL_NUMBER", secondNumber);
				connectIntent.putExtra("com.astrotek.com.sap.AVATAR", secondId);
				connectIntent.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);
				connectIntent.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
				connectIntent.putExtra("CallWaiting_ringing", "1");
			}
			startActivity(connectIntent);
			CallWaiting_ringing.this.finish();

			Log.i("tst", "connect finish");
			break;
		// Without a local click, the ring-start type is 1 when the TC_CM_CALL_OPT_IG_TRUNKCALL bit
		// is set in mOptions and 0 otherwise; then the call whose number differs from cs.number is
		// logged.
		case 3:
			if (buttonClicked == false) {
				if ((TcServiceCallback.getInstance().mOptions & TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL) > 0) {
					hundUpStartRing(1);
				} else {

					hundUpStartRing(0);

				}

				String num = number;
				String name = caller;
				Long id = firstId;
				// Example: number "100" and cs.number "100" log the second caller; any other
				// cs.number logs the first.
				if (number
						.equalsIgnoreCase(cs.number)) {
					num = secondNumber;
					name = secondCaller;
					id = secondId;
				}
				final String numfinal = num;
				final String namefinal = name;
				final Long idfinal = id;
				// The call-log write is posted to the UI thread rather than run inside the
				// callback.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						CallLogDataSource.getInstance(CallWaiting_ringing.this).addCallLog(
								numfinal, 2,
								System.currentTimeMillis(),
								0, namefinal, idfinal, Utils.getAccountId());
					}
				});
			} else {
				// After a local action, ringing is reported only when optionReason is empty.
				Log.i("draw", "else hundUp");
				if (TextUtils.isEmpty(TcServiceCallback
						.getInstance().optionReason)) {
					if ((TcServiceCallback.getInstance().mOptions & TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL) > 0) {
						hundUpStartRing(1);
					} else {

						hundUpStartRing(0);

					}
				}
			}
			// Only the first-call path closes here; once the second call is chosen the screen
			// waits for the next state.
			if (isFirst == true) {
				CallWaiting_ringing.this.finish();
				Log.i("tst", "ringing finish");
			}
			break;
		// Any state other than 2 or 3 closes the screen.
		default:
			CallWaiting_ringing.this.finish();
			Log.i("tst", "default finish");
			break;
		}
	}

	/**
	 * The contact photo is scaled to the exact size of the ic_noavatar bitmap; e.g. a 96x96
	 * default and a 192x144 photo give sx 0.5 and sy about 0.667, yielding a 96x96 image.
	 */
	@SuppressWarnings("unused")
	private void setAvatar(long id, int key) {
		InputStream inputStream = null;
		if (id != -1) {
			inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
					getContentResolver(), ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, id));
		}
		// Decoded every time because its size is the scaling target even when a photo exists.
		Bitmap defualtBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_noavatar);
		System.out.println("defalut bitmap width ="
				+ defualtBitmap.getWidth() + "height ="
				+ defualtBitmap.getHeight());
		if (inputStream == null) {
			if (key == 1) {
				avatar1.setImageBitmap(defualtBitmap);
			} else {
				avatar2.setImageBitmap(defualtBitmap);
			}

		} else {
			Bitmap bitmap = PhoneUtils.getBitmapForInput(inputStream);
			System.out.println("bitmap width =" + bitmap.getWidth()
					+ "height =" + bitmap.getHeight());
			Matrix matrix = new Matrix();
			float sx = (float) defualtBitmap.getWidth()
					/ bitmap.getWidth();
			float sy = (float) defualtBitmap.getHeight()
					/ bitmap.getHeight();
			System.out.println("sx =" + sx + "sy =" + sy);
			matrix.postScale(sx, sy);
			// 得到新的图片
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			if (key == 1) {
				avatar1.setImageBitmap(resizedBitmap);
			} else {
				avatar2.setImageBitmap(resizedBitmap);
			}
		}
	}

	/**
	 * Pairs with onStart: the proximity listener is removed and the screen is turned off whenever
	 * the screen is no longer visible.
	 */
	@Override
	protected void onStop() {
		
		super.onStop();
		
		//关闭屏幕
		screenKeeper.lightOffScreen();
		// 取消监听距离传感器
        Interface.delProxSensorListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRunning = true;
		
		screenKeeper.lightAndUnlockScreen();

		// With appType 0, only the first line LED is shown.
		if (TcServiceCallback.appType == 0) {
			ledTwo.setVisibility(View.GONE);
			ledThree.setVisibility(View.GONE);
			ledFour.setVisibility(View.GONE);
		}
		// An empty optionReason on resume closes the screen; if the current state is 3, the call
		// not matching mCallerNumber is logged first, with the same choice as in onCallState.
		if (TcServiceCallback.getInstance().optionReason
				.equalsIgnoreCase("")) {
			if (TcServiceCallback.getInstance().mCurrentCallState == 3) {
				String num = number;
				String name = caller;
				Long id = firstId;
				if (number
						.equalsIgnoreCase(TcServiceCallback.getInstance().mCallerNumber)) {
					num = secondNumber;
					name = secondCaller;
					id = secondId;
				}
				CallLogDataSource.getInstance(CallWaiting_ringing.this).addCallLog(num,
						2, System.currentTimeMillis(),
						0, name, id, Utils.getAccountId());
			}
			CallWaiting_ringing.this.finish();
			Log.i("tst", "resume finish");
		} 
		// Applies the sensor's current reading at once instead of waiting for a callback.
		if (Interface.proxSensorNear) {
	    	onProximitySensorChanged(true);
	    } else {
	    	onProximitySensorChanged(false);
	    }
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // 监听距离传感器
        Interface.addProxSensorListener(this);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Unregistering here stops call-state callbacks as soon as any path closes the screen, before
	 * onDestroy runs.
	 */
	@Override
	public void finish() {
		super.finish();
		TcServiceCallback.delCallStateListener(CallWaiting_ringing.this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("incall",
				String.format("%tF", System.currentTimeMillis())
						+ String.format("%tT", System.currentTimeMillis())
						+ "CallWaiting_ringing onDestroy()");
		// A finishing instance clears isRunning; otherwise the listener is removed here, since
		// finish was not called.
		if (isFinishing()) {
			isRunning = false;
		} else {
			TcServiceCallback.delCallStateListener(CallWaiting_ringing.this);
		}
	}

	/**
	 * Exceptions thrown by the listener are caught, so onCallState still reaches its log and
	 * finish steps.
	 */
	public void hundUpStartRing(int type) {
		ObbefenLog.Log_e(getClass().toString(),
				"==========I knows one phone has unhook !");
		if (mOnRingStartListener != null) {
			try {
				mOnRingStartListener.onRingStart(type);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Back/home handling is delegated to PhoneUtils; keys it does not consume go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return PhoneUtils.onKeyBackGoHome(this, keyCode, event) ? true
				: super.onKeyDown(keyCode, event);

	}

	/**
	 * Binds the four line LEDs to pstn1 to pstn4 and passes mHandler, so line actions reach the
	 * what-3 case above; it also fills the led fields that onResume hides.
	 */
	@Override
	public LineStateHandler getLineStateHandler() {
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
        return lineHandler;
	}
	
	/**
	 * The view change for the near and far readings is left to PhoneUtils.
	 */
	@Override
	public void onProximitySensorChanged(boolean isNear) {
		PhoneUtils.onProxSensorChangeView(this, isNear);
		
	}
}
