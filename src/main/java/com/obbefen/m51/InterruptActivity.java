/*
 * Shows the screen for a second call that arrives while one call is already active, and lets the
 * user deal with it. onCreate reads both parties from the intent extras, shows the first party's
 * name, number and avatar and the waiting party's name and avatar, starts the call-waiting tone
 * and registers for call-state and door-open callbacks. The user can reject the waiting call, end
 * the current one, hold it and answer the waiting one, or open a door (asking for a password when
 * flagged). The reject and door paths, the first state-2 callback when no button was used, and
 * onResume when optionReason is empty each add a type-2 call log entry for the waiting party. Any
 * call-state callback closes the screen, and onDestroy stops the tone and removes the listeners.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentActivity;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.support.ToneRingManager;
import com.obbefen.m51.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Receives call-state changes, door-open results and proximity changes through the three listener
 * interfaces, and button clicks through View.OnClickListener.
 */
public class InterruptActivity extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener, View.OnClickListener,
		TcServiceCallback.IOpenDoorListener, Interface.IProxSensorListener {

	private static final String TAG = "InterruptActivity";

	/**
	 * Static, so it is shared by every instance; onResume sets it true and onDestroy clears it
	 * only when the activity is finishing.
	 */
	public static boolean isRunning = false;

	/**
	 * The first four fields start empty but onCreate replaces them with the intent extras, so they
	 * end up null if an extra is absent.
	 */
	private String caller = "";
	private String number = "";
	private String secondCaller = "";
	private String secondNumber = "";

	private TextView name;
	private TextView phoneNumber;
	private ImageView avatar;

	private String firstType = "";
	private String secondType = "";
	private RelativeLayout newCallComingLayout;
	private LinearLayout endCallLayout;
	private Button switchBtn;
	private Button end;
	private TextView curStatus;

	private TextView callWaitingName;
	private ImageView callWaitingAvatar;

	/**
	 * Contact ids used to open contact photos; -1 skips the photo lookup and shows the
	 * placeholder.
	 */
	private long firstId;
	private long secondId;

	private Handler mHandler;
	private LineStateHandler lineHandler;

	private AudioManager am;

	/**
	 * Set by every user action that handles the waiting call, so that a later state-2 callback
	 * does not log the same call again.
	 */
	private boolean buttonClicked = false;

	/**
	 * Makes sure the state-2 branch of onCallState logs and finishes at most once.
	 */
	private boolean connected = false;

	private Button ledOne;
	private Button ledTwo;
	private Button ledThree;
	private Button ledFour;

	private Button mOpenDoor;
	/**
	 * True after a door-open request; the next tap on the door button only resets it and sends
	 * nothing.
	 */
	private boolean isOpenDoor = false;

	/**
	 * -1 means the waiting call is not from a door phone; 0 and 1 pick the door image in setAvatar
	 * and index mODPPasswordFlag.
	 */
	private int mOdpId = -1;

	private Button rejectCallWaitingBtn;

	/**
	 * A value of '\1' makes the door button show the password dialog instead of opening straight
	 * away.
	 */
	private char mPassworFlag;

	/**
	 * Message codes for mHandler. onOpenDoorState here posts only
	 * MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG, and the handler only logs the door codes.
	 */
	public static final int MSG_OPEN_DOOR_STUTES_SUCCESS = 8;
	public static final int UPDATE_TIME = 9;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN = 21;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG = 22;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_OTHER = 23;

	private ToneRingManager mToneRingManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(
				"incall",
				String.format("%tF", System.currentTimeMillis())
						+ String.format("%tT", System.currentTimeMillis())
						+ "InterruptActivity ");
		setContentView(R.layout.act_interrupt);

		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addOpenDoorStatus(this);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// what 0 holds the current call and answers the waiting one. The handler is also passed to
		// LineStateHandler, so messages can arrive from there too.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 0:
					holdAndAnswerCall();
					break;
				case MSG_OPEN_DOOR_STUTES_SUCCESS:// success
					Log.i(TAG, "door is open !!");
					break;
				case MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN:// door has been opened
					Log.i(TAG, "door has been opened !!");
					break;
				case MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG:// wrong password
					Log.i(TAG, "the password is not right !!");
					break;
				case MSG_OPEN_DOOR_STUTES_FAIL_OTHER:// failed, other reason
					Log.i(TAG, "other reason !!");
					break;
				default:
					break;
				}
			}

		};

		// The tone plays for the whole life of this screen and is stopped in onDestroy.
		mToneRingManager = PhoneUtils.playCallWaitingTone();

		initLineHandler();

		name = (TextView) findViewById(R.id.name);
		phoneNumber = (TextView) findViewById(R.id.phone_number);
		avatar = (ImageView) findViewById(R.id.avatar);

		newCallComingLayout = (RelativeLayout) findViewById(R.id.interupt_call_layout1);
		endCallLayout = (LinearLayout) findViewById(R.id.reject_call_layout);
		endCallLayout.setOnClickListener(this);

		mOpenDoor = (Button) findViewById(R.id.interupt_opendoor1);
		switchBtn = (Button) findViewById(R.id.switch_call);
		switchBtn.setOnClickListener(this);
		end = (Button) findViewById(R.id.end_call);
		end.setOnClickListener(this);
		curStatus = (TextView) findViewById(R.id.current_status);

		callWaitingName = (TextView) findViewById(R.id.interupt_call_name);
		callWaitingAvatar = (ImageView) findViewById(R.id.interupt_call_avatar);

		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle = intent.getExtras();

		caller = bundle.getString("firstname");
		number = bundle.getString("firstnumber");
		firstId = bundle.getLong("firstavatar");
		name.setText(caller);

		secondCaller = bundle.getString("secondname");
		secondNumber = bundle.getString("secondnumber");
		secondId = bundle.getLong("secondavatar");
		// Defaults to -1 when the extra is missing. Only a door-phone call shows the door button
		// and reads its password flag.
		mOdpId = bundle.getInt("odpId", -1);
		if (mOdpId != -1) {
			mOpenDoor.setOnClickListener(this);
			mOpenDoor.setVisibility(View.VISIBLE);
			mPassworFlag = TcServiceCallback.getInstance().mODPPasswordFlag[mOdpId];
		}
		phoneNumber.setText(number);

		setAvatar(firstId, false);

		// A waiting party with an empty name is shown by number instead.
		if (secondCaller.equalsIgnoreCase("")) {
			callWaitingName.setText(secondNumber);
		} else {
			callWaitingName.setText(secondCaller);
		}
		// Passing true puts the photo in the waiting-call avatar. For a door-phone call both
		// setAvatar calls set the main avatar to the door image.
		setAvatar(secondId, true);

		rejectCallWaitingBtn = (Button) findViewById(R.id.interupt_endcall1);
		rejectCallWaitingBtn.setOnClickListener(this);

	}

	/**
	 * Starts true and is cleared after the first call, so repeated call-state callbacks reach the
	 * parent's doInterruptActivityActivity only once.
	 */
	private boolean isFinishOnce = true;

	@Override
	public void doInterruptActivityActivity() {
		if (isFinishOnce) {
			super.doInterruptActivityActivity();
			isFinishOnce = false;
		}
	}

	/**
	 * With a door-phone id, id and isCallWaiting are ignored and the door image for index 0 or 1
	 * goes into the main avatar; any other door-phone index leaves the avatar unchanged. Otherwise
	 * a null stream is passed to getBitmapForInput when id is -1.
	 */
	private void setAvatar(long id, boolean isCallWaiting) {
		InputStream input = null;
		if (mOdpId != -1) {
			if (mOdpId == 0) {
				avatar.setImageBitmap(ObbefenApp.sysResODP.getDisplayImage());
			} else if (mOdpId == 1) {
				avatar.setImageBitmap(ObbefenApp.sysResODP1.getDisplayImage());
			}
		} else {
			if (id != -1) {
				input = ContactsContract.Contacts
						.openContactPhotoInputStream(
								getContentResolver(),
								ContentUris.withAppendedId(
										ContactsContract.Contacts.CONTENT_URI,
										id));
			}
			Bitmap defualtBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_noavatar);
			Bitmap bitmap = PhoneUtils.getBitmapForInput(input);

			if (isCallWaiting) {
				if (bitmap != null) {
					System.out.println("InterruptActivity bitmap width ="
							+ bitmap.getWidth() + "height =" + bitmap.getHeight());
					// Scales the contact photo to the placeholder's size so the waiting-call slot
					// stays the same size. For example, a 96x96 photo and a 64x64 placeholder give
					// sx = sy = 64/96 ≈ 0.667, which yields a 64x64 bitmap.
					Matrix matrix = new Matrix();
					float sx = (float) defualtBitmap.getWidth()
							/ bitmap.getWidth();
					float sy = (float) defualtBitmap.getHeight()
							/ bitmap.getHeight();
					System.out.println("InterruptActivity sx =" + sx + "sy ="
							+ sy);
					matrix.postScale(sx, sy);
					Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					callWaitingAvatar.setImageBitmap(resizedBitmap);
				} else {
					callWaitingAvatar.setImageBitmap(defualtBitmap);
				}
			} else {
				if (bitmap != null) {
					avatar.setImageBitmap(bitmap);
				} else {
					avatar.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.ic_noavatar));
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Proximity events are received only between onStart and onStop. onResume replays the
		// current reading to cover changes missed while stopped.
		Interface.addProxSensorListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Interface.delProxSensorListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(
				"incall",
				String.format("%tF", System.currentTimeMillis())
						+ String.format("%tT", System.currentTimeMillis())
						+ "InterruptActivity onDestroy()");
		ObbefenLog.Log(this.getClass().toString(),
				"interruptActivity onDestroy() ");
		if (mToneRingManager != null) {
			mToneRingManager.stopTone();
		}
		// The door listener is removed and isRunning cleared only when finishing; the tone is
		// stopped and the call state listener removed on every destroy.
		TcServiceCallback.delCallStateListener(this);
		if (isFinishing()) {
			isRunning = false;
			TcServiceCallback.delOpenDoorStatus(this);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		if (TcServiceCallback.appType == 0) {
			ledTwo.setVisibility(View.GONE);
			ledThree.setVisibility(View.GONE);
			ledFour.setVisibility(View.GONE);
		}
		// An empty optionReason logs the waiting call and closes the screen. finish does not
		// return, so the proximity update below still runs.
		if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {
			CallLogDataSource.getInstance(InterruptActivity.this)
					.addCallLog(
							secondNumber,
							2,
							System.currentTimeMillis(),
							0,
							secondCaller,
							secondId,
							com.obbefen.ip3052.util.Utils.getAccountId());
			finish();
		}

		if (Interface.proxSensorNear) {
			onProximitySensorChanged(true);
		} else {
			onProximitySensorChanged(false);
		}

	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// State 2 logs the waiting call, once and only if no button handled it, and then finishes.
		// Every other state finishes without logging. The log write is posted with runOnUiThread,
		// so it can run after finish has been requested.
		switch (cs.state) {
		case 2:
			doInterruptActivityActivity();
			if (!connected) {
				connected = true;
				if (!buttonClicked) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							CallLogDataSource.getInstance(InterruptActivity.this)
									.addCallLog(
											secondNumber,
											2,
											System.currentTimeMillis(),
											0,
											secondCaller,
											secondId,
											com.obbefen.ip3052.util.Utils
													.getAccountId());
						}
					});

				}

				finish();
			}
			break;

		default:
			Log.d("tst", "InterruptActivity default:");
			doInterruptActivityActivity();
			finish();
			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys are checked first, then the back key, and only unhandled keys reach the
		// parent.
		if (PhoneUtils.onKeyVolumeAdjust(keyCode, am)) {
			return true;
		}

		if (PhoneUtils.onKeyBackGoHome(this, keyCode, event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds the four line buttons to the line names pstn1 to pstn4 and assigns the led fields that
	 * onResume uses. Each call creates a new LineStateHandler, which holds this activity through a
	 * WeakReference.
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

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Rejects the waiting call, logs it and closes this screen, leaving the first call as it
		// was.
		case R.id.reject_call_layout:
			buttonClicked = true;
			TcCallManager.GetInstance().rejectCall();
			CallLogDataSource.getInstance(InterruptActivity.this).addCallLog(
					secondNumber, 2, System.currentTimeMillis(), 0,
					secondCaller, secondId,
					com.obbefen.ip3052.util.Utils.getAccountId());
			finish();
			break;
		case R.id.interupt_endcall1:
			buttonClicked = true;
			// Same as rejecting, but first brings InCallActivity forward so the user returns to
			// the active call.
			Intent intent1 = new Intent(this, InCallActivity.class);
			startActivity(intent1);
			TcCallManager.GetInstance().rejectCall();
			CallLogDataSource.getInstance(InterruptActivity.this).addCallLog(
					secondNumber, 2, System.currentTimeMillis(), 0,
					secondCaller, secondId,
					com.obbefen.ip3052.util.Utils.getAccountId());
			finish();
			break;
		case R.id.switch_call:
			holdAndAnswerCall();
			break;
		case R.id.interupt_opendoor1:
			if (isOpenDoor) {
				isOpenDoor = false;
				break;
			}

			// The password flag decides between the dialog, which sends the typed text, and
			// opening at once with a null password. Both paths then reject the waiting call, log
			// it and finish.
			if (mPassworFlag == '\1') {
				ShowPasswardDialog();
			} else {
				TcCallManager.GetInstance().OpenDoor(secondNumber, null);
				buttonClicked = true;
				TcCallManager.GetInstance().rejectCall();
				CallLogDataSource.getInstance(InterruptActivity.this)
						.addCallLog(
								secondNumber,
								2,
								System.currentTimeMillis(),
								0,
								secondCaller,
								secondId,
								com.obbefen.ip3052.util.Utils.getAccountId());
				this.finish();
				isOpenDoor = true;
			}
			break;
		case R.id.end_call:
			// Ends the current call only. The screen stays until the resulting call-state callback
			// finishes it, and buttonClicked stops the state-2 branch from logging.
			buttonClicked = true;
			TcCallManager.GetInstance().endCall();
			break;
		default:
			break;
		}

	}

	/**
	 * Holds the current call and answers the waiting one.
	 */
	private void holdAndAnswerCall() {
		buttonClicked = true;
		// If an InCallActivity is registered in Settings, it gets the waiting party's details and
		// is brought forward. HoldAndAnswerCall is sent to the service either way.
		InCallActivity incall = Settings.getInstance().getInCallActivity();
		if (incall != null) {
			incall.answer2ndCall(secondCaller, secondNumber, secondId);
			Intent intent = new Intent(this, InCallActivity.class);
			startActivity(intent);
		}
		TcCallManager.GetInstance().HoldAndAnswerCall();

	}

	/**
	 * The negative button, labelled OK, does the door open with the typed text, which may be
	 * empty. The positive button, labelled cancel, just closes the dialog.
	 */
	private void ShowPasswardDialog() {
		final EditText edit = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.odp_password))
				.setIcon(android.R.drawable.ic_dialog_info).setView(edit)
				.setNegativeButton(getString(R.string.setting_factory_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								TcCallManager
										.GetInstance()
										.OpenDoor(secondNumber,
												edit.getText().toString());
								buttonClicked = true;
								TcCallManager.GetInstance().rejectCall();
								CallLogDataSource
										.getInstance(InterruptActivity.this)
										.addCallLog(
												secondNumber,
												2,
												System.currentTimeMillis(),
												0,
												secondCaller,
												secondId,
												com.obbefen.ip3052.util.Utils
														.getAccountId());
								InterruptActivity.this.finish();
								isOpenDoor = true;
							}
						})
				.setPositiveButton(getString(R.string.setting_factory_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	@Override
	public void onOpenDoorState(char[] oDPStatus, char[] failCode) {
		if (oDPStatus != null) {
			// Checks the first two fail codes, one for each door phone, whatever this screen's
			// mOdpId is. The local mOdpId hides the field inside the loop. Only a wrong password
			// ('\2') is posted to mHandler; '\1' and '\3' are only logged.
			for (int i = 0; i < 2; i++) {
				int mOdpId = i;
				if (failCode[mOdpId] == '\1') {// door has been opened
					Log.i("km", "door has been opened !!");
				} else if (failCode[mOdpId] == '\2') {// wrong password
					Log.i("km", "the password is not right !!");
					mHandler.sendEmptyMessage(MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG);
				} else if (failCode[mOdpId] == '\3') {// failed, other reason
					Log.i("km", "other reason !!!!");
				}
			}
		}

	}

	@Override
	public void onProximitySensorChanged(boolean near) {
		// The screen changes for near and far are made by PhoneUtils from the near flag.
		PhoneUtils.onProxSensorChangeView(this, near);
	}

}
