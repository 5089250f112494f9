/*
 * Drives the in-call screen for one or two simultaneous calls. Service callbacks from
 * TcServiceCallback are moved onto the UI thread in onCallState and posted to the handler by state
 * code. Each state then rewrites the buttons, the single-call panel or the two hold rows. Two
 * CallInfo records hold each call's name, number, picture and type, and reloadContactInfoCache
 * moves the surviving call into the first slot when one ends. User actions go to TcCallManager,
 * often after a delay, and the service's availability answers re-enable buttons through
 * onCallFunctionButtonStatus. Static flags carry transfer and second-call progress across the
 * screens launched from here, and finish writes the call-log entry.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbefen.config.ObbefenLog;
import com.obbefen.contact.ContactAPI;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.TcServiceCallback.CallState;
import com.obbefen.ip3052.framework.service.TcServiceCallback.ICallStateListener;
import com.obbefen.ip3052.framework.service.TcServiceCallback.INewCallStatusListener;
import com.obbefen.ip3052.framework.service.TcServiceCallback.IOnSpecialStatus;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.Interface.IProxSensorListener;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.PhoneUtils.PhoneType;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentActivity;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.widget.KeypadOnClickListener;
import com.obbefen.m51.widget.LineStateHandler;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Registered for call-state, special-status and new-call callbacks from onCreate until onDestroy,
 * and for proximity events only between onStart and onStop. Callbacks are funnelled through
 * runOnUiThread or a Handler before they touch any view.
 */
public class InCallActivity extends HomeToIntentActivity implements ICallStateListener, IOnSpecialStatus,
		INewCallStatusListener, IProxSensorListener {

	protected static final int MSG_TRANSFER_TOAST = 7;
	protected static final int MSG_DELAY_TIME_DISABLE_HOLD = 41;
	protected static final int MSG_DELAY_TIEM_ENABLE_HOLD = 31;
	/**
	 * The mHandler what-codes pair up. MSG_DELAY_TIME_DISABLE (4) only schedules
	 * MSG_DELAY_TIEM_ENABLE (3) 1000 ms later, and 3 re-enables both hold rows. A swap that sends
	 * 4 after 1500 ms therefore keeps the rows disabled for about 2500 ms in total.
	 */
	protected static final int MSG_DELAY_TIME_DISABLE = 4;
	protected static final int MSG_DELAY_TIEM_ENABLE = 3;
	/**
	 * What-codes for the page-call results that gainSpecialStatus posts to handler. The value 31
	 * is also used by MSG_DELAY_TIEM_ENABLE_HOLD, but that code is only sent to mHandler.
	 */
	public static final int IN_PROGRESS_MESSAGE = 31;
	public static final int UNVAILABLE_MESSAGE = 32;
	public static boolean startTransferDialogExist = false;
	/**
	 * Static flags shared with the screens this activity opens. startTransfer is set by the
	 * transfer button and cleared in onResume or a finishing onDestroy. startMake2ndCall and
	 * hasMake2ndCall are cleared on idle, on a fresh outgoing call, in onResume and when
	 * finishing. hasMake2ndCall suppresses the waiting-call screen in changeIncallToCallWatiing.
	 */
	public static boolean startTransfer = false;
	public static boolean startMake2ndCall = false;
	public static boolean hasMake2ndCall = false;
	/**
	 * Makes onResume schedule the call-waiting check only once, until a finishing onDestroy resets
	 * it.
	 */
	public static boolean isRunning = false;
	public static final int FORBIDDEN_MSG = 51;// 禁呼
	public static final int CALL_STATU_PAGE_IN_PROGRESS = 1;// call正在进行
	public static final int CALL_STATU__PAGE_UNVAILABLE = 2;// call不可用

	/**
	 * gainSpecialStatus reads these as (callType, callStatus) pairs. Type 3 with status 1 or 2
	 * gives the page messages, type 5 with status 1 gives the forbidden message, and type 6 with
	 * status 0 or 1 gives the transfer result.
	 */
	public static final int FORBIDDEN_CALL_STATU = 1;
	public static final int FORBIDDEN_CALL_TYPE = 5;
	public static final int CALL_TYPE_TRANSFER = 6;
	public static final int CALL_TYPE_PAGE = 3;
	/** 传送成功消息 */
	public static final int MSG_TRANSFER_SUCCESS = 61;
	public static final int MSG_TRANSFER_FAIL = 62;
	public static final int CALL_STATU_TRANSFER_SUCCESS = 0;
	public static final int CALL_STATU_TRANSFER_FAIL = 1;
	/**
	 * Launch extras. initFirstCall reads the callee, the number and the contact id, and throws
	 * unless one of EXTRA_LINE, EXTRA_OUTGOING or EXTRA_INCOMING is true.
	 */
	public static final String EXTRA_CALL_TYPE = "com.obbefen.com.Call_TYPE";
	public static final String EXTRA_CALL_NUMBER = "com.astrotek.com.sap.CALL_NUMBER";
	public static final String EXTRA_ANSWER_CALL = "com.astrotek.com.sap.ANSWER_CALL";
	public static final String EXTRA_AVATAR = "com.astrotek.com.sap.AVATAR";
	public static final String EXTRA_CALLEE = "com.astrotek.com.sap.CALLEE";
	public static final String EXTRA_INCOMING = "com.astrotek.com.sap.CALL_TYPE_INCOMING";
	public static final String EXTRA_LINE = "com.astrotek.com.sap.CALL_TYPE_LINE";
	public static final String EXTRA_MAKE_CALL = "com.astrotek.com.sap.MAKE_CALL";
	public static final String EXTRA_OUTGOING = "com.astrotek.com.sap.CALL_TYPE_OUTGOING";

	public static boolean lineKeyforVmPage = false;

	/**
	 * Negative what-codes for handler, which also receives raw call-state codes as what from
	 * onCallState, so these values cannot collide with a state.
	 */
	public final int CheckWhetherCallWaitingExist = -999;
	public final int CONF_BUSY = -998;

	private static final String TAG = "InCallActivity";
	private LineStateHandler lineHandler;
	/**
	 * Static and reassigned by every onCreate. The speaker button, Bluetooth SCO routing,
	 * proximity handling and finish all go through it.
	 */
	public static AudioManager audioManager;

	/**
	 * Holds the optionReason captured when a second call is answered and is cleared when that call
	 * ends. While it is empty, changeIncallToCallWatiing treats a non-empty optionalReason as a
	 * new waiting call.
	 */
	private String callWaitingInfo = "";
	/**
	 * Set when the waiting-call screen is launched. Handler state 3 then closes this screen and
	 * clears the flag.
	 */
	private boolean isCallWaiting = false;
	private Button keyboardBtn;
	private EditText mDtmfNumber;
	/**
	 * Per-call record for the two slots. callType 0 is outgoing and 1 is incoming or line-key. id
	 * -1 means no contact, which makes setAvatar use a default picture. phoneType -1 is an
	 * ordinary call, 0 is broadcast/page and 1 is voicemail.
	 */
	private static class CallInfo {
		private int callType;
		private long startTime = 0;
		private long holdStartTime = 0;
		private String name = "";
		private String number = "";
		private Bitmap bitmap = null;
		private long id = -1;
		private int phoneType = -1;
	}

	private CallInfo mFirstCallInfo;
	private CallInfo mSecondCallInfo;
	private LinearLayout mCallVoiceInfoLayout;
	private TextView mVoiceCurStatus;
	private TextView mVoiceName;
	private Button endBtn;
	private Button muteBtn;
	private Button speakerBtn;
	private Button mConfBtn;
	private Button holdBtn;
	private Button transferBtn;
	private Button newCallBtn;
	private TextView curStatus;
	private TextView name;
	private TextView phoneNumber;
	private ImageView avatar;
	
	
	private RelativeLayout callInfoLayout;
	private RelativeLayout callHoldInfoLayout1;
	private RelativeLayout callHoldInfoLayout2;
	private TextView holdStatus1;
	private TextView holdStatus2;
	private TextView holdName1;
	private TextView holdName2;
	private ImageView holdAvatar1;
	private ImageView holdAvatar2;
	private Handler handlerCallTimer;
	private Handler handlerCallTimer2;

	private Bundle extras;
	/**
	 * state is the latest call-state code from onCallState and preState the one before it.
	 * Comparing them decides whether button availability is reset.
	 */
	private int state,preState = -1;

	/**
	 * Last CallState delivered. A non-empty optionalReason means a second call is involved.
	 */
	private TcServiceCallback.CallState mCs;

	/**
	 * Scratch result of setAvatar, read back right after that call by initFirstCall and
	 * gainInfoFormNumber.
	 */
	private Bitmap bitmap;

	/**
	 * Elapsed seconds of the first and second call, advanced once per second by runCallTimer and
	 * runCallTimer2.
	 */
	private int timerCount = 0;
	private int timerCount2 = 0;
	/**
	 * Set when the UI is built. finish uses it as the call-log timestamp and to compute the
	 * duration.
	 */
	private long startTime;
	private boolean muted = false;
	/**
	 * Set by the hold button so the next hold state in two-call mode is not mistaken for the other
	 * party hanging up. It is cleared after such a state is handled.
	 */
	private boolean holdClicked = false;
	/**
	 * True while two calls are present, from answer2ndCall until a hold or connect state finds
	 * optionalReason empty. It switches the layout to the two hold rows and blocks the new-call
	 * button.
	 */
	private boolean canMakeConfCall = false;
	/**
	 * True from the conference button until CONFERENCE_TIME_OUT or a busy answer. It also stops
	 * onDestroy from ending the call.
	 */
	private boolean confCallPressed = false;
	/**
	 * Speaker preference kept across pauses. freshSpeakerBtn restores it if the route changed
	 * while another screen was in front.
	 */
	private boolean mflagOpenSpeak = false;
	private PhoneType mPhoneType;
	/**
	 * Which slot holds the active call: true for the first row, false for the second.
	 * highlightText and both timers follow it.
	 */
	private boolean isFirstCallConnected = true;
	private boolean mPageConvertSingle = false;
	/**
	 * Number of the page or broadcast call this screen started with. dealPaging uses it to detect
	 * that the page became an ordinary call.
	 */
	private String mBeforCall = "";
	/**
	 * Whether a local hold was last requested. Used to draw the hold button pressed in states 4
	 * and 5.
	 */
	private boolean hold = false;

	/**
	 * isEnableHold and isEnableNew track what the service last allowed. uiIsEnableHold and
	 * uiIsEnableNew track what the screen allows. Delayed re-enables only run while the ui flag is
	 * still true, so both must agree before a button becomes clickable.
	 */
	private boolean isEnableHold = true;
	private boolean isEnableNew = true;
	private boolean uiIsEnableNew = true;
	private boolean uiIsEnableHold = true;
	private KeypadOnClickListener mOnClickListener;
	/**
	 * Set when a fresh outgoing call enters the wait-answer state, so the connect state restarts
	 * the first timer from zero.
	 */
	private boolean fristCallIdle = false;
	/**
	 * True while a Bluetooth headset or A2DP device is known to be connected. It decides whether
	 * speaker toggling and onResume route audio back to SCO.
	 */
	private boolean mHasHandSet = false;

	protected static final int MSG_DELAY_SHOW_HIDE_NUMBER = 6;

	public static final int MSG_DELAY_SHOW_DIAL_NUMBER = 5;

	public static final int CONFERENCE_TIME_OUT = 1002;

	private IntentFilter mFilter;
	public static final int PROFILE_HEADSET = 0;
	public static final int PROFILE_A2DP = 1;

	/**
	 * Lights and unlocks the screen in onResume and turns it off in onDestroy.
	 */
	private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());

	/**
	 * Guards doInCallActivity so the base-class hook runs at most once per instance.
	 */
	private boolean finishOne = false;

	/**
	 * Set when the conference state arrives or the conference is entered. finish then skips its
	 * own log entry, and handler ignores further messages while confCallPressed is also true.
	 */
	private boolean confCallConnected = false;

	private boolean echoCancellationEnabled;

	public Button ledTwo;
	public Button ledThree;
	public Button ledFour;
	public Button ledOne;

	/**
	 * Sets the hold labels when two calls exist. The call whose number matches cs takes its label
	 * from cs.state: 6 shows remote hold, anything else shows local hold. The other call's label
	 * comes from the status in optionReason's first field. Only a match on the first call also
	 * updates the main status line.
	 */
	private void showRemoteHoldAndLocalHold(CallState cs, String optionReason) {
		Log.i("tst", "showRemoteHoldAndLocalHold()");
		Log.i("remoteHold", "showRemoteHoldAndLocalHold CallState =" + cs);
		Log.i("remoteHold", "showRemoteHoldAndLocalHold optionReason =" + optionReason);
		Log.i("remoteHold", "mFirstCallInfo.number =" + mFirstCallInfo.number);
		if (cs.number.equals(mFirstCallInfo.number)) {
			if (cs.state == 6) {
				Log.d("remoteHold", "call1 remoteHold");
				holdStatus1.setText(getString(R.string.hold_remote));
				curStatus.setText(getString(R.string.hold_remote));
			} else {
				Log.d("remoteHold", "call1 hold");
				holdStatus1.setText(getString(R.string.call_hold));
			}
			if (!TextUtils.isEmpty(optionReason)) {
				// Example: 'a=6;number=205' splits into 'a=6' and 'number=205'. The first field
				// then splits into 'a' and '6', giving status 6 and the remote-hold text.
				String[] parts = optionReason.split("\\;");
				String[] status = parts[0].split("\\=");
				int call2Status = Integer.valueOf(status[1]);
				if(call2Status == 6) {
					Log.d("remoteHold", "call2 remoteHold");
					holdStatus2.setText(getString(R.string.hold_remote));
				} else {
					Log.d("remoteHold", "call2 hold");
					holdStatus2.setText(getString(R.string.call_hold));
				}
			}
		} else {
			if (cs.state == 6) {
				Log.d("remoteHold", "call2 remoteHold");
				holdStatus2.setText(getString(R.string.hold_remote));
			} else {
				Log.d("remoteHold", "call2 hold");
				holdStatus2.setText(getString(R.string.call_hold));
			}
			if (!TextUtils.isEmpty(optionReason)) {
				String[] parts = optionReason.split("\\;");
				String[] status = parts[0].split("\\=");
				int call2Status = Integer.valueOf(status[1]);
				if(call2Status == 6) {
					Log.d("remoteHold", "call1 remoteHold");
					holdStatus1.setText(getString(R.string.hold_remote));
				} else {
					Log.d("remoteHold", "call1 hold");
					holdStatus1.setText(getString(R.string.call_hold));
				}
			}
		}

	}

	/**
	 * Registers the service listeners before building the UI and records whether a Bluetooth
	 * device is already connected. It then listens for connects and disconnects; both
	 * registrations are undone in onDestroy. The window flags let the call screen show over the
	 * keyguard and wake the display.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("tst", String.format("%tF", System.currentTimeMillis()) + String.format("%tT", System.currentTimeMillis())
				+ TAG);

		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addSpecialStatus(this);
		TcServiceCallback.addNewCallStatus(this);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (Utils.isConnectionBlueToothDevice()) {
        	mHasHandSet = true;
		}
        //监听蓝牙设备是否链接 
  		mFilter = new IntentFilter();
  		mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
  		mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
  		registerReceiver(mBluetoothReceiver, mFilter);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
		setContentView(R.layout.act_incall);
		initComponents();

		// Echo cancellation is enabled only when the device has a built-in canceller. A finishing
		// onDestroy disables it again.
		if (Utils.hasBuiltInEchoCanceller()) {
			echoCancellationEnabled = PhoneUtils.enableEchoCancellation(audioManager);
		}
	}

	/**
	 * Builds the screen from the launch extras and the service's current state, wires every button
	 * and starts the first call's timer. Without extras it finishes at once and leaves the
	 * remaining views unset.
	 */
	private void initComponents() {
		Log.i("tst", "initComponents()");
		Settings.getInstance().setInCallActivity(InCallActivity.this);
		mFirstCallInfo = new CallInfo();
		mSecondCallInfo = new CallInfo();
		// Starts from the service's current state, before any onCallState callback arrives.
		state = TcServiceCallback.getInstance().mCurrentCallState;
		extras = getIntent().getExtras();

		initLineHandler();
		// call voice info init
		mCallVoiceInfoLayout = (LinearLayout) findViewById(R.id.voice_call_info);
		mVoiceCurStatus = (TextView) findViewById(R.id.voice_phone_status);
		mVoiceName = (TextView) findViewById(R.id.voice_phone_name);
		mDtmfNumber = (EditText) findViewById(R.id.dtmf_number);
		
		// call info init 
		callInfoLayout = (RelativeLayout) findViewById(R.id.call_info);
		callHoldInfoLayout1 = (RelativeLayout) findViewById(R.id.hold_call_layout1);
		callHoldInfoLayout2 = (RelativeLayout) findViewById(R.id.hold_call_layout2);
		curStatus = (TextView) findViewById(R.id.current_status);
		name = (TextView) findViewById(R.id.name);
		phoneNumber = (TextView) findViewById(R.id.phone_number);
		avatar = (ImageView) findViewById(R.id.avatar);

		if (extras == null) {
			finish();
		} else {
			if (extras != null) {
				name.setText(extras.getString(EXTRA_CALLEE));
				phoneNumber.setText(extras.getString(EXTRA_CALL_NUMBER));
			}

			holdStatus1 = (TextView) findViewById(R.id.hold_call_status1);
			holdStatus2 = (TextView) findViewById(R.id.hold_call_status2);
			holdName1 = (TextView) findViewById(R.id.hold_call_name1);
			holdName2 = (TextView) findViewById(R.id.hold_call_name2);
			holdAvatar1 = (ImageView) findViewById(R.id.hold_call_avatar1);
			holdAvatar2 = (ImageView) findViewById(R.id.hold_call_avatar2);
			initFirstCall();

			// init menu button
			endBtn = (Button) findViewById(R.id.end);
			mConfBtn = (Button) findViewById(R.id.confrence_btn);
			System.out.println("mettings room ="+TcServiceCallback.getInstance().mMeetingroomNumber);
			// The conference button is hidden when appType is 0 or no meeting room is configured.
			if (TcServiceCallback.appType == 0 
					|| TcServiceCallback.getInstance().mMeetingroomNumber <= 0) {
				mConfBtn.setVisibility(View.GONE);
			}
			muteBtn = (Button) findViewById(R.id.mute);
			speakerBtn = (Button) findViewById(R.id.speaker);
			keyboardBtn = (Button) findViewById(R.id.keypad);
			holdBtn = (Button) findViewById(R.id.hold);
			transferBtn = (Button) findViewById(R.id.transfer);
			newCallBtn = (Button) findViewById(R.id.flash);
			// init button image
			setSpeaker();
			// 设置图片位置
			muteBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg1_normal), null, null);
			keyboardBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg3_normal), null, null);
			holdBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg4_normal), null, null);
			transferBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg5_normal), null, null);
			newCallBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg6_normal), null, null);

			endBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Only requests the hang-up. The screen closes when the idle state reaches
					// handler, unless the state is already 0.
					TcCallManager.GetInstance().endCall();
					if (state == 0) {
						finish();
					}
				}
			});

			muteBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Toggles the microphone mute in the media engine and mirrors it on the
					// button. dealWithButtonStatus and freshMute apply this flag again later.
					muted = !muted;
					MediaEngineCoreManager.getInstance().MuteMIC(muted ? 1 : 0);
					muteBtn.setBackgroundResource(muted ? R.drawable.incall_bg_pressed
							: R.drawable.incall_bg);
					// 设置图片位置
					muteBtn.setCompoundDrawables(null,
							getDrawableWithBounds(muted ? R.drawable.incall_bg1_pressed : R.drawable.incall_bg1_normal),
							null, null);
				}
			});

			speakerBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					System.out.println("onClick() speakerBtn() ");
					System.out.println("onClick() mHasHandSet = "+mHasHandSet);
					// With a headset connected, turning the speaker on first switches SCO off, and
					// turning it off routes audio back to SCO. Without a headset only the
					// speakerphone is toggled. The resulting route is saved in mflagOpenSpeak.
					if (mHasHandSet) {
						if (!audioManager.isSpeakerphoneOn()) {
							System.out.println("onClick() close!");
							audioManager.setBluetoothScoOn(false);
							audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
						}else {
							audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
								System.out.println("onClick() open!");
								openBlueTooth();
						}
					}else {
						audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
					}
					if (audioManager.isSpeakerphoneOn()) {
						mflagOpenSpeak = true ;
					}else {
						mflagOpenSpeak = false ;
					}
					speakerBtn.setBackgroundResource(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed : R.drawable.incall_bg);
					// 设置图片位置
					speakerBtn
							.setCompoundDrawables(
									null,
									getDrawableWithBounds(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed : R.drawable.incall_bg2_normal),
									null, null);
				}
			});

			keyboardBtn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// Opens the separate in-call keypad screen.
					Intent intent = new Intent();
					intent.setClass(InCallActivity.this, Incall_keypads.class);
					startActivity(intent);
				}
			});

			holdBtn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					// Ignored unless the service allows hold. The button is disabled at once and
					// the request is sent 500 ms later. Resume versus hold is fixed at click time:
					// a click in state 2 calls holdCall and sets hold and holdClicked, while a
					// click in state 4 calls resumeCall. The button is re-enabled by holdCall or
					// by the service's availability callback.
					if (isEnableHold) {
						holdBtn.setEnabled(false);// when onCallFunctionButtonStatus hold success holdBtn setEnabled(true)
						isEnableHold = false;
						final boolean resume = state == 4 || state == 5;
						holdBtn.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Drops the request if the screen started finishing during the
								// delay.
								if (isFinishing()) {
									return;
								}
								if (resume) {
									TcCallManager.GetInstance().resumeCall();
									hold = false;
								} else {
									Log.e("hold", "holdBtn(onclick) {isEnableHold }" + isEnableHold);
									hold = true;
									holdClicked = true;
									TcCallManager.GetInstance().holdCall();
								}
								Log.i("tst", "setOnClickListener hold =" + hold);
							}
						}, 500);
					}				
				}
			});

			transferBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// Holds the current call, sets startTransfer and opens the contacts tab to
					// pick a transfer target. On return, onResume clears the flag and resumes the
					// call if it is still held.
					TcCallManager.GetInstance().holdCall();
					startTransfer = true;
					Intent intent = new Intent();
					intent.setClass(InCallActivity.this, MainActivity.class);
					intent.putExtra("com.astrotek.com.sap.EXTRA_LAUNCH_TAB", ContactsActivity.class.getSimpleName());
					intent.setAction("com.obbefen.m51.action.incall");
					startActivity(intent);
					//保持后弹出toast提示正在转拨
					mHandler.sendEmptyMessage(MSG_TRANSFER_TOAST);
				}
			});

			newCallBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					System.out.println("isEnableNew"+isEnableNew);
					// Acts only while the service allows a new call and fewer than two calls
					// exist. The current call is held and the dialer tab opens with
					// startMake2ndCall set.
					if (isEnableNew && !canMakeConfCall) {
						TcCallManager.GetInstance().holdCall();
						startMake2ndCall = true;
						Intent intent = new Intent();
						intent.putExtra("com.astrotek.com.sap.EXTRA_LAUNCH_TAB", DialerActivity.class.getSimpleName());
						intent.setAction("com.obbefen.m51.action.incall");
						intent.setClass(InCallActivity.this, MainActivity.class);
						startActivity(intent);
					}
				}
			});

			callHoldInfoLayout1.setOnClickListener(new RelativeLayout.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// On appType 0 in remote hold, every row action is refused with a message.
					if (is3051AndRemoteHold()) {
						ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject.getInstance();
						mErrorCodeSubject.setMessage(getString(R.string.fock_call_remotehold));
						mErrorCodeSubject.setMessageType(0);
						mErrorCodeSubject.notifyObservers();
					} else {
						Log.i("tst", "callHoldInfoLayout1(onclick) {isEnableHold }" + isEnableHold);
						if (isEnableHold) {
							// With two calls, a click on the already active first row resumes it
							// if held. Otherwise the calls are swapped and resumeCall follows 1500
							// ms later through runDelayResume. With one call, the row resumes the
							// held call unless the state is 6.
							if (canMakeConfCall) {
								if (isFirstCallConnected) {
									if (state == 4 || state == 5) {
										TcCallManager.GetInstance().resumeCall();
									}
								} else {
									System.out.println("callHoldInfoLayout1");
									// Both rows stay disabled until message 4, sent when the resume
									// is due, re-enables them 1000 ms later.
									callHoldInfoLayout1.setEnabled(false);
									callHoldInfoLayout2.setEnabled(false);
									System.out.println("two item disable");
									mHandler.sendEmptyMessageDelayed(4, 1500);
									isFirstCallConnected = true;
									TcCallManager.GetInstance().switchCall();
									mHandler.postDelayed(runDelayResume, 1500);
								}
								highlightText();
							} else if (state != 6) {
								TcCallManager.GetInstance().resumeCall();
							}
						}
					}

				}
			});
			callHoldInfoLayout2.setOnClickListener(new RelativeLayout.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					if (is3051AndRemoteHold()) {
						ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject.getInstance();
						mErrorCodeSubject.setMessage(getString(R.string.fock_call_remotehold));
						mErrorCodeSubject.setMessageType(0);
						mErrorCodeSubject.notifyObservers();
					} else {
						Log.i("tst", "callHoldInfoLayout2(onclick) {isEnableHold }" + isEnableHold);
						if (isEnableHold) {
							// Mirrors the first row. Selecting the second row while the first is
							// active swaps the calls and resumes 1500 ms later. If the second row
							// is already active, a held call is resumed.
							if(isFirstCallConnected) {
								System.out.println("callHoldInfoLayout2");
								callHoldInfoLayout1.setEnabled(false);
								callHoldInfoLayout2.setEnabled(false);
								System.out.println("two item disable");	
								mHandler.sendEmptyMessageDelayed(4, 1500);
								isFirstCallConnected = false;
								TcCallManager.GetInstance().switchCall();
								mHandler.postDelayed(runDelayResume, 1500);
										
							} else {
								if (state == 4 || state == 5) {
									TcCallManager.GetInstance().resumeCall();
								}
							}
							highlightText();
						}
					}
				}
			});

			mConfBtn.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					// The conference is refused when the other call's status in optionReason is 4
					// or 6. Otherwise the request is sent and the end button disabled.
					// CONFERENCE_TIME_OUT re-enables it and clears confCallPressed after 2000 ms,
					// while gainSpecialStatus may report busy or success before then.
					String optionReason = TcServiceCallback.getInstance().optionReason;
					if (!TextUtils.isEmpty(optionReason)) {
						String[] parts = optionReason.split("\\;");
						String[] status = parts[0].split("\\=");
						int call2Status = Integer.valueOf(status[1]);
						if(call2Status == 4 || call2Status == 6) {
							ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject.getInstance();
							mErrorCodeSubject.setMessage(getString(R.string.conf_forbid));
							mErrorCodeSubject.setMessageType(0);
							mErrorCodeSubject.notifyObservers();
							return;
						}
					}
						Log.i("conf", "--->local hold-->wait answer --> connect");
						confCallPressed = true;
						Log.i("conf", "--->jni---threeWayConferenceCalll()");
						TcCallManager.GetInstance().ThreeWayConferenceCalll();
						Log.i("conf", "--->endBtn.setEnabled(false)--->sendEmptyMessageDelayed(CONFERENCE_TIME_OUT)");
						endBtn.setEnabled(false);
						handler.sendEmptyMessageDelayed(CONFERENCE_TIME_OUT, 2000);
				}
			});

			// The first timer starts here. The connect state restarts it only after a wait-answer
			// reset.
			startTime = System.currentTimeMillis();
			handlerCallTimer = new Handler();
			handlerCallTimer.post(runCallTimer);
			
			// mPhoneType was set by setAvatar inside initFirstCall, so this check depends on that
			// call running first. For a page or broadcast call the starting number is kept for
			// dealPaging.
			if (mPhoneType == PhoneType.BroadCall || mPhoneType == PhoneType.BroadGroup) {
				mBeforCall = TcServiceCallback.getInstance().mCallerNumber; //pagecall
			}
			showVmUI();

			refreshConnectedNumber();

		}
	}
	/**
	 * Acts only in the connected state. A voicemail call swaps the call panel for the voice layout
	 * and turns on the DTMF keypad. A page or broadcast call only restricts the menu buttons.
	 */
	private void showVmUI() {
		if (state == 2) {
			if (mPhoneType == PhoneType.VoiceMailCall) {
				mCallVoiceInfoLayout.setVisibility(View.VISIBLE);
				callInfoLayout.setVisibility(View.GONE);
				updateCallMenuView(0);// 0是vm 1是page
				updateDTMF();
			} else if (mPhoneType == PhoneType.BroadCall || mPhoneType == PhoneType.BroadGroup) {
				updateCallMenuView(1);
			}
		}
	}
	
	/** 
	 * @desc 打开蓝牙 SCO 音频
	 */
	private void openBlueTooth() {
		// Audio is rerouted only when SCO is off. Each caller first checks that the speakerphone
		// is off or switches it off.
		if (!audioManager.isBluetoothScoOn()) {
		    // The call stream is muted while SCO starts and unmuted once audio is routed to it;
		    // skipped when SCO is already on.
		    audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
		    audioManager.startBluetoothSco();
		    audioManager.setBluetoothScoOn(true);
		    audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
		}
	}
	/**
	 * @desc appType == 0 && remoteHold 时
	 * @return true 不可执行任何操作 false可执行所有操作
	 */
	public boolean is3051AndRemoteHold(){
		// Returns true when appType is 0 and the last call state is 6. In that case row clicks and
		// line-key swaps show a refusal message instead of acting.
		if (TcServiceCallback.appType == 0 && mCs.state == 6) {
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Fills the first CallInfo from the launch extras. setAvatar both shows the picture and leaves
	 * it in bitmap, which is copied here.
	 */
	private void initFirstCall() {
		Log.i("tst", "initFirstCall()");
		// phoneType is derived from the number already placed in the view: 0 for broadcast or
		// group broadcast, 1 for voicemail, and otherwise left at -1.
		PhoneType type = PhoneUtils.getPhoneType(phoneNumber.getText().toString());
		if (PhoneType.BroadCall == type || PhoneType.BroadGroup == type) {
			mFirstCallInfo.phoneType = 0;
		} else if (PhoneType.VoiceMailCall == type) {
			mFirstCallInfo.phoneType = 1;
		}
		long id = extras.getLong(EXTRA_AVATAR);
		setAvatar(id, false, phoneNumber.getText().toString());
		mFirstCallInfo.bitmap = bitmap;
		mFirstCallInfo.name = extras.getString(EXTRA_CALLEE);
		mFirstCallInfo.number = extras.getString(EXTRA_CALL_NUMBER);
		mFirstCallInfo.id = id;

		// store call type
		if (getIntent().getExtras().getBoolean(EXTRA_LINE)) {
			mFirstCallInfo.callType = 1;
		} else if (getIntent().getExtras().getBoolean(EXTRA_OUTGOING)) {
			mFirstCallInfo.callType = 0;
		} else if (getIntent().getExtras().getBoolean(EXTRA_INCOMING)) {
			mFirstCallInfo.callType = 1;
		} else {
			throw new IllegalArgumentException();
		}

	}
	/** 
	 * @desc 根据接受过来的类型 启动对应的activity 
	 */
	public void checkEntryType() {
		// Runs from handler message CheckWhetherCallWaitingExist one second after the first
		// resume. It opens InterruptActivity with both calls' details when the activity was
		// started for a ringing waiting call and the service reports a second call.
		Log.i("tst", "checkEntryType()");
		// Appending "" turns a missing extra into the text "null", so only an explicit "1"
		// matches.
		String key =  extras.getString("CallWaiting_ringing")+"";
		Log.i("tst", "---->InCallActivity: key=" + key + " reason="+TcServiceCallback.getInstance().optionReason);
		if ((key).equalsIgnoreCase("1")) {
			if (!TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {
				Intent intent= new Intent(InCallActivity.this,InterruptActivity.class);
				Log.i("tst", "line InCallActivity");
				intent.putExtra("firstnumber", mFirstCallInfo.number);
				intent.putExtra("firstname", mFirstCallInfo.name);
				intent.putExtra("firstavatar", mFirstCallInfo.id);
				intent.putExtra("firsttype", mFirstCallInfo.callType);

				String[] parts = TcServiceCallback.getInstance().optionReason.split("\\;");
				// The second field of optionReason has the form number=..., and an empty value
				// leaves numberStr empty. Example: 'a=0;number=205' gives '205'.
				String[] number = parts[1].split("\\=");// number=...
				String numberStr = "";
				if (number.length>1) {
					numberStr = number[1];
				}
				String[] secondCallInfo = Utils.getContactInfo(numberStr, this);
				intent.putExtra("secondnumber", numberStr);
				intent.putExtra("secondname", secondCallInfo[0]);
				
				//展示通讯录头像
				intent.putExtra("secondavatar", Long.parseLong(secondCallInfo[1]));
				startActivity(intent);
			}
		}		 
	}
	
	/**
	 * Binds the twelve keypad keys to the DTMF field. The listener is given mHandler, whose
	 * MSG_DELAY_SHOW_DIAL_NUMBER case shows the DTMF field for 3000 ms.
	 */
	private void updateDTMF() {
		Log.i("tst", "updateDTMF()");
		mOnClickListener = new KeypadOnClickListener(this, mDtmfNumber, true, mHandler);
		mOnClickListener.addView(findViewById(R.id.keypad_0), "0");
		mOnClickListener.addView(findViewById(R.id.keypad_1), "1");
		mOnClickListener.addView(findViewById(R.id.keypad_2), "2");
		mOnClickListener.addView(findViewById(R.id.keypad_3), "3");
		mOnClickListener.addView(findViewById(R.id.keypad_4), "4");
		mOnClickListener.addView(findViewById(R.id.keypad_5), "5");
		mOnClickListener.addView(findViewById(R.id.keypad_6), "6");
		mOnClickListener.addView(findViewById(R.id.keypad_7), "7");
		mOnClickListener.addView(findViewById(R.id.keypad_8), "8");
		mOnClickListener.addView(findViewById(R.id.keypad_9), "9");
		mOnClickListener.addView(findViewById(R.id.keypad_sharp), "#");
		mOnClickListener.addView(findViewById(R.id.keypad_star), "*");
		if (mOnClickListener != null) {
			mOnClickListener.startDialerSession();
		}
	}
	/**
	 * Applies only while no second call is reported. Hold, new call and transfer are disabled, and
	 * the keypad too for type 0, so a page call keeps its keypad.
	 */
	private void updateCallMenuView(int type) {
		Log.i("tst", "updateCallMenuView()");
		if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
			if (type == 0) {
				PhoneUtils.enableBtn(keyboardBtn, R.drawable.incall_bg_disabled,
						getDrawableWithBounds(R.drawable.incall_bg3_disable), false);
			}
			PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled,
					getDrawableWithBounds(R.drawable.incall_bg4_disable), false);
			uiIsEnableHold = false;
			PhoneUtils.enableBtn(newCallBtn, R.drawable.incall_bg_disabled,
					getDrawableWithBounds(R.drawable.incall_bg6_disable), false);
			uiIsEnableNew = false;
		
			PhoneUtils.enableBtn(transferBtn, R.drawable.incall_bg_disabled,
					getDrawableWithBounds(R.drawable.incall_bg5_disable), false);
		}
	}

	/**
	 * Syncs mflagOpenSpeak and the speaker artwork with the actual speakerphone state without
	 * changing the route.
	 */
	private void setSpeaker() {
		Log.i("tst", "setSpeaker()");
		if (audioManager.isSpeakerphoneOn()) {
			mflagOpenSpeak = true;
		} else {
			mflagOpenSpeak = false;
		}
		Log.i("km", "setSpeaker() isSpeakerphoneOn()" + audioManager.isSpeakerphoneOn());
		// 设置图片位置
		speakerBtn.setBackgroundResource(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
				: R.drawable.incall_bg);
		speakerBtn.setCompoundDrawables(null,
				getDrawableWithBounds(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
						: R.drawable.incall_bg2_normal), null, null);
	}
	/**
	 * Lays out hold states 4, 5 and 6. With two calls both rows stay visible. With one call, state
	 * 6 keeps the single panel and end button, while a local hold shows only the first row. In
	 * state 6, hold is false and appType 0 disables hold and new call; otherwise an allowed hold
	 * button is drawn pressed.
	 */
	private void holdCall() {
		Log.i("tst", "holdCall() canMakeConfCall =" + canMakeConfCall);

		if (canMakeConfCall) {
			callHoldInfoLayout1.setVisibility(View.VISIBLE);
			callHoldInfoLayout2.setVisibility(View.VISIBLE);

			callInfoLayout.setVisibility(View.GONE);
			endBtn.setVisibility(View.INVISIBLE);
			mConfBtn.setVisibility(View.INVISIBLE);
			// 控制按键的可点击性
			if (state == 6) {
				endBtn.setVisibility(View.VISIBLE);
				hold = false;
				if (TcServiceCallback.appType == 0) {
					Log.e("tst", "two call IP3051在remotehold hold new call按钮不可用");
					onCallUIFunctionButtonStatus(1, 1, false);
					onCallUIFunctionButtonStatus(2, 1, false);
				} else {
					Log.e("tst", "false保持不成功的状态" + isEnableHold);
					if (isEnableHold) {
						PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg,
								getDrawableWithBounds(R.drawable.incall_bg4_normal), true);
					}
				}
				
			} else {// state remote_hold_local_hold local_hold
				Log.e("tst", "false保持不成功的状态" + isEnableHold);
				hold = true;
				if (isEnableHold) {
					holdBtn.setBackgroundResource(R.drawable.incall_bg_pressed);
					holdBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg4_pressed), null, null);
				}
				endBtn.setVisibility(View.GONE);
			}
		} else {
			if (state == 6) {
				callHoldInfoLayout1.setVisibility(View.GONE);
				callHoldInfoLayout2.setVisibility(View.GONE);
				mConfBtn.setVisibility(View.GONE);
				endBtn.setVisibility(View.VISIBLE);
				callInfoLayout.setVisibility(View.VISIBLE);
				hold = false;
				if (TcServiceCallback.appType == 0) {
					Log.e("tst", "one call IP3051在remotehold hold new call按钮不可用");
					onCallUIFunctionButtonStatus(1, 1, false);
					onCallUIFunctionButtonStatus(2, 1, false);
				} else {
					Log.e("tst", "false保持不成功的状态" + isEnableHold);
					if (isEnableHold) {
						PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg,
								getDrawableWithBounds(R.drawable.incall_bg4_normal), true);
					}
				}
			} else {
				Log.e("tst", "false保持不成功的状态" + isEnableHold);
				hold = true;
				if (isEnableHold) {
					holdBtn.setBackgroundResource(R.drawable.incall_bg_pressed);
					holdBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg4_pressed), null, null);
				}
				callHoldInfoLayout1.setVisibility(View.VISIBLE);
				callHoldInfoLayout2.setVisibility(View.GONE);
				mConfBtn.setVisibility(View.GONE);
				callInfoLayout.setVisibility(View.GONE);
				endBtn.setVisibility(View.INVISIBLE);
				callHoldInfoLayout1.setEnabled(true);
			}

		}
		holdBtn.setText(R.string.hold);
		updateHoldUiInfo();
		highlightText();
		// The hold button disabled by a hold click is enabled again once a hold state has been
		// laid out.
		holdBtn.setEnabled(true);
	}

	/*
	 * if another call was held, when first call hangup, use second call to replace holdName1
	 */
	private void updateHoldUiInfo() {
		// Each row label falls back to the number when the name is empty or equals the
		// unknown-contact placeholder text.
		Log.i("tst", "updateHoldUiInfo()");
		
		if (!mFirstCallInfo.name.equalsIgnoreCase("")
				&& !mFirstCallInfo.name.equalsIgnoreCase("未知聯絡人")) {
			holdName1.setText(mFirstCallInfo.name);
		} else {
			holdName1.setText(mFirstCallInfo.number);
		}
		if (!mSecondCallInfo.name.equalsIgnoreCase("")
				&& !mSecondCallInfo.name.equalsIgnoreCase("未知聯絡人")) {
			holdName2.setText(mSecondCallInfo.name);
		} else {
			holdName2.setText(mSecondCallInfo.number);
		}
		// 多方通话->返回通话界面时，使用主叫替代Hold/HoldName项
		refresConferenceToOneCall();
	}
	/** 
	 * @desc 多方通话->返回通话界面时，使用主叫替代主叫项 
	 */
	private void refresConferenceToOneCall() {
		// After returning from a conference (previous state 7) with no second call, the first slot
		// is reloaded from the connected caller's contact data.
		if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason) && preState == 7) { //第一项holdName 显示 保存的名字或者是电话号码 而不是“未知联系人”
			String connectedNumber = TcServiceCallback.getInstance().mCallerNumber;
			String[] info = Utils.getContactInfo(connectedNumber, this);
			mFirstCallInfo.name = info[0];
			mFirstCallInfo.number = connectedNumber;
			mFirstCallInfo.id = Long.parseLong(info[1]);
			if (!mFirstCallInfo.name.equalsIgnoreCase("")
					&& !mFirstCallInfo.name.equalsIgnoreCase("未知聯絡人")) {
				holdName1.setText(mFirstCallInfo.name);
			} else {
				holdName1.setText(mFirstCallInfo.number);
			}
		}
	}
	/**
	 * Lays out the connected state: two rows when two calls exist, otherwise the single panel with
	 * the first call's picture. Hold and mute are redrawn from the current flags, because earlier
	 * hold states may have left them pressed. Names, highlight and speaker are then refreshed.
	 */
	private void resumeCall() {
		Log.i("tst", "resumeCall()");
		if (canMakeConfCall) {
			callHoldInfoLayout1.setVisibility(View.VISIBLE);
			callHoldInfoLayout2.setVisibility(View.VISIBLE);
			callInfoLayout.setVisibility(View.GONE);
			if(TcServiceCallback.appType == 1){
				PhoneType mPhoneType2 = PhoneUtils.getPhoneType(mSecondCallInfo.number);
				ObbefenLog.Log(getClass().toString(), "inCallActivity resumeCall() mPhoneType2 =" + mPhoneType2);
			}
		} else {
			callHoldInfoLayout1.setVisibility(View.GONE);
			callHoldInfoLayout2.setVisibility(View.GONE);
			mConfBtn.setVisibility(View.GONE);
			callInfoLayout.setVisibility(View.VISIBLE);
			avatar.setImageBitmap(mFirstCallInfo.bitmap);
		}
		endBtn.setVisibility(View.VISIBLE);
		// when state change not clear
		holdBtn.setBackgroundResource(R.drawable.incall_bg);
		holdBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg4_normal), null, null);
		holdBtn.setText(R.string.hold);
		
		muteBtn.setBackgroundResource(muted ? R.drawable.incall_bg_pressed
				:R.drawable.incall_bg);
		muteBtn.setCompoundDrawables(null,
				getDrawableWithBounds(muted ? R.drawable.incall_bg1_pressed : R.drawable.incall_bg1_normal),
				null, null);
		refreshConnectedNumber();
		highlightText();
		setSpeaker();
	}
	/**
	 * Re-reads the connected caller from the service and updates names, numbers, pictures and
	 * CallInfo slots. With no optionReason there is one call. With two, the connected caller fills
	 * whichever slot is active and the other comes from optionReason's number field. Any failure,
	 * such as a missing field or a non-numeric id, ends the refresh silently.
	 */
	public void refreshConnectedNumber() {
		Log.i("tst", "refreshConnectedNumber()");

		try {
			if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {

				String connectedNumber = TcServiceCallback.getInstance().mCallerNumber;				
				//避免%23号显示的处理
				if (!TextUtils.isEmpty(connectedNumber)) {
					// '%23' is the URL-encoded '#', so '*72%23' is shown as '*72#'.
					connectedNumber=connectedNumber.replaceAll("%23", "#");	
				}
				String[] info = Utils.getContactInfo(connectedNumber, this);

				// For page or voicemail calls, an empty contact name keeps the current label.
				// Ordinary calls take the looked-up name even when it is empty.
				if (mFirstCallInfo.phoneType != -1) { // BroadCall or VoiceMail
					if (!TextUtils.isEmpty(info[0])) {
						name.setText(info[0]);
					}
				} else {
					name.setText(info[0]);
				}
				phoneNumber.setText(connectedNumber);
				Log.i("tst", "xxxxxrefreshConnectedNumber() connectedNumber" + connectedNumber);
				setAvatar(Long.parseLong(info[1]), false, connectedNumber);

				if (info[0].equalsIgnoreCase("")) {
					holdName1.setText(connectedNumber);
				} else {
					holdName1.setText(info[0]);
				}

				// The first slot's name is overwritten only when the number type is InVail. Other
				// types keep the name set earlier.
				if (mPhoneType == PhoneType.InVail) { // when obutel call,don't
														// change the name
					mFirstCallInfo.name = info[0];
				}
				mFirstCallInfo.number = connectedNumber;
				mFirstCallInfo.id = Long.parseLong(info[1]);
			} else {
				
				// First row active: the connected caller fills the main panel, row 1 and the first
				// slot. The number from optionReason fills row 2 and the second slot.
				if(isFirstCallConnected){
					String connectedNumber = TcServiceCallback.getInstance().mCallerNumber;
					String[] info = Utils.getContactInfo(connectedNumber, this);
					
					name.setText(info[0]);
					phoneNumber.setText(connectedNumber);
					setAvatar(Long.parseLong(info[1]), false, connectedNumber);
					if (info[0].equalsIgnoreCase("")) {
						holdName1.setText(connectedNumber);
					} else {
						holdName1.setText(info[0]);
					}

					mFirstCallInfo.name = info[0];
					mFirstCallInfo.number = connectedNumber;
					mFirstCallInfo.id = Long.parseLong(info[1]);
					
					// two item messages
					String[] parts = TcServiceCallback.getInstance().optionReason.split("\\;");
					String[] number = parts[1].split("\\=");// number=...
					String numberStr = "";
					if (number.length>1) {
						numberStr = number[1];
					}
					String[] info2 = Utils.getContactInfo(numberStr, this);
					setAvatar(Long.parseLong(info2[1]), true, numberStr);
					if (info2[0].equalsIgnoreCase("")) {
						holdName2.setText(numberStr);
					} else {
						holdName2.setText(info2[0]);
					}

					mSecondCallInfo.id = Long.parseLong(info2[1]);
					mSecondCallInfo.name = info2[0];
					mSecondCallInfo.number = numberStr;
				}else {
					String connectedNumber = TcServiceCallback.getInstance().mCallerNumber;
					String[] info = Utils.getContactInfo(connectedNumber, this);
					setAvatar(Long.parseLong(info[1]), true, connectedNumber);
					if (info[0].equalsIgnoreCase("")) {
						holdName2.setText(connectedNumber);
					} else {
						holdName2.setText(info[0]);
					}
					mSecondCallInfo.id = Long.parseLong(info[1]);
					mSecondCallInfo.name = info[0];
					mSecondCallInfo.number = connectedNumber;
					
					// two item messages 
					String[] parts = TcServiceCallback.getInstance().optionReason.split("\\;");
					String[] number = parts[1].split("\\=");// number=...
					String numberStr = "";
					if (number.length>1) {
						numberStr = number[1];
					}
					String[] info2 = Utils.getContactInfo(numberStr, this);
					
					name.setText(info2[0]);
					phoneNumber.setText(numberStr);
					setAvatar(Long.parseLong(info2[1]), false, numberStr);
					if (info2[0].equalsIgnoreCase("")) {
						holdName1.setText(numberStr);
					} else {
						holdName1.setText(info2[0]);
					}
					mFirstCallInfo.name = info2[0];
					mFirstCallInfo.number = numberStr;
					mFirstCallInfo.id = Long.parseLong(info2[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The active slot's row is drawn white and the other is dimmed to rgb(100, 99, 67).
	 */
	public void highlightText() {
		if (isFirstCallConnected) {
			holdName1.setTextColor(0xffffffff);
			holdStatus1.setTextColor(0xffffffff);

			holdName2.setTextColor(Color.rgb(100, 99, 67));
			holdStatus2.setTextColor(Color.rgb(100, 99, 67));
		} else {
			holdName2.setTextColor(0xffffffff);
			holdStatus2.setTextColor(0xffffffff);

			holdName1.setTextColor(Color.rgb(100, 99, 67));
			holdStatus1.setTextColor(Color.rgb(100, 99, 67));
		}

	}

	/**
	 * Loads the contact photo for id. When id is -1 or no photo exists, it picks a default by
	 * number type, stores mPhoneType, and sets the first slot's phoneType to 0 or 1 even for a
	 * second call. The picture goes to the main avatar and to the chosen row and slot, and it
	 * stays in bitmap.
	 */
	private void setAvatar(long id, boolean isSecondCall, String phoneNumber) {
		InputStream input = null;
		Resources resources = getResources();
		if (id != -1) {
			input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id));
		}

		if (input == null) {
			if (input == null) {
				mPhoneType = PhoneUtils.getPhoneType(phoneNumber);
				if (mPhoneType == PhoneType.BroadCall || mPhoneType == PhoneType.BroadGroup) {
					bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_broadcast);
					mFirstCallInfo.phoneType = 0;
				} else if (mPhoneType == PhoneType.VoiceMailCall) {
					bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_tab_message_box);
					mFirstCallInfo.phoneType = 1;
				} else {
					bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_noavatar);
				}
			}
			avatar.setImageBitmap(bitmap);
			
			if (isSecondCall) {
				holdAvatar2.setImageBitmap(bitmap);
				mSecondCallInfo.bitmap = bitmap;
			} else {
				holdAvatar1.setImageBitmap(bitmap);
				mFirstCallInfo.bitmap = bitmap;
			}

		} else {
			bitmap = PhoneUtils.getBitmapForInput(input);

			avatar.setImageBitmap(bitmap);

			if (isSecondCall) {
				holdAvatar2.setImageBitmap(bitmap);
				mSecondCallInfo.bitmap = bitmap;
			} else {
				holdAvatar1.setImageBitmap(bitmap);
				mFirstCallInfo.bitmap = bitmap;
			}
		}

	}

	/**
	 * setCompoundDrawables draws nothing unless the drawable has bounds, so each drawable is sized
	 * to its intrinsic width and height first.
	 */
	private Drawable getDrawableWithBounds(int id) {
		Drawable d = getResources().getDrawable(id);
		d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
		return d;
	}

	/**
	 * Rebuilds the first slot when a page call has turned into an ordinary call. The name comes
	 * from the contact lookup and the picture from the launch extra's contact id. phoneType is
	 * reset to -1 so later refreshes treat it as an ordinary call.
	 */
	protected void gainInfoFormNumber(String phoneNumStr) {
		Log.i("tst", "gainInfoFormNumber()");
		String number = phoneNumStr;
		ContactAPI.getInstance().getSipContacts();
		long id = extras.getLong(EXTRA_AVATAR);
		String[] info = Utils.getContactInfo(number, this);
		String callee = getString(R.string.unknown);
		callee = info[0];
		name.setText(callee);
		phoneNumber.setText(number);
		setAvatar(id, false, number);
		if (null != bitmap) {
			mFirstCallInfo.bitmap = bitmap;
		}
		mFirstCallInfo.name = callee;
		mFirstCallInfo.number = number;
		mFirstCallInfo.phoneType = -1;
	}

	/**
	 * Receives raw call-state codes from onCallState and special what-codes from gainSpecialStatus
	 * and onResume. All of them are skipped once a conference has been both requested and
	 * connected.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!confCallPressed || !confCallConnected) {
				ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject.getInstance();
				switch (msg.what) {
				case CheckWhetherCallWaitingExist:
					checkEntryType();
					break;
				case CONF_BUSY:
					mErrorCodeSubject.setMessage(getString(R.string.conf_busy));
					mErrorCodeSubject.setMessageType(0);
					mErrorCodeSubject.notifyObservers();
					break;
				// Idle: stops listening, stops both timers, runs the one-time base hook and
				// finishes, which also writes the call log.
				case 0:// TC_VISUAL_STATE_IDLE
					startMake2ndCall = false;
					hasMake2ndCall = false;
					Log.i("incall", "TC_VISUAL_STATE_IDLE hasMake2ndCall"+hasMake2ndCall);
					Log.i("incall", "TC_VISUAL_STATE_IDLE startMake2ndCall"+startMake2ndCall); 
					ObbefenLog.Log_e(getClass().toString(), "inCallActivity TC_VISUAL_STATE_IDLE");
					try {
						TcServiceCallback.delCallStateListener(InCallActivity.this);
						handlerCallTimer.removeCallbacks(runCallTimer);
						removeTimer2();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					doInCallActivity();
					finish();
					break;
				case 1:// TC_VISUAL_STATE_WAIT_ANSWER
					// An empty optionalReason here means a fresh outgoing call after the previous
					// one ended. Second-call flags are cleared and the timer stops until the
					// connect state restarts it.
					if(TextUtils.isEmpty(mCs.optionalReason) ){
						// 当通话结束,而新的每通电话拨出，为避免与上一通对话数据重复，统一清空
						startMake2ndCall = false;
						hasMake2ndCall = false;
						Log.i("incall", "TC_VISUAL_STATE_WAIT_ANSWER hasMake2ndCall"+hasMake2ndCall);
						Log.i("incall", "TC_VISUAL_STATE_WAIT_ANSWER startMake2ndCall"+startMake2ndCall);
						fristCallIdle  = true;
						handlerCallTimer.removeCallbacks(runCallTimer);
					}
					
					break;
				case 2:{// TC_VISUAL_STATE_CONNECT
					Log.e("tst", "##########TC_VISUAL_STATE_CONNECT(3)##########");
					hold = false;
					// Counting restarts at zero only after the wait-answer reset above.
					if(fristCallIdle) {
						timerCount = 0;
						handlerCallTimer.post(runCallTimer);
						fristCallIdle = false;
					}
					TcServiceCallback mObbefenCallManager = TcServiceCallback.getInstance();
					try{
						if (confCallPressed == false) {// 如果是正在呼叫会议控制接口，不刷新UI
							String start = mObbefenCallManager.mStartMettingroom;
							String end = mObbefenCallManager.mEndMettingroom;
							// A connected number inside the meeting-room range opens the
							// conference screen and skips the rest; for example, range 800 to 899
							// with caller 850. A non-numeric number throws and falls through to
							// the normal path.
							int number = Integer.valueOf(mObbefenCallManager.mCallerNumber);
							if (number >= Integer.valueOf(start)
									&& number <= Integer.valueOf(end)) {
								refreshConfenceCallUI(); // 号码在会议室范围内时进入会议界面
								break;
							}
						}
					}catch(Exception e) {
					}
					
					// Order matters. dealPaging may rewrite the first slot and
					// dealWithRemoteHoldCallEnded may leave two-call mode before the buttons are
					// chosen. Transfer and new call stay off while two calls exist.
					dealPaging();
					dealWithRemoteHoldCallEnded();
					if (canMakeConfCall) {
						dealWithButtonStatus(true, muted, true, false, false, true);
					} else {
						Log.i("km", "muted =" + muted);
						dealWithButtonStatus(true, muted, true, true, true, true);
					}
					resumeCall();
					recoverStatus();
					if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
						mPhoneType = PhoneUtils.getPhoneType(TcServiceCallback
								.getInstance().mCallerNumber);
						if (mPhoneType == PhoneType.VoiceMailCall) {
							showVmUI();
						} else if (mPhoneType == PhoneType.BroadCall
								|| mPhoneType == PhoneType.BroadGroup) {
							updateCallMenuView(1);
						}
					}
				}
					
					break;
				// Acts only after changeIncallToCallWatiing has launched the waiting screen. This
				// screen then closes and stops its timers and listener.
				case 3:
					if (isCallWaiting) {
						doInCallActivity();
						finish();
						isCallWaiting = false;
						try {
							TcServiceCallback.delCallStateListener(InCallActivity.this);
							handlerCallTimer.removeCallbacks(runCallTimer);
							removeTimer2();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case 4:
				case 5:
				case 6: {
					Log.e("tst", "##########TC_VISUAL_STATE_LOCAL_HOLD(3)#########");
					// remotehold电话处理
					dealWithRemoteHoldCallEnded();
					showRemoteHoldAndLocalHold(mCs, TcServiceCallback.getInstance().optionReason);

					// In two-call mode, an empty optionalReason when the user did not press hold
					// means one party hung up. The ended call is logged and the screen drops to
					// one call with new call enabled. Otherwise all function buttons are disabled
					// while the operation runs.
					if (canMakeConfCall) {
						
						if (!holdClicked) {
							if (mCs.optionalReason.equalsIgnoreCase("")) {// 通话中的一方挂断
								canMakeConfCall = false;
								reloadContactInfoCache();
								Log.i("km", "speakerBtn disable one ");
								dealWithButtonStatus(false, muted, false, false, true, false);
							} else {// 在操作中
								Log.i("km", "speakerBtn disable two");
								dealWithButtonStatus(false, muted, false, false, false, false);
								
							}
	
						} else {
							Log.i("tst", "speakerBtn three");
							dealWithButtonStatus(false, muted, false, false, false, false);
						}
						holdClicked = false;
					} else {
						Log.i("km", "speakerBtn four");
						// With one call, a hold state disables every function button except new
						// call.
						dealWithButtonStatus(false, muted, false, false, true, false);
					}
					
					holdCall();

				}
					break;
				// Only marks the conference. Together with confCallPressed this makes handler
				// ignore later messages.
				case 7:// TC_VISUAL_STATE_CONFERENCE
					confCallConnected = true;
					break;
				case MSG_TRANSFER_SUCCESS:
					mErrorCodeSubject.setMessage(getString(R.string.transfer_completed));
					mErrorCodeSubject.setMessageType(0);
					mErrorCodeSubject.notifyObservers();
					break;
				case MSG_TRANSFER_FAIL:
					mErrorCodeSubject.setMessage(getString(R.string.no_action));
					mErrorCodeSubject.setMessageType(0);
					mErrorCodeSubject.notifyObservers();
					break;
				case IN_PROGRESS_MESSAGE:
					Log.d("km", "IN_PROGRESS_MESSAGE");
					mErrorCodeSubject.setMessage(getString(R.string.paging_in_progress));
					mErrorCodeSubject.setMessageType(0);
					mErrorCodeSubject.notifyObservers();
					break;

				case UNVAILABLE_MESSAGE:
					mErrorCodeSubject.setMessage(getString(R.string.paging_unvailable));
					mErrorCodeSubject.setMessageType(0);
					mErrorCodeSubject.notifyObservers();
					break;
				case FORBIDDEN_MSG:
					mErrorCodeSubject.setMessage(getString(R.string.error_code_403));
					mErrorCodeSubject.setMessageType(0);
					mErrorCodeSubject.notifyObservers();
					break;
				// Timeout for the conference request: clears the pending flag and re-enables the
				// end button.
				case CONFERENCE_TIME_OUT:// 1002
					Log.i("conf", "confCallPressed = false ,endBtn.setEnabled(true)");
					confCallPressed = false;
					endBtn.setEnabled(true);
					break;
				}
			}
			
		}
	};

	/**
	 * On a state change, hold is re-enabled with isCover true, and new call too when no second
	 * call exists; both appType branches do the same. isPageOrVmEnableHold then overrides hold and
	 * the conference button for page or voicemail numbers.
	 */
	protected void recoverStatus() {
		Log.i("tst", "recoverStatus()");
		Log.i("tst", "recoverStatus preState =" + preState);
		Log.i("tst", "recoverStatus state ="+ state);
		// detacall,one line
		if (TcServiceCallback.appType == 0) {
			if (preState != state) {
				if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
					onCallUIFunctionButtonStatus(1, 0, true);
				} else {
					Log.d("tst", "else if");
					onCallUIFunctionButtonStatus(1, 0, true);
					onCallUIFunctionButtonStatus(2, 0, true);
				}
			}
		} else {
			if (preState != state) {
				if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
					onCallUIFunctionButtonStatus(1, 0, true);
				} else {
					onCallUIFunctionButtonStatus(1, 0, true);
					onCallUIFunctionButtonStatus(2, 0, true);
				}
			}
		}
		isPageOrVmEnableHold();
	}
	/**
	 * desc: page/voicemail 号码时禁用保持按钮并隐藏会议按钮
	 */
	private void isPageOrVmEnableHold() {
		// Uses the call state kept in Settings. Hold is disabled and the conference hidden for the
		// literals allpage, voicemail or vm, or for a number in the configured voicemail or page
		// range or equal to the page number. Otherwise, with two calls, the conference shows only
		// for appType 1 with meeting rooms and different numbers.
		Log.i("tst", "isPageOrVmEnableHold()");
		CallState cs = Settings.getInstance().getCallState2();
		if (cs == null) {
			return;
		}
		if (cs.number != null && (cs.number.equals("allpage") || "voicemail".equals(cs.number.toLowerCase()) || "vm".equals(cs.number.toLowerCase()))) {
			PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled,
					getDrawableWithBounds(R.drawable.incall_bg4_disable), false);
			mConfBtn.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(cs.optionalReason)) {
				if (PhoneUtils.isSameCallId(mFirstCallInfo.number, mSecondCallInfo.number)) {
					mConfBtn.setVisibility(View.GONE);
				}else if (TcServiceCallback.appType == 1 && TcServiceCallback.getInstance().mMeetingroomNumber > 0) {
					mConfBtn.setVisibility(View.VISIBLE);
				}
			}
			Settings.getInstance();
			String startNumber = Settings.getStringValue("vmStartNumber");
			Settings.getInstance();
			String endNumber = Settings.getStringValue("vmEndNumber");
			Settings.getInstance();
			String pageNumber = Settings.getStringValue("page_number");
			Settings.getInstance();
			String pageNumberEnd = Settings.getStringValue("page_number_end");
			Settings.getInstance();
			String pagess = Settings.getStringValue("page");

			try {
				// A non-numeric number throws here and the range checks are skipped.
				int number = Integer.valueOf(cs.number);

				int start = 0;
				int end = 0;
				int page = 0;
				int pageEnd = 0;
				int pages = 0;

				if (!TextUtils.isEmpty(startNumber)) {
					start = Integer.valueOf(startNumber);
					end = Integer.valueOf(endNumber);
				}

				if (!TextUtils.isEmpty(pageNumber)) {
					page = Integer.valueOf(pageNumber);
					pageEnd = Integer.valueOf(pageNumberEnd);
					pages = Integer.valueOf(pagess);
				}
				Log.i("tst","getPhoneType number =" + number + ",start =" + start
						+ ",end = " + end + ",pagestart =" + page
						+ ",pageEnd=" + pageNumberEnd + ",pages =" + pages);

				// Example: vmStartNumber 8000, vmEndNumber 8099 and number 8050 disable hold and
				// hide the conference button.
				if ((number >= start && number <= end) || (number >= page && number <= pageEnd) || number == pages) {
					PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled,
							getDrawableWithBounds(R.drawable.incall_bg4_disable), false);
					mConfBtn.setVisibility(View.GONE);
				}else if (!TextUtils.isEmpty(cs.optionalReason)) {
					String optionReason = TcServiceCallback.getInstance().optionReason;
					String[] parts = optionReason.split("\\;");
					String[] status = parts[0].split("\\=");
					int call2Status = Integer.valueOf(status[1]);
					if (PhoneUtils.isSameCallId(mFirstCallInfo.number, mSecondCallInfo.number)) {
						mConfBtn.setVisibility(View.GONE);
					}else if (TcServiceCallback.appType == 1 && TcServiceCallback.getInstance().mMeetingroomNumber > 0) {
						mConfBtn.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {}
			
		}

	}

	/**
	 * Detects that a page call has become an ordinary call. If the starting number was allpage or
	 * in the page range and the caller now differs, the first slot is rebuilt and hold re-enabled.
	 * Example: start 300 in range 300 to 310 with caller now 205 refills the slot for 205, and
	 * mBeforCall becomes 205 so the next connect changes nothing.
	 */
	protected void dealPaging() {
		Log.i("tst", "dealPaging()");
		Settings.getInstance();
		String pageNumberEnd = Settings.getStringValue("page_number_end");
		Settings.getInstance();
		String pageNumber = Settings.getStringValue("page_number");

		int page = 0;
		int pageEnd = 0;
		if (!TextUtils.isEmpty(pageNumber) && !TextUtils.isEmpty(pageNumberEnd)) {
			pageEnd = Integer.valueOf(pageNumberEnd);
			page = Integer.valueOf(pageNumber);
		}

		int number = 0;
		
		try {
			// A non-numeric starting number leaves number at 0.
			number = Integer.valueOf(mBeforCall);	
		}catch (Exception e) {
		}

		if (("allpage".equals(mBeforCall) ) || number >= page && number <= pageEnd) {
			Log.i("tst", "dealPaging mBeforCall ="+mBeforCall);
			Log.i("tst", "dealPaging TcServiceCallback.mCallerNumber =" + TcServiceCallback.getInstance().mCallerNumber);	
			if (!mBeforCall.equals(TcServiceCallback.getInstance().mCallerNumber)) {
				mPageConvertSingle = true;
			}else {
				mPageConvertSingle = false;
			}
		} 
		Log.i("tst", "dealPaging mPageConvertSingle =" + mPageConvertSingle);

		if (mPageConvertSingle == true) {
			Log.i("tst", "mPageConvert success" + TcServiceCallback.getInstance().mCallerNumber);
			mPhoneType = PhoneUtils.getPhoneType(TcServiceCallback.getInstance().mCallerNumber);
			if (!(mPhoneType == PhoneType.BroadCall || mPhoneType == PhoneType.BroadGroup)) {
				if ("allpage".equals(TcServiceCallback.getInstance().mCallerNumber)) {
					return;
				}
				gainInfoFormNumber(TcServiceCallback.getInstance().mCallerNumber);
				uiIsEnableHold = true;
				isEnableHold = true;
				holdBtn.setEnabled(true);
			}
			mPageConvertSingle = false;
			mBeforCall = TcServiceCallback.getInstance().mCallerNumber;

		}

	}

	/**
	 * The first argument enables mute, and mute selects its artwork. The remaining flags enable
	 * keypad, transfer, new call and speaker. uiIsEnableNew always takes newcall, but the new-call
	 * button is redrawn only while the service allows it. A disabled speaker keeps its audio route
	 * and only shows disabled artwork.
	 */
	public void dealWithButtonStatus(boolean disable, boolean mute, boolean keyboard, boolean transfer, boolean newcall, boolean speaker) {
		Log.i("tst", "dealWithButtonStatus()");
		// In the connected state the media engine's mute is applied again from the field, not from
		// the mute argument.
		if (TcServiceCallback.getInstance().mCurrentCallState == 2) {
			MediaEngineCoreManager.getInstance().MuteMIC(muted ? 1 : 0);
		}
		
		muteBtn.setEnabled(disable);
		keyboardBtn.setEnabled(keyboard);
		transferBtn.setEnabled(transfer);
		speakerBtn.setEnabled(speaker);
		uiIsEnableNew = newcall;
		Log.i("km", "dealWithButtonStatus speakerBtn.setEnabled = " + speaker);
		// 设置图片位置
		muteBtn.setBackgroundResource(disable ? (muted ? R.drawable.incall_bg_pressed : R.drawable.incall_bg)
				: R.drawable.incall_bg_disabled);
		if (disable) {
			muteBtn.setCompoundDrawables(null, getDrawableWithBounds(muted ? R.drawable.incall_bg1_pressed
					: R.drawable.incall_bg1_normal), null, null);
		} else {
			muteBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg1_disable), null, null);
		}

		keyboardBtn.setBackgroundResource(keyboard ? R.drawable.incall_bg : R.drawable.incall_bg_disabled);
		keyboardBtn.setCompoundDrawables(null,
				getDrawableWithBounds(keyboard ? R.drawable.incall_bg3_normal : R.drawable.incall_bg3_disable), null, null);
		transferBtn.setBackgroundResource(transfer ? R.drawable.incall_bg : R.drawable.incall_bg_disabled);
		transferBtn
				.setCompoundDrawables(null,
						getDrawableWithBounds(transfer ? R.drawable.incall_bg5_normal : R.drawable.incall_bg5_disable), null,
						null);

		Log.d("km", "dealWithButtonStatus uiIsEnableNew 2222 false" + uiIsEnableNew);
		// 新功能键，底层不主动发送消息
		Log.e("tst", "保留底层状态 isEnableNew = " + isEnableNew);
		if (isEnableNew) {
			newCallBtn.setBackgroundResource(newcall ? R.drawable.incall_bg : R.drawable.incall_bg_disabled);
			newCallBtn.setCompoundDrawables(null,
					getDrawableWithBounds(newcall ? R.drawable.incall_bg6_normal : R.drawable.incall_bg6_disable), null, null);
			Log.e("km", "newCallBtn newcall" + newcall);
			newCallBtn.setEnabled(newcall);
		}
		// 加入底层控制speaker参数
		if (speaker) {
			setSpeaker();
		} else {
			Log.i("km", "speakerBtn disable");
			speakerBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
			speakerBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg2_disable), null, null);
		}
	}

	/**
	 * In two-call mode, an empty or null optionalReason means the other call ended. Two-call mode
	 * ends, callWaitingInfo is cleared so a later waiting call is detected again, and
	 * reloadContactInfoCache moves the survivor.
	 */
	public void dealWithRemoteHoldCallEnded() {
		Log.i("tst", "----> dealWithRemoteHoldCallEnded");
		if (canMakeConfCall) {
			String optionalReason = mCs.optionalReason;
			if (!"".equalsIgnoreCase(optionalReason) && optionalReason != null) {
				Log.i("tst", "----> canMakeConfCall  false");
			} else {
				canMakeConfCall = false;

				callWaitingInfo = "";
				Log.i("tst", "----> dealWithRemoteHoldCallEnded: reason is null");
				reloadContactInfoCache();
				
			}
		}
	}
	/** 
	 * @desc 一路通话结束后写入另一路的通话记录，并把仍连接的一路作为第一路
	 */
	public void reloadContactInfoCache() {
		// Finds the surviving call by matching the connected number against both slots. It writes
		// a zero-duration log entry for the other call, except a pstn1 second call. If the second
		// call survived, it moves into the first slot. The first row then becomes active and the
		// second timer stops; with no match nothing is logged or moved.
		Log.i("tst", "reloadContactInfoCache()");
		String tel1 = mFirstCallInfo.number;
		String tel2 = mSecondCallInfo.number;
		String conNumber = TcServiceCallback.getInstance().mCallerNumber;

		Log.i("tst", "----> reloadContactInfoCache");

		if (tel1.equalsIgnoreCase(conNumber)) {
			Log.i("tst", "store call log 3");
			if (mSecondCallInfo.number.equalsIgnoreCase("pstn1")) {
				Log.i(TAG, "pstnx, don't store call log");
			} else {
				CallLogDataSource.getInstance(InCallActivity.this).addCallLog(mSecondCallInfo.number, mSecondCallInfo.callType, System.currentTimeMillis(), 0,
						mSecondCallInfo.name, mSecondCallInfo.id, Utils.getAccountId());
			}
		} else if (tel2.equalsIgnoreCase(conNumber)) {
			Log.i("tst", "store call log 4");
			CallLogDataSource.getInstance(InCallActivity.this).addCallLog(mFirstCallInfo.number, mFirstCallInfo.callType, System.currentTimeMillis(), 0,
					mFirstCallInfo.name, mFirstCallInfo.id, Utils.getAccountId());

			SecondCallChangeToFrist();
		}
		isFirstCallConnected = true;
		removeTimer2();

	}

	private void SecondCallChangeToFrist() {
		Log.i("tst", "SecondCallChangeToFrist()");

		mFirstCallInfo.name = mSecondCallInfo.name;
		mFirstCallInfo.number = mSecondCallInfo.number;
		mFirstCallInfo.bitmap = mSecondCallInfo.bitmap;
		mFirstCallInfo.callType = mSecondCallInfo.callType;
		mFirstCallInfo.phoneType = mSecondCallInfo.phoneType;

		holdName1.setText(mFirstCallInfo.name);
		holdAvatar1.setImageBitmap(mFirstCallInfo.bitmap);
		name.setText(mFirstCallInfo.name);
		phoneNumber.setText(mFirstCallInfo.number);
		avatar.setImageBitmap(mFirstCallInfo.bitmap);
		Log.i("tst", "SecondCallChangeToFrist()");
		Log.i("tst", "timerCount = " + timerCount);
		Log.i("tst", "timerCount2 = " + timerCount2);
		// The first timer continues from the second call's elapsed seconds, so the surviving call
		// keeps its running time.
		timerCount = timerCount2;
	}

	/** 
	 * @desc 接听第二路通话：填写第二路信息并启动第二路计时
	 */
	public void answer2ndCall(String newName, String newNumber, long id) {
		// Enters two-call mode with the new call active in row 2 and marked incoming (type 1). It
		// starts the call's own timer at zero and records optionReason, so the waiting-call screen
		// is not launched again for this call.
		Log.i("tst", "answer2ndCall()");
		canMakeConfCall = true;
		Log.i("tst", "answer2ndCall() canMakeConfCall =" + canMakeConfCall);

		isFirstCallConnected = false;

		setAvatar(id, true, "");

		mSecondCallInfo.name = newName;
		mSecondCallInfo.number = newNumber;
		mSecondCallInfo.callType = 1;
		PhoneType type = PhoneUtils.getPhoneType(newNumber);
		if (PhoneType.BroadCall == type || PhoneType.BroadGroup == type) {
			mSecondCallInfo.phoneType = 0;
		} else if (PhoneType.VoiceMailCall == type) {
			mSecondCallInfo.phoneType = 1;
		}

		holdAvatar1.setImageBitmap(mFirstCallInfo.bitmap);
		holdAvatar2.setImageBitmap(mSecondCallInfo.bitmap);
		if (mFirstCallInfo.name.equalsIgnoreCase("")) {
			holdName1.setText(mFirstCallInfo.number);
		} else {
			holdName1.setText(mFirstCallInfo.name);
		}
		if (mSecondCallInfo.name.equalsIgnoreCase("")) {
			holdName2.setText(mSecondCallInfo.number);
		} else {
			holdName2.setText(mSecondCallInfo.name);
		}
		holdStatus1.setText(getString(R.string.call_hold));
		timerCount2 = 0;
		handlerCallTimer2 = new Handler();
		handlerCallTimer2.post(runCallTimer2);
		callWaitingInfo = TcServiceCallback.getInstance().optionReason;
	}

	/**
	 * Like answer2ndCall but for a call the user placed, so callType becomes 0. Hold, both rows
	 * and the conference are disabled if either call is page or voicemail or both numbers are the
	 * same call. The InVail check on the new number then re-enables or disables them again, and
	 * the conference also needs meeting rooms.
	 */
	public void secondCallConnected(String newName, String newPhone, long id) {
		Log.i("tst", "secondCallConnected()");
		Log.d("incall", "firstCallInfo [,name =" + mFirstCallInfo.name+",number="+mFirstCallInfo.number);
		answer2ndCall(newName, newPhone, id);
		
		mSecondCallInfo.callType = 0;
		
		if (canMakeConfCall) {
			dealWithButtonStatus(true, muted, true, false, false, true);
		} else {
			dealWithButtonStatus(true, muted, true, true, true, true);
		}

		resumeCall();
		
		// 任一路为 page/voicemail（phoneType 0/1）或两路为同一号码时，会议按钮与保持按钮不可用
		PhoneType mPhoneType1 = PhoneUtils.getPhoneType(newPhone);
		ObbefenLog.Log(getClass().toString(), "inCallActivity mPhoneType1 ="+mPhoneType1);
		if(mFirstCallInfo.phoneType==0 || mFirstCallInfo.phoneType==1
				||mSecondCallInfo.phoneType==0 ||mSecondCallInfo.phoneType==1 || PhoneUtils.isSameCallId(mFirstCallInfo.number, mSecondCallInfo.number)) {
			mConfBtn.setVisibility(View.GONE);
			callHoldInfoLayout1.setEnabled(false);
			callHoldInfoLayout2.setEnabled(false);
			Log.d("km", "secondCallConnected uiIsEnableHold 22222 false");
			controlHoldBtn();
		}
		
		if (mPhoneType1 == PhoneType.InVail) {
			holdBtn.setEnabled(true);
			holdBtn.setBackgroundResource(R.drawable.incall_bg);
			holdBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg4_normal), null, null);
			callHoldInfoLayout1.setEnabled(true);
			callHoldInfoLayout2.setEnabled(true);
			if (TcServiceCallback.getInstance().mMeetingroomNumber >0) {
				mConfBtn.setVisibility(View.VISIBLE);
			}
		} else {
			if (mPhoneType1 == PhoneType.BroadCall) {
				mBeforCall = "allpage";
			}
			mConfBtn.setVisibility(View.GONE);
			callHoldInfoLayout1.setEnabled(false);
			callHoldInfoLayout2.setEnabled(false);
			Log.d("km", "secondCallConnected uiIsEnableHold 3333 false");
			controlHoldBtn();

		}

	}

	/**
	 * Disables hold and its UI flag, so any pending delayed re-enable does nothing.
	 */
	private void controlHoldBtn() {
		holdBtn.setEnabled(false);
		holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		holdBtn.setCompoundDrawables(null,
				getDrawableWithBounds(R.drawable.incall_bg4_disable), null, null);
		uiIsEnableHold = false;
	}
	public void refreshConfenceCallUI() {
		Log.i("tst", "refreshConfenceCallUI()");
		Intent intent = new Intent(this, ConferenceActivity.class);
		startActivity(intent);
	}

	/**
	 * Logs both calls with zero duration and marks the conference connected so finish does not log
	 * again. It then closes this screen and opens the conference screen.
	 */
	private void confIntentAndInsertCalllog() {	
		Log.i("conf", "confIntentAndInsertCalllog() enter conference !");
		confCallConnected = true;
		CallLogDataSource.getInstance(InCallActivity.this).addCallLog(mFirstCallInfo.number, mFirstCallInfo.callType,
				System.currentTimeMillis(), 0, mFirstCallInfo.name, mFirstCallInfo.id, Utils.getAccountId());
		CallLogDataSource.getInstance(InCallActivity.this).addCallLog(mSecondCallInfo.number, mSecondCallInfo.callType,
				System.currentTimeMillis(), 0, mSecondCallInfo.name, mSecondCallInfo.id, Utils.getAccountId());
		Log.i("tst", "store call log 2");
		Intent intent = new Intent();
		doInCallActivity();
		finish();
		intent.setClass(this, ConferenceActivity.class);
		startActivity(intent);
	}

	/**
	 * handlerCallTimer2 exists only after a second call was answered, and the catch covers the
	 * case where it was never created.
	 */
	public void removeTimer2() {
		Log.i("tst", "removeTimer2()");
		try {
			handlerCallTimer2.removeCallbacks(runCallTimer2);
		} catch (Exception e) {
		}
	}

	/**
	 * Ticks every 1000 ms. timerCount keeps growing during hold states 4, 5 and 6; only the labels
	 * stop. A 20-second hold that starts at 40 therefore resumes showing 60.
	 */
	private Runnable runCallTimer = new Runnable() {
		@Override
		public void run() {

			timerCount++;
			int seconds = timerCount;

			if (state != 5 && state != 6  && state!=4 ) {
					mVoiceCurStatus.setText(PhoneUtils.formatTime(seconds));
					curStatus.setText(PhoneUtils.formatTime(seconds));
					if (isFirstCallConnected) {
						holdStatus1.setText(PhoneUtils.formatTime(seconds));
					}
			}
			
			
			handlerCallTimer.postDelayed(runCallTimer, 1000);
		}

	};

	/**
	 * Same as runCallTimer for the second call, shown on row 2 only while that call is active.
	 */
	private Runnable runCallTimer2 = new Runnable() {

		@Override
		public void run() {
			timerCount2++;
			int seconds = timerCount2;
			if (state != 5 && state != 6 && state != 4) {
					if (!isFirstCallConnected) {
						holdStatus2.setText(PhoneUtils.formatTime(seconds));
					}
			}
			handlerCallTimer2.postDelayed(runCallTimer2, 1000);

		}
	};

	/**
	 * Proximity events arrive only while the screen is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Interface.addProxSensorListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Interface.delProxSensorListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// With a headset connected and the speaker off, message 1 routes audio to SCO one second
		// after resuming.
		if (mHasHandSet && !audioManager.isSpeakerphoneOn()) {
			mHandler.sendEmptyMessageDelayed(1, 1000);
		}
		
		screenKeeper.lightAndUnlockScreen();

		// Coming back from the transfer picker, a call still held locally is resumed.
		if (startTransfer == true) {
			startTransfer = false;
			// local_hold / remote_hold_local_hold
			if (TcServiceCallback.getInstance().mCurrentCallState == 5
					|| TcServiceCallback.getInstance().mCurrentCallState == 4) {
				TcCallManager.GetInstance().resumeCall();
			}
		}
		startMake2ndCall = false;
		hasMake2ndCall = false;
		Log.i("incall", "revocer hasMake2ndCall"+hasMake2ndCall);
		Log.i("incall", "revocer startMake2ndCall"+startMake2ndCall);
		freshSpeakerBtn();
		freshMute();
		// The call may have ended while another screen was in front.
		if (TcServiceCallback.getInstance().mCurrentCallState == 0) {
			finish();
		}
		
		// isRunning is static, so the call-waiting check is scheduled once until a finishing
		// onDestroy resets it.
		if (!isRunning) {
			isRunning = true;
			Message msg = new  Message();
			msg.what = CheckWhetherCallWaitingExist;
			handler.sendMessageDelayed(msg, 1000);
		}
		
		// On appType 0 only the first line button is shown.
		if (TcServiceCallback.appType == 0) {
			ledTwo.setVisibility(View.GONE);
			ledThree.setVisibility(View.GONE);
			ledFour.setVisibility(View.GONE);
		}

		if (mOnClickListener != null) {
			mOnClickListener.startDialerSession();
		}

		// Applies the current proximity reading, since events were not received while the screen
		// was stopped.
		if (Interface.proxSensorNear) {
			onProximitySensorChanged(true);
		} else {
			onProximitySensorChanged(false);
		}

	}

	/**
	 * Only the unmuted state is sent to the media engine again.
	 */
	private void freshMute() {
		Log.i("km", "mute =" + muted);
		if (!muted) {
			MediaEngineCoreManager.getInstance().MuteMIC(muted ? 1 : 0);
		}
	}
	private void freshSpeakerBtn() {
		if (speakerBtn.isEnabled()) {
			if (audioManager != null) {
				Log.e("km", "freshSpeakerBtn()mflagOpenSpeak =" + mflagOpenSpeak);
				// XOR is true when the actual route differs from the saved preference, which is
				// then restored.
				if (audioManager.isSpeakerphoneOn() ^ mflagOpenSpeak) {
					audioManager.setSpeakerphoneOn(mflagOpenSpeak);
					setSpeaker();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBluetoothReceiver);
		Log.i("incall", String.format("%tF", System.currentTimeMillis())
				+ String.format("%tT", System.currentTimeMillis()) + TAG + " onDestory");
		TcServiceCallback.delNewCallStatus(this);
		TcServiceCallback.delCallStateListener(this);
		muted = false;
		
		screenKeeper.lightOffScreen();

		// Teardown runs only when isFinishing is true. The static flags are reset, both timers
		// stopped, echo cancellation disabled, and the call ended unless it is already idle or the
		// conference button was pressed.
		try {
			if (this.isFinishing()) {
				isRunning = false;
				startTransfer = false;
				startMake2ndCall =  false;
				hasMake2ndCall = false;
				Log.i("incall", "destory incall hasMake2ndCall"+hasMake2ndCall);
				Log.i("incall", "destory incall startMake2ndCall"+startMake2ndCall);
				// onCallState wraps its post to handler in try, since handler is null from here
				// on.
				handler = null;
				handlerCallTimer.removeCallbacks(runCallTimer);
				removeTimer2();
				echoCancellationEnabled = PhoneUtils.disableEchoCancellation(audioManager);
				Settings.getInstance().setInCallActivity(null);
				if (state != 0 && !confCallPressed) {
					Log.i("conf", " (confCallPressed==false)--->jni--->endCall()");
					TcCallManager.GetInstance().endCall();
				}
				TcServiceCallback.delSpecialStatus(this);
			}

			if (mOnClickListener != null) {
				mOnClickListener.stopDialerSession();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies each service callback onto the UI thread and shifts preState and state. A changed
	 * state, or the same state for another number, restores hold and new-call availability. The
	 * same state for the same number applies the current availability again. The code is posted to
	 * handler, and outside state 7 the waiting-call check runs.
	 */
	@Override
	public void onCallState(final CallState cs) {
		
		runOnUiThread(new Runnable(){

			@Override
			public synchronized void run() {
				Log.e("tst", "EBING:bug 34036");
				
				preState = state;
				state = cs.state;
				
				// 状态改变时恢复 hold/new 按钮的可用性；状态相同时保留之前的可用性
				if (preState != state) {
					Log.e("tst", "##########(1)########Call state change recover callStatus hold EBING:bug 34036  cs.number {preState != state}");
					isEnableNew = true ;
					isEnableHold = true ;
				}else if (mCs != null && cs.number.equals(mCs.number)) {
					Log.e("tst", "##########(1)########Call state same ratain callStatus hold {preState == state}");
					Log.i("tst", "EBING:bug 34036 {cs.number.equals(mPreCs.number)} cs.number "+cs.number+"mPreCs.number"+mCs.number);
					
					// Example: isEnableHold false gives status 1, which keeps hold disabled.
					// isEnableNew true gives 0, which re-enables new call after 1000 ms if the UI
					// allows it.
					int holdStatus = isEnableHold ? 0 : 1;
					int newCallStatus = !isEnableNew ? 1 : 0;
					
					onCallFunctionButtonStatus(1, holdStatus);
					onCallFunctionButtonStatus(2, newCallStatus);
					
				}else if(mCs != null && !cs.number.equals(mCs.number)){
					Log.e("tst", "##########(1)########Call state same number change callStatus hold  {preState == state}");
					Log.i("tst", "EBING:bug 34036 {!cs.number.equals(mPreCs.number)} cs.number "+cs.number+"mPreCs.number"+mCs.number);
					isEnableNew = true ;
					isEnableHold = true ;
					
				}
				
				mCs = cs;
				try {
					Message msg = new Message();
					msg.what = cs.state;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (state != 7) {
					changeIncallToCallWatiing();
				}
				Log.e("tst", "END:bug 34036");

			
			}
			
		});

	}

	/** 
	 * @desc 收到 call waiting 时转到等待/保持界面
	 */
	private void changeIncallToCallWatiing() {
		// Launches the waiting-call screen for a newly reported second call; an empty
		// callWaitingInfo means none is tracked yet. Nothing is launched after a wait-answer state
		// or for a call the user placed. InterruptActivity is used while the current call is
		// active, and CallWaiting_hold in a hold state.
		Log.e("tst", "BEING:changeIncallToCallWatiing()");
		Log.i("tst", "changeIncallToCallWatiing() InCallActivity mCs.optionalReason =" + mCs.optionalReason);
		
		if (callWaitingInfo.equalsIgnoreCase("") && !mCs.optionalReason.equalsIgnoreCase("")) {
			Log.i("incall", "enter stardard call waiting hasMake2ndCall"+hasMake2ndCall);
			Log.i("incall", "enter stardard call waiting startMake2ndCall"+startMake2ndCall);
			if(preState != 1 && !hasMake2ndCall) {
				isCallWaiting = true;
				Intent intent;
				if (state != 4 && state != 6
						&& state != 5) {
					Log.i("tst", "line(1) InCallActivity");
					intent = new Intent(InCallActivity.this, InterruptActivity.class);
				} else {
					intent = new Intent(InCallActivity.this, CallWaiting_hold.class);
				}
				System.out.println("frist number =" + mCs.number);
				String connectedNumber = TcServiceCallback.getInstance().mCallerNumber;
				String[] firstinfo = Utils.getContactInfo(connectedNumber, this);
				intent.putExtra("firstnumber", connectedNumber);
				intent.putExtra("firstname", firstinfo[0]);
				intent.putExtra("firstavatar", Long.parseLong(firstinfo[1]));
				intent.putExtra("firsttype", mFirstCallInfo.callType);
				String[] parts = mCs.optionalReason.split("\\;");
				String[] number = parts[1].split("\\=");// number=...
				String numberStr = "";
				if (number.length > 1) {
					numberStr = number[1];
				}
				String[] info = Utils.getContactInfo(numberStr, this);
				// A waiting caller with no number takes its name from the displayname field, the
				// third field of optionalReason.
				if (TextUtils.isEmpty(numberStr) && (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason))) {
					String[] display = parts[2].split("\\=");// displayname=...
					if (display.length > 1) {
						info[0] = display[1];
						Log.i("displayname", "display[1]  =" + display[1]);
						System.out.println("display[1]  =" + display[1]);
					}
				}
				intent.putExtra("secondnumber", numberStr);
				intent.putExtra("secondname", info[0]);
				System.out.println("second number =" + numberStr);
				// odpId is passed only when PhoneUtils.checkOdpNumber returns something other than
				// -1 for the number.
				int odpId = PhoneUtils.checkOdpNumber(numberStr);
				if (odpId != -1) { // 非IP3051 区分 Anonymous的展示
					intent.putExtra("odpId", odpId);
				}
				intent.putExtra("secondavatar", Long.parseLong(info[1]));
				intent.putExtra("secondtype", 1);
				// FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the waiting screen out of the
				// recent-apps list.
				intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

				startActivity(intent);
			}
		}

		Log.e("tst", "END:changeIncallToCallWatiing()");
	}

	/**
	 * The idle, waiting, conference and special-status paths all call this, and only the first
	 * call reaches the base class.
	 */
	@Override
	public void doInCallActivity() {
		if (!finishOne) {
			super.doInCallActivity();
			finishOne = true;
		}
	}

	/**
	 * Switches the speakerphone off and writes one call-log entry before finishing. The
	 * isFinishing guard stops repeated finish calls from logging twice, a connected conference is
	 * already logged, and pstn1 is never logged. Example: a startTime 90000 ms before now gives a
	 * duration of 90000.
	 */
	@Override
	public void finish() {
		if (audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
		}
		if (!this.isFinishing()) {
			if (!confCallConnected) {
				long timestamp;
				if (startTime == 0) {
					timestamp = System.currentTimeMillis();
				} else {
					timestamp = startTime;
				}
				int duration = (startTime == 0) ? 0 : (int) (System.currentTimeMillis() - startTime);
				Log.e("tst", "mFirstCallInfo.callType =" + mFirstCallInfo.callType);
				try {
					String[] name = Utils.getContactInfo(mCs.number, this);
					if (mCs.number.equalsIgnoreCase("pstn1")) {
						Log.i(TAG, "pstnx, don't store call log");
					} else {
						CallLogDataSource.getInstance(this).addCallLog(mCs.number, mFirstCallInfo.callType, timestamp, duration, name[0],
								mFirstCallInfo.id, Utils.getAccountId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i("tst", "store call log 1");
			}
			super.finish();			
		}
	}

	@Override
	public void gainSpecialStatus(int callType, int callStatus) {
		Message msg = new Message();
		if (callStatus == 1 && confCallPressed) {
			Log.i("conf", "--->gainSpecialStatus() confCallPressed true conf busy");
			confCallPressed = false;
			msg.what = CONF_BUSY;
			handler.sendMessage(msg);
		} else if (callStatus == 0 && confCallPressed) {
			Log.i("conf", "--->gainSpecialStatus() confCallPressed true has conferences");
			doInCallActivity();
			confIntentAndInsertCalllog();
		} else if (callType == CALL_TYPE_PAGE) {
			if (callStatus == CALL_STATU_PAGE_IN_PROGRESS) {
				msg.what = IN_PROGRESS_MESSAGE;
			} else if (callStatus == CALL_STATU__PAGE_UNVAILABLE) {
				msg.what = UNVAILABLE_MESSAGE;
			}
			handler.sendMessage(msg);
		} else if (callType == FORBIDDEN_CALL_TYPE) {
			if (callStatus == FORBIDDEN_CALL_STATU) {
				msg.what = FORBIDDEN_MSG;
				handler.sendMessage(msg);
			}
		} else if (callType == CALL_TYPE_TRANSFER) {
			if (callStatus == CALL_STATU_TRANSFER_SUCCESS) {
				msg.what = MSG_TRANSFER_SUCCESS;
				handler.sendMessage(msg);
			} else if (callStatus == CALL_STATU_TRANSFER_FAIL) {
				msg.what = MSG_TRANSFER_FAIL;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Volume keys and Back go to PhoneUtils first, and only keys it does not handle reach the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (PhoneUtils.onKeyVolumeAdjust(keyCode, audioManager)) {
			return true;
		}
		if (PhoneUtils.onKeyBackGoHome(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public LineStateHandler getLineStateHandler() {
		ledOne = (Button)findViewById(R.id.line1);
		ledTwo = (Button)findViewById(R.id.line2);
		ledThree = (Button)findViewById(R.id.line3);
		ledFour = (Button)findViewById(R.id.line4);
		lineHandler = new LineStateHandler(new WeakReference<Activity>(this), getMainLooper(), mHandler);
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
	/**
	 * UI-side availability, where buttonType 1 is hold, 2 is new call, status 1 disables and 0
	 * enables. Disabling is unconditional. Enabling happens only if the service allows it or
	 * isCover forces it, and then sets both flags. Runs on the UI thread under the class lock
	 * shared with onCallFunctionButtonStatus.
	 */
	public void onCallUIFunctionButtonStatus(final int buttonType, final int status, final boolean isCover) {
	
		runOnUiThread(new Runnable() {// 同步代码块
					@Override
					public void run() {
						synchronized (InCallActivity.class) {
							Log.e("tst", "buttonType =" + buttonType + ",status =" + status + ",isCover =" + isCover);
							if (buttonType == 2 && status == 1) {
								Log.e("km", "4444newCallBtn newcallfalse");
								PhoneUtils.enableBtn(newCallBtn, R.drawable.incall_bg_disabled,
										getDrawableWithBounds(R.drawable.incall_bg6_disable), false);
								uiIsEnableNew = false;
							} else if (buttonType == 2 && status == 0) {
	
								Log.d("tst", "222isCover =" + isCover);
								Log.d("tst", "onCallUIFunctionButtonStatus() :(buttonType == 1 && status == 0) {isEnableNew ,}" + isEnableNew +  uiIsEnableHold);
								if (isEnableNew || isCover) {
									PhoneUtils.enableBtn(newCallBtn, R.drawable.incall_bg,
											getDrawableWithBounds(R.drawable.incall_bg6_normal), true);
									newCallBtn.setEnabled(true);
									isEnableNew = true;
									uiIsEnableNew = true;
								}
							} else if (buttonType == 1 && status == 1) {
								Log.d("tst", "disable hold");
								holdBtn.removeCallbacks(runDelayHoldUI);// 保持未执行时移除队列中的延迟Runnable
								PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled,
										getDrawableWithBounds(R.drawable.incall_bg4_disable), false);
								
								uiIsEnableHold = false;
	
							} else if (buttonType == 1 && status == 0) {
	
								Log.d("tst", "222isCover =" + isCover);
								Log.d("tst", "onCallUIFunctionButtonStatus() :(buttonType == 1 && status == 0) {isEnableHold ,}" + isEnableHold + uiIsEnableHold);
								if (isEnableHold || isCover) {
									Log.i("km", "onCallUIFunctionButtonStatus hold =" + hold);
									// An enabled hold button is drawn pressed only after a local
									// hold request in states 4 or 5.
									if (hold == true
											&& (state == 4 || state == 5)) {
										PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_pressed,
												getDrawableWithBounds(R.drawable.incall_bg4_pressed), true);
	
									} else {
										PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg,
												getDrawableWithBounds(R.drawable.incall_bg4_normal), true);
	
									}
									uiIsEnableHold = true;
									isEnableHold = true;
								}
							}
						}
					}
				});
	
	}
	@Override
	public void onCallFunctionButtonStatus(final int buttonType, final int status) {
		runOnUiThread(new Runnable() {// 同步代码块
					@Override
					public void run() {
						synchronized (InCallActivity.class) {
							if (buttonType == 2 && status == 1) {
								Log.e("tst", "###########(2)########onCallFunctionButtonStatus() :buttonType == 2 && status==1 :{isEnableNew = false } ");
								newCallBtn.removeCallbacks(runDelayNewUI);
								isEnableNew = false;
								Log.e("km", "5555newCallBtn newcallfalse");
								PhoneUtils.enableBtn(newCallBtn, R.drawable.incall_bg_disabled,
										getDrawableWithBounds(R.drawable.incall_bg6_disable), false);
							} else if (buttonType == 2 && status == 0) {
								Log.e("tst", "###########(2)########onCallFunctionButtonStatus() :buttonType == 2 && status==0 :{isEnableNew = true  } ");
								if (uiIsEnableNew) {
									newCallBtn.postDelayed(runDelayNewUI, 1000);
								}
							} else if (buttonType == 1 && status == 1) {
								Log.e("tst", "###########(2)########onCallFunctionButtonStatus() :buttonType == 1 && status==1 :{isEnableHold = false } ");
								holdBtn.removeCallbacks(runDelayHoldUI);
								isEnableHold = false;
								PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_disabled,
										getDrawableWithBounds(R.drawable.incall_bg4_disable), false);
							} else if (buttonType == 1 && status == 0) {
								Log.e("tst", "###########(2)########onCallFunctionButtonStatus() :buttonType == 1 && status==0 :{isEnableHold = true } ");
								if (uiIsEnableHold) {
									Log.e("hold", "onCallFunctionButtonStatus hold Success =" + hold);
									holdBtn.postDelayed(runDelayHoldUI, 1000);
								}
							}
						}
					}
				});
	
	}

	/*
	 * 延迟恢复 new call / hold 按钮可用；禁用时会从消息队列中移除
	 */
	private Runnable runDelayNewUI = new Runnable() {
		@Override
		public void run() {
			// Checked again at run time because the UI may have disabled new call during the
			// delay.
			if (uiIsEnableNew) {
				PhoneUtils.enableBtn(newCallBtn, R.drawable.incall_bg, getDrawableWithBounds(R.drawable.incall_bg6_normal), true);	
				isEnableNew = true;
			}
		}
	};

	/**
	 * Restores hold after the 1000 ms delay if the UI still allows it, drawn pressed after a local
	 * hold in states 4 or 5.
	 */
	private Runnable runDelayHoldUI = new Runnable() {

		@Override
		public void run() {
			Log.e("hold", "runDelayHoldUI hold ="+hold);
			if (uiIsEnableHold) {
				if (hold == true && (state == 4 || state == 5)) {
					PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg_pressed,
							getDrawableWithBounds(R.drawable.incall_bg4_pressed), true);

				} else {
					PhoneUtils.enableBtn(holdBtn, R.drawable.incall_bg, getDrawableWithBounds(R.drawable.incall_bg4_normal), true);
				}
				isEnableHold = true;
				Log.e("hold", "onCallFunctionButtonStatus hold Success after ability to onClick");
			}
		}
	};

	/**
	 * Runs 1500 ms after switchCall and resumes the newly selected call, unless the screen is
	 * finishing.
	 */
	private Runnable runDelayResume = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				TcCallManager.GetInstance().resumeCall();
			}
		}
	};

	@Override
	public void onProximitySensorChanged(boolean near) {
		boolean speakerOn = false;

		if (audioManager != null) {
			speakerOn = audioManager.isSpeakerphoneOn();
			Log.i("rkt", TAG + ". speacker on ? = " + speakerOn);
		}

		PhoneUtils.onProxSensorChangeView(this, near, speakerOn);
	}
	/** 
	 * @desc 监听蓝牙耳机的连接与断开
	 */
	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action != null) {
				if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
					// 设备连接
					System.out.println("has device  is connectioned");
					BluetoothClass classBule = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
					BluetoothDevice classdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					System.out.println("classBule =" + classBule);
					System.out.println("classdevice =" + classdevice);

					// The class read from the device replaces the EXTRA_CLASS value read above.
					classBule = classdevice.getBluetoothClass();
					Class<?> blueClass = classBule.getClass();
					Method doesClassMatch = null;
					try {
						doesClassMatch = blueClass.getMethod("doesClassMatch", int.class);
					} catch (SecurityException e1) {
						e1.printStackTrace();
						System.out.println("SecurityException");
					} catch (NoSuchMethodException e1) {
						e1.printStackTrace();
						System.out.println("NoSuchMethodException");
					}
					try {
						if ((doesClassMatch != null) && (Boolean) doesClassMatch.invoke(classBule, PROFILE_HEADSET)) {
							// 设备是否为蓝牙耳机
							System.out.println("BluetoothClass.PROFILE_HEADSET");
							mHasHandSet = true;
						} else {
							try {
								if ((doesClassMatch != null) && (Boolean) doesClassMatch.invoke(classBule, PROFILE_A2DP)) {
									System.out.println("BluetoothClass.PROFILE_A2DP");
									mHasHandSet = true;
								}
							} catch (IllegalArgumentException e) {
								System.out.println("IllegalArgumentException");
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
								System.out.println("IllegalAccessException");
							} catch (InvocationTargetException e) {
								e.printStackTrace();
								System.out.println("InvocationTargetException");
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					// Any connect, matching or not, schedules message 1. One second later it
					// routes audio to SCO if a headset is known and the speaker is off.
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
					System.out.println("has device  is unconnectioned");
					BluetoothClass classBule = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
					BluetoothDevice classdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					System.out.println("classBule =" + classBule);
					System.out.println("classdevice =" + classdevice);

					classBule = classdevice.getBluetoothClass();
					Class<?> blueClass = classBule.getClass();
					Method doesClassMatch = null;
					try {
						doesClassMatch = blueClass.getMethod("doesClassMatch", int.class);
					} catch (SecurityException e1) {
						e1.printStackTrace();
						System.out.println("SecurityException");
					} catch (NoSuchMethodException e1) {
						e1.printStackTrace();
						System.out.println("NoSuchMethodException");
					}
					try {
						if ((doesClassMatch != null) && (Boolean) doesClassMatch.invoke(classBule, PROFILE_HEADSET)) {
							// 设备是否为蓝牙耳机
							System.out.println("BluetoothClass.PROFILE_HEADSET");
							mHasHandSet = false;
							System.out.println("broadcast close!");
							audioManager.setBluetoothScoOn(false);
						} else {
							try {
								if ((doesClassMatch != null) && (Boolean) doesClassMatch.invoke(classBule, PROFILE_A2DP)) {
									System.out.println("BluetoothClass.PROFILE_A2DP");
									mHasHandSet = false;
									System.out.println("broadcast close!");
									audioManager.setBluetoothScoOn(false);
								}
							} catch (IllegalArgumentException e) {
								System.out.println("IllegalArgumentException");
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
								System.out.println("IllegalAccessException");
							} catch (InvocationTargetException e) {
								e.printStackTrace();
								System.out.println("InvocationTargetException");
							}
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					
				
				}
			}
		}

	};

	/**
	 * UI-thread handler for Bluetooth routing, hold-row re-enabling, the DTMF digit display, the
	 * transfer toast and line-key swaps.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 1:
				if (mHasHandSet && !audioManager.isSpeakerphoneOn()) {
					System.out.println("broadcast open!");
					openBlueTooth();
				}
				break;
			case MSG_DELAY_TIEM_ENABLE:// 延迟enable
				callHoldInfoLayout1.setEnabled(true);
				callHoldInfoLayout2.setEnabled(true);

				break;
			case MSG_DELAY_TIME_DISABLE:// 延迟disable
				mHandler.sendEmptyMessageDelayed(MSG_DELAY_TIEM_ENABLE, 1000);
				break;
			// Shows the DTMF digits instead of the voice status for 3000 ms. A new digit removes
			// the pending hide, so the 3000 ms starts again.
			case MSG_DELAY_SHOW_DIAL_NUMBER:
				mHandler.removeMessages(MSG_DELAY_SHOW_HIDE_NUMBER);
				mVoiceCurStatus.setVisibility(View.GONE);
				mVoiceName.setVisibility(View.GONE);
				mDtmfNumber.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessageDelayed(MSG_DELAY_SHOW_HIDE_NUMBER, 3000);
				break;
			case MSG_DELAY_SHOW_HIDE_NUMBER:
				mVoiceCurStatus.setVisibility(View.VISIBLE);
				mVoiceName.setVisibility(View.VISIBLE);
				mDtmfNumber.setVisibility(View.GONE);
				break;
			// Repeats every 1000 ms until startTransfer is cleared.
			case MSG_TRANSFER_TOAST:// 转拨时显示转拨toast
				if (startTransfer) {
					ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject
							.getInstance();
					mErrorCodeSubject.setMessage(getString(R.string.transfering));
					mErrorCodeSubject.setMessageType(0);
					mErrorCodeSubject.notifyObservers();
					mHandler.sendEmptyMessageDelayed(MSG_TRANSFER_TOAST, 1000);
				}
				break;
			case MSG_DELAY_TIME_DISABLE_HOLD:
				mHandler.sendEmptyMessageDelayed(MSG_DELAY_TIEM_ENABLE_HOLD, 1000);
				break;
			// Line key: with two calls it flips the active slot, disables the rows as a row click
			// does, swaps and resumes after 1500 ms. With one call it resumes unless the state is
			// 6.
			case 44:// line 键切换两路通话
				if (is3051AndRemoteHold()) {
					ErrorCodeSubject mErrorCodeSubject = ErrorCodeSubject.getInstance();
					mErrorCodeSubject.setMessage(getString(R.string.fock_call_remotehold));
					mErrorCodeSubject.setMessageType(0);
					mErrorCodeSubject.notifyObservers();
					break;
				}
				Log.i("tst", "LineStateHandler.MSG_LED_INCALL_ACTIVITY callHoldInfoLayout1(onclick) {isEnableHold }" + isEnableHold);
				if (isEnableHold) {
					if (canMakeConfCall) {
						if (isFirstCallConnected) {
							isFirstCallConnected = false;
						} else {
							isFirstCallConnected = true;
						}
						callHoldInfoLayout1.setEnabled(false);
						callHoldInfoLayout2.setEnabled(false);
						mHandler.sendEmptyMessageDelayed(4, 1500);
						TcCallManager.GetInstance().switchCall();
						mHandler.postDelayed(runDelayResume, 1500);
						highlightText();
						break;
					}
					if (state != 6) {
						TcCallManager.GetInstance().resumeCall();
					}
				}
				break;
			default:
				break;
			}
		}

	};

}
