/*
 * Shows the outgoing-call screen while a call is placed, then hands off once the call service
 * reports what happened. onCreate registers this activity with the service callbacks, may start a
 * local ringback tone, and reads the callee details from the intent. Unless the service already
 * reports state 1, it then places the call. Each call-state callback is posted to a main-thread
 * Handler: state 0 closes the screen, state 1 refreshes the caller or opens the call-waiting
 * screen, state 2 forwards to the in-call or monitor screen, and states 4 to 6 may log the call.
 * onDestroy removes the listeners, stops the tone, and may write a call log or end the call.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.odp.Monitor_odp_Activity;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentActivity;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.support.ToneRingManager;
import com.obbefen.m51.widget.LineStateHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Seven callback interfaces let the call service, the incoming screen and the proximity sensor
 * drive this screen. The sensor listener follows onStart/onStop; the other six are registered in
 * onCreate and removed in onDestroy.
 */
public class DialingActivity extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener, TcServiceCallback.IOnSpecialStatus,
		TcServiceCallback.IGetRingTone, IncomingActivity.stopRingBackToneListener, Interface.IProxSensorListener,
		TcServiceCallback.IRingBackTone, TcServiceCallback.IProtocolErrorInfoListener {

	/**
	 * Message code for the delayed self-close posted from onResume. It shares the handler's switch
	 * with the call-state codes, so it must stay different from every state value handled there.
	 */
	private static final int FINISH_ACTIVITY = 1000;
	
	/**
	 * Starting at -1 means the first callback is posted with a previous state of -1, which matches
	 * no handled state. If onCreate finds the service already in state 1 it sets this to 1, so a
	 * first state-1 callback arrives with arg1 equal to arg2.
	 */
	private int state = -1;
	/**
	 * onCallState overwrites this with state before building each message, so the initial value is
	 * never posted.
	 */
	private int preState = -2;
	private TextView curStatus;
	private TextView name;
	private ImageView avatar;
	private Button muteBtn;
	private Button speakerBtn;
	private Button keyboardBtn;
	private Button holdBtn;
	private Button transferBtn;
	private Button newCallBtn;
	private Button endBtn;
	/**
	 * Last state object received; the handler works from the copy carried in each message instead.
	 */
	private TcServiceCallback.CallState cs;
	private String callee = "";
	/**
	 * Dialed number from the intent. The state-1 handler replaces it with the service-reported
	 * number when a contact lookup returns data, and it is the number written to the call log.
	 */
	private String number = "";
	/**
	 * Contact id used for the photo lookup and passed to later screens; setAvatar skips the lookup
	 * when it is -1.
	 */
	private long id = -1;//头像
	private TextView phoneNumber;
	private PhoneUtils.PhoneType mPhoneType;
	private AudioManager audioManager;
	private Bitmap bitmap;
	private ToneRingManager mToneRingManager;
	/**
	 * True when the intent asked for a local ringback tone; it also stops initComponents from
	 * forcing the speakerphone off.
	 */
	private boolean isRingbackTone;
	public static final String EXTRA_RING_BACK_TONE = "com.obbefen.m51.ringbacktone";
	private Bundle extras;
	/**
	 * Decides whether the in-call screen is started with the line flag or the outgoing flag on
	 * connect.
	 */
	private boolean isLine;
	private Button ledOne;
	private Button ledTwo;
	private Button ledThree;
	private Button ledFour;
	private LineStateHandler lineHandler;
	/**
	 * Values compared in gainSpecialStatus: a call of type 3 with status 1 or 2 publishes a paging
	 * message.
	 */
	public static final int CALL_STATU_PAGE_IN_PROGRESS = 1;
	public static final int CALL_STATU__PAGE_UNVAILABLE = 2;
	public static final int CALL_TYPE_PAGE = 3;
	/**
	 * Static flag, readable from other classes, set only when onCreate runs to its end and cleared
	 * in onDestroy.
	 */
	public static boolean isRunning = false;
	private int mOdpId = -1;
	/**
	 * Call type from the intent. 0 and 1 select the door-phone avatar and the monitor screen on
	 * connect, -1 selects the normal in-call screen, and any other value starts no screen on
	 * connect.
	 */
	private int mCallType = -1;
	
	@Override
	public void doWidthDialingActivity() {
		super.doWidthDialingActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every listener added in onCreate is removed again in onDestroy.
		IncomingActivity.setStopIncomingRingListener(this);
		TcServiceCallback.addCallSateListener(this);
		TcServiceCallback.addRingBackToneListener(this);
		TcServiceCallback.addIProtocolErrorInfoListener(this);
		Log.i("incall", String.format("%tF", System.currentTimeMillis())
				+ String.format("%tT", System.currentTimeMillis())
				+ "DialingActivity");
		ObbefenLog.Log(getClass().toString(), "DialingActivity  onCreate()");
		Bundle extras = getIntent().getExtras();
		isRingbackTone = false;
		// A requested ringback tone starts immediately; any earlier manager is stopped and dropped
		// first, so only one tone plays.
		if (extras != null) {
			isRingbackTone = extras.getBoolean(EXTRA_RING_BACK_TONE, false);
			if (isRingbackTone) {
				if (mToneRingManager != null) {
					mToneRingManager.stopTone();
					mToneRingManager = null;
				}
				int resId = R.raw.ringback_tone;
				mToneRingManager = new ToneRingManager();
				Uri uri = PhoneUtils.getResourceUri(this, resId);
				mToneRingManager.createMedia();
				mToneRingManager.playTone(uri);
			}
		}
		// Lets the screen appear over the lock screen, wakes the display and keeps it on while
		// dialing.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		extras = getIntent().getExtras();
		if (extras != null) {
			String number = extras
					.getString("com.astrotek.com.sap.CALL_NUMBER");
			// The dialing flag is set for every number except those PhoneUtils reports as notify
			// numbers.
			if(!PhoneUtils.isNotifyNumber(number))
				Settings.getInstance().setInDialing(true);
		}

		setContentView(R.layout.act_dialing);
		initComponents();
		// Here number is the field filled by initComponents, not the local read above. When the
		// service already reports state 1, no call is placed and state is preset to 1 for the
		// handler's comparison.
		if (TcServiceCallback.getInstance().mCurrentCallState != 1) {
			// With an empty number the method returns here. The special-status and ring-tone
			// listeners are then never added, and isRunning stays false.
			if(TextUtils.isEmpty(number)){
				return;
			}
			System.out.println("makeCal number ="+number);
			TcCallManager.GetInstance().makeCall(PhoneUtils.formatPhoneNumber(number));
		} else {
			state = 1;
		}
		TcServiceCallback.addSpecialStatus(this);
		TcServiceCallback.addRingToneStatus(this);
		isRunning = true;
	}
	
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
	
	/**
	 * Reads the call details from the intent, builds the line LEDs, and fills the name, number and
	 * avatar views. It then wires the end, keypad and speaker buttons; mute, hold, transfer,
	 * new-call and keypad start disabled.
	 */
	private void initComponents() {
		extras = getIntent().getExtras();
		if (extras != null) {
			callee = extras.getString("com.astrotek.com.sap.CALLEE");
			System.out.println("---->Dialing initComponents ="+getString(R.string.broadcast));
			number = extras.getString("com.astrotek.com.sap.CALL_NUMBER");
			id = extras.getLong("com.astrotek.com.sap.AVATAR");
			// getInt without a default gives 0 when the extra is missing.
			mOdpId = extras.getInt("odpid");
			mCallType = extras.getInt("com.obbefen.com.Call_TYPE",-1);
			isLine = extras.getBoolean("com.astrotek.com.sap.CALL_TYPE_LINE", false);
			Log.i("---->Dialing", "callee=" + callee + " number=" + number);
		}
		initLineHandler();
		//Some types of devices do not have multiple lights
		if(TcServiceCallback.appType == 0){
			ledTwo.setVisibility(View.GONE);
			ledThree.setVisibility(View.GONE);
			ledFour.setVisibility(View.GONE);
		}
		curStatus = (TextView) findViewById(R.id.current_status);
		curStatus.setText(R.string.calling);
		name = (TextView) findViewById(R.id.name);
		// The callee name is shown only when getPhoneType returns InVail for the number and a name
		// was supplied.
		if (PhoneUtils.getPhoneType(number) == PhoneUtils.PhoneType.InVail
				&& !TextUtils.isEmpty(callee)){
			name.setText(callee);
		}
		
		phoneNumber = (TextView) findViewById(R.id.phone_number);
		
		mPhoneType = PhoneUtils.getPhoneType(number);
		System.out.println("mPhoneType ="+mPhoneType);
		System.out.println("number ="+number);
		System.out.println("callee ="+callee);
		phoneNumber.setText(number);
		try{
			// A leading '*' sets numberStringInvalid, which makes onResume close the screen after
			// three seconds. A number longer than four characters that starts with "pstn" in any
			// case shows the accept-call text with no number: "pstn1" qualifies, but "pstn" alone
			// does not.
			if (number != null && !number.equalsIgnoreCase("")) {
				char[] firstLetter = number.toCharArray();
				if(firstLetter.length > 0){
					if(firstLetter[0] == '*'){
						numberStringInvalid = true;
					}
					if(firstLetter.length > 4 && number.substring(0, 4).equalsIgnoreCase("pstn")){
						curStatus.setText(getString(R.string.accept_call));
						phoneNumber.setText("");
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
		avatar = (ImageView) findViewById(R.id.avatar);
		setAvatar(id,number);
		endBtn = (Button) findViewById(R.id.end);
		muteBtn = (Button) findViewById(R.id.mute);
		speakerBtn = (Button) findViewById(R.id.speaker);
		keyboardBtn = (Button) findViewById(R.id.keypad);
		holdBtn = (Button) findViewById(R.id.hold);
		transferBtn = (Button) findViewById(R.id.transfer);
		newCallBtn = (Button) findViewById(R.id.flash);
		audioManager = (AudioManager)getSystemService(this.AUDIO_SERVICE);
		// The speakerphone is switched off unless a ringback tone was requested. The button's look
		// is then taken from the state AudioManager reports.
		if(!isRingbackTone){
			audioManager.setSpeakerphoneOn(false);
		}
		speakerBtn.setBackgroundResource(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
				: R.drawable.incall_bg);
		speakerBtn.setCompoundDrawables(null, getDrawableWithBounds(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
				: R.drawable.incall_bg2_normal), null, null);
		muteBtn.setCompoundDrawables(null,getDrawableWithBounds(R.drawable.incall_bg1_normal), null, null);
		keyboardBtn.setCompoundDrawables(null,getDrawableWithBounds(R.drawable.incall_bg3_normal), null, null);
		holdBtn.setCompoundDrawables(null,getDrawableWithBounds(R.drawable.incall_bg4_normal), null, null);
		transferBtn.setCompoundDrawables(null,getDrawableWithBounds(R.drawable.incall_bg5_normal), null, null);
		newCallBtn.setCompoundDrawables(null,getDrawableWithBounds(R.drawable.incall_bg6_normal), null, null);
		disableButtons();
		// Pressing end marks the call as both user-ended and idle. onDestroy uses these flags to
		// log the call and to end it if the service still reports state 1. Here endCall is sent
		// only when the stored call state has an empty optionalReason.
		endBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Log.i("HomeToIntentHelper", "EGNIN: endDialing");
				endClicked = true;
				//关闭的也是需要记录的
				isIdle = true;
				TcServiceCallback.CallState sc = Settings.getInstance().getCallState2();
				if(sc != null && TextUtils.isEmpty(sc.optionalReason)){
					TcCallManager.GetInstance()
					.endCall();
				}
				doWidthDialingActivity();
				finish();
				Log.i("HomeToIntentHelper", "END: endDialing");
			}

		});
		keyboardBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DialingActivity.this, Incall_keypads.class);
				startActivity(intent);
			}
			
		});
		// Toggles the speakerphone, then redraws the button from the state read back from
		// AudioManager.
		speakerBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
				speakerBtn.setBackgroundResource(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
						: R.drawable.incall_bg);
				speakerBtn.setCompoundDrawables(null,getDrawableWithBounds(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
										: R.drawable.incall_bg2_normal), null,
								null);
			}
		});
	}
	
	/**
	 * setCompoundDrawables needs drawables whose bounds are already set, so every button icon
	 * passes through here to get bounds equal to its intrinsic size.
	 */
	private Drawable getDrawableWithBounds(int id){
		Drawable d = getResources().getDrawable(id);
		d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
		return d;
	}
	
	/**
	 * Nothing in this class re-enables these buttons; they stay disabled until the screen is
	 * replaced.
	 */
	private void disableButtons() {
		muteBtn.setEnabled(false);
		holdBtn.setEnabled(false);
		transferBtn.setEnabled(false);
		newCallBtn.setEnabled(false);
		keyboardBtn.setEnabled(false);
		muteBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		holdBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		transferBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		newCallBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		keyboardBtn.setBackgroundResource(R.drawable.incall_bg_disabled);
		muteBtn.setCompoundDrawables(null,getDrawableWithBounds(R.drawable.incall_bg1_disable), null, null);
		holdBtn.setCompoundDrawables(null,getDrawableWithBounds(R.drawable.incall_bg4_disable), null, null);
		transferBtn.setCompoundDrawables(null,getDrawableWithBounds(R.drawable.incall_bg5_disable), null, null);
		newCallBtn.setCompoundDrawables(null,getDrawableWithBounds(R.drawable.incall_bg6_disable), null, null);
		keyboardBtn.setCompoundDrawables(null,
                getDrawableWithBounds(R.drawable.incall_bg3_disable), null, null);
	}
	
	/**
	 * Call types 0 and 1 always get the door-phone image. Otherwise a contact photo is loaded when
	 * id is not -1. Without a photo stream the image follows the number's type: broadcast for
	 * BroadCall or BroadGroup, message box for VoiceMailCall, and the default image for anything
	 * else, with mPhoneType updated. The bitmap is kept in a field so onDestroy can recycle it.
	 */
	private void setAvatar(long id,String phoneNumber) {
		InputStream input = null;
		Resources resources = getResources();
		if(mCallType == 0 || mCallType == 1){
			bitmap = BitmapFactory.decodeResource(resources,R.drawable.ic_doorphone);
		}else{
			if (id != -1) {
				input = ContactsContract.Contacts
						.openContactPhotoInputStream(
								getContentResolver(),
								ContentUris.withAppendedId(
										android.provider.ContactsContract.Contacts.CONTENT_URI,
										id));
			}
			
			if (input != null) {
				bitmap = PhoneUtils.getBitmapForInput(input);
			} else {
				mPhoneType = PhoneUtils.getPhoneType(phoneNumber);
				if ( mPhoneType == PhoneUtils.PhoneType.BroadCall
						|| mPhoneType == PhoneUtils.PhoneType.BroadGroup) {
					bitmap = BitmapFactory.decodeResource(resources,
							R.drawable.ic_broadcast);
				} else if (mPhoneType == PhoneUtils.PhoneType.VoiceMailCall) {
					bitmap = BitmapFactory.decodeResource(resources,
							R.drawable.ic_tab_message_box);
				} else {
					bitmap = BitmapFactory.decodeResource(resources,
							R.drawable.ic_noavatar);
				}
			}
		}
		avatar.setImageBitmap(bitmap);
	}
	
	@Override
    public void onAttachedToWindow() {
    	// 2004: keyguard window type
    	this.getWindow().setType(2004);
        super.onAttachedToWindow();
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Repeats the LED hiding, schedules the self-close for numbers flagged in initComponents, and
	 * pushes the current proximity reading through onProximitySensorChanged.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(TcServiceCallback.appType == 0){
			ledTwo.setVisibility(View.GONE);
			ledThree.setVisibility(View.GONE);
			ledFour.setVisibility(View.GONE);
		}
		if (numberStringInvalid) {
			// Each resume posts a new message with a 3000 ms (3 s) delay.
			Message msg = new Message();
			msg.what = FINISH_ACTIVITY;
			handler.sendMessageDelayed(msg, 3000);
		}
		if(Interface.proxSensorNear){
			onProximitySensorChanged(true);
		}else{
			onProximitySensorChanged(false);
		}
	}
	
	/**
	 * Clears the second-call flag when a second call was being started, removes the listeners,
	 * stops the tone and recycles the avatar. Only when the activity is finishing does it write a
	 * call log or end the call.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRingbackTone = false;
		if (InCallActivity.startMake2ndCall) {
			InCallActivity.hasMake2ndCall = false;
		}
		Log.i("incall", "Dialing Activity ondestory startMake2ndCall"
				+ InCallActivity.startMake2ndCall);
		Log.i("incall", "Dialing Activity ondestory hasMake2ndCall "
				+ InCallActivity.hasMake2ndCall);
		TcServiceCallback.delCallStateListener(this);
		TcServiceCallback.delRingToneStatus(this);
		IncomingActivity.setStopIncomingRingListener(null);
		TcServiceCallback.delSpecialStatus(this);
		TcServiceCallback.delRingBackToneListener(this);
		TcServiceCallback.delIProtocolErrorInfoListener(this);
		Log.i("incall", String.format("%tF", System.currentTimeMillis())
				+ String.format("%tT", System.currentTimeMillis())
				+ "DialingActivity onDestroy()");
		Log.i("HomeToIntentHelper", "onDestroy()");
		isRunning = false;
		ObbefenLog.Log(getClass().toString(), "DialingActivity  onDestroy()");
		if (mToneRingManager != null) {
			System.out.println("onStopRingBackTone()");
			mToneRingManager.stopTone();
			mToneRingManager = null;
		}
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		Log.d("tt", "------------ DailingActivity ondestroy");
		// isFinishing is false when the system destroys the activity for a configuration change.
		// Only a real close logs the call or ends it.
		if (isFinishing()) {
			// isIdle is set by the end button, by state 0 without a prior end press, and by the
			// self-close. A log entry also requires the service's previous visual state to be 1.
			if (isIdle && TcServiceCallback.getInstance().preVisualState == 1) {
				Log.i("<---", "add call log. 1");
				//a call to pstn1 is not stored in the call log
				if (number.equalsIgnoreCase("pstn1")) {
					Log.i("DialingActivity", "pstnx, don't store call log");
				} else {
					CallLogDataSource.getInstance(this).addCallLog(number, 0,
							System.currentTimeMillis(), 0, callee, id,
							Utils.getAccountId());
				}
				audioManager.setSpeakerphoneOn(false);
			}
			// After an end press or a self-close, a call the service still reports in state 1 is
			// ended here. This includes a call the button skipped because optionalReason was not
			// empty.
			if(endClicked && TcServiceCallback.getInstance().mCurrentCallState == 1){
				TcCallManager.GetInstance()
				.endCall();
				Log.d("tst",
						"---------DialingActivity: endCall()----------");
			}
			Log.d("tt",
					"---------DialingActivity: ondestroy: finishing----------");
		}
	}
	
	/**
	 * Marks that closing should write a call log; read only in onDestroy.
	 */
	private boolean isIdle = false;
	/**
	 * The message code is the new state, so the handler's switch branches on it. For example, two
	 * state-1 callbacks in a row reach the handler with arg1 and arg2 both equal to 1.
	 */
	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// preState keeps the state from the previous callback. The handler reads the values
		// carried in the message, as they were when it was posted.
		preState = state;
		state = cs.state;
		this.cs = cs;
		Message message = new Message();
		message.what = cs.state;
		message.arg1 = preState;
		message.arg2 = state;
		message.obj = cs;
		handler.sendMessage(message);
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, which is the main
	 * thread for an activity field. All state messages and the delayed close therefore run here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int preState = msg.arg1;
			final int state = msg.arg2;
			final TcServiceCallback.CallState cs = (TcServiceCallback.CallState) msg.obj;
			switch (msg.what) {
			// State 0 always closes the screen. If end was not pressed, the call is marked idle so
			// onDestroy logs it.
			case 0: {
				// end the activity here;
				if(!endClicked){
					if("allpage".equals(TcServiceCallback.getInstance().mCallerNumber)){
						PhoneUtils.PhoneType type = PhoneUtils.PhoneType.BroadCall;
					}
					isIdle = true;
				}
				finish();
				break;
			}
			case 1: 
				ObbefenLog.Log_e(getClass().toString(), "Dialing Activity TC_VISUAL_STATE_WAIT_ANSWER");
				Log.i("tst","********* preState="+preState);
				Log.i("tst","********* state="+state);
				Log.i("tst","********* TcServiceCallback.optionReason="+TcServiceCallback.getInstance().optionReason);
				Log.i("tst","********* CallWaiting_waitanswer.isRunning="+CallWaiting_waitanswer.isRunning);
				Log.i("incall","********* InCallActivity.hasMake2ndCall="+InCallActivity.hasMake2ndCall);
				// The first branch needs a repeated state 1 and a non-empty optionReason, with
				// neither the call-waiting screen nor a second call active. It opens the
				// call-waiting screen with this screen's party first and the optionReason party
				// second, then closes. A changed state with any of those three conditions, or a
				// null state object, does nothing. All other cases refresh the display from
				// cs.number.
				if (preState == state
						&& !TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")
						&& !CallWaiting_waitanswer.isRunning
						&& !InCallActivity.hasMake2ndCall) {
					Log.e("tst", "11TC_VISUAL_STATE_WAIT_ANSWER");
					Intent intent = new Intent();
					intent.setClass(DialingActivity.this,
							CallWaiting_waitanswer.class);
					intent.putExtra("firstname",callee);
					intent.putExtra("firstnumber",number);
					intent.putExtra("firstavatar", id);
					// optionReason is ';'-separated key=value fields: [1] number, [2] display name
					String deviceCallNumber=TcServiceCallback.getInstance().optionReason;
					String[] deviceCall=deviceCallNumber.split("\\;");
					// Example: with optionReason "a;num=123;name=Bob", deviceCall[1] is "num=123",
					// so numbers is "123". With "a;num=;name=Bob" the split gives one element,
					// numbers stays empty, and the name "Bob" comes from deviceCall[2].
					String[] optionReason=deviceCall[1].split("\\=");
					String numbers = "";
					if (optionReason.length > 1)
						numbers = optionReason[1];
					// getContactInfo's result is read as a name at index 0 and an id string at
					// index 1, which is parsed as a long for the avatar extra.
					String[] secondCallInfo = Utils.getContactInfo(numbers,DialingActivity.this);
					if (TextUtils.isEmpty(numbers)
							&& !TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
						String[] display = deviceCall[2].split("\\=");
						if (display.length > 1) {
							secondCallInfo[0] = display[1];
							Log.i("displayname", "display[1]  =" + display[1]);
						}
					}
					intent.putExtra("secondnumber",numbers);
					intent.putExtra("secondname",secondCallInfo[0]);
					intent.putExtra("secondavatar",Long.parseLong(secondCallInfo[1]));
					startActivity(intent);
					doWidthDialingActivity();
					finish();
					Log.e("tst", "22TC_VISUAL_STATE_WAIT_ANSWER");
				} else if ((preState != state
						&& (!(TcServiceCallback.getInstance().optionReason.equalsIgnoreCase(""))
						|| CallWaiting_waitanswer.isRunning
						|| InCallActivity.hasMake2ndCall)) || cs == null) {
					
				} else {
					mPhoneType = PhoneUtils.getPhoneType(cs.number);
					String disNumber = null;
					// A recognised type replaces the number with a label: "allpage" for BroadCall,
					// "voicemail" for VoiceMailCall, and the raw number for BroadGroup. Any other
					// recognised type leaves disNumber null, so the view shows nothing.
					if (mPhoneType != PhoneUtils.PhoneType.InVail) {
						if (mPhoneType == PhoneUtils.PhoneType.BroadCall) {
							disNumber = "allpage";
						} else if (mPhoneType == PhoneUtils.PhoneType.VoiceMailCall) {
							disNumber = "voicemail";
						} else if( mPhoneType == PhoneUtils.PhoneType.BroadGroup){
							disNumber = cs.number;
						}
						phoneNumber.setText(disNumber);
					} else {
						phoneNumber.setText(cs.number);
					}
					
					// When the lookup returns data, the name, number, id and avatar are replaced.
					// Later hand-offs and the call log then use the reported party.
					String[] info = Utils.getContactInfo(cs.number, DialingActivity.this);
					if (info != null) {
						setAvatar(Long.parseLong(info[1]), cs.number);
						name.setText(info[0]);
						callee = info[0];
						number = cs.number;
						id = Long.parseLong(info[1]);
					}
				}
			
				break;
				
			case 2:
			{
				ObbefenLog.Log_e(getClass().toString(), "DialingActivity Dailing TC_VISUAL_STATE_CONNECT");
				Log.d("incall", "DialingActivity() ENTER two call .hasMake2ndCall"+InCallActivity.hasMake2ndCall);
				Log.d("incall", "DialingActivity() ENTER two call .lineKeyforVmPage"+InCallActivity.lineKeyforVmPage);
				// When a second call is being made or a line-key page is pending, the existing
				// in-call screen is told about the second call and brought forward; the page flag
				// is consumed here. Otherwise, unless the call-waiting screen is running, call
				// type -1 opens the in-call screen and types 0 or 1 open the monitor screen. Every
				// path then finishes this screen.
				if (InCallActivity.hasMake2ndCall || InCallActivity.lineKeyforVmPage) {
					if (InCallActivity.lineKeyforVmPage) {
						InCallActivity.lineKeyforVmPage = false;
					}
					InCallActivity incall = Settings.getInstance().getInCallActivity();
					if (incall != null ) {
						incall.secondCallConnected(callee, number, id);
						Intent i = new Intent();
						i.setClass(DialingActivity.this, InCallActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
								| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						doWidthDialingActivity();
						startActivity(i);
					}
				} else {
					if (!CallWaiting_waitanswer.isRunning) {
						if (mCallType == -1) {
							Log.d("km", "DialingActivity() mCallType == -1");
							Intent i = new Intent();
							i.setClass(DialingActivity.this, InCallActivity.class);
							i.putExtra("com.astrotek.com.sap.CALLEE", callee);
							// The in-call screen receives the caller number reported by the
							// service, not the number dialed here.
							i.putExtra("com.astrotek.com.sap.CALL_NUMBER", TcServiceCallback
									.getInstance().mCallerNumber);
							i.putExtra("com.astrotek.com.sap.AVATAR", id);
							if (isLine) {
								i.putExtra(
										"com.astrotek.com.sap.CALL_TYPE_LINE", true);
							} else {
								i.putExtra(
										"com.astrotek.com.sap.CALL_TYPE_OUTGOING",
										true);
							}
							i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
							doWidthDialingActivity();
							startActivity(i);
							
						}else if(mCallType == 0 || mCallType == 1){
							Log.d("km", "DialingActivity()mCallType == 0 || mCallType == 1");
							Intent i = new Intent();
							i.setClass(DialingActivity.this, Monitor_odp_Activity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							
							i.putExtra("com.astrotek.com.sap.CALL_NUMBER", number);
							i.putExtra("com.astrotek.com.sap.AVATAR",id);
							i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
							i.putExtra("com.astrotek.com.sap.CALL_TYPE_OUTGOING", true);
							i.putExtra("odpid", mOdpId);
							doWidthDialingActivity();
							startActivity(i);
						}
					
					}
				}
				finish();
				break;
			}
			case 4:
			case 5:
			case 6:

				if(preState == 1){
					
				}

				// States 4 to 6 write a call log and close only when the previous state was 1. For
				// example, 1 then 5 logs the call, while 2 then 5 does nothing.
				if (preState == 1) {
					Log.i("<---", "add call log. 2");
					
					CallLogDataSource.getInstance(DialingActivity.this)
							.addCallLog(number, 0, System.currentTimeMillis(),
									0, callee, id, Utils.getAccountId());
					doWidthDialingActivity();
					finish();
				}
				break;
			// Acts like the end button but sends no endCall, leaving onDestroy to end the call if
			// the service is still in state 1.
			case FINISH_ACTIVITY:
				endClicked = true;
				isIdle = true;
				doWidthDialingActivity();
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set by the end button and the self-close. It keeps state 0 from marking the call idle again
	 * and lets onDestroy end a call still in state 1.
	 */
	private boolean endClicked = false;
	/**
	 * Set in initComponents for numbers starting with '*'; read in onResume.
	 */
	private boolean numberStringInvalid = false;
	
	//有特殊状态的
	@Override
	public void gainSpecialStatus(int callType, int callStatus) {
		// Only type-3 calls are handled. Statuses 1 and 2 publish a message of type 0 through the
		// ErrorCodeSubject singleton and notify its observers; other types and statuses are
		// ignored.
		if (callType == CALL_TYPE_PAGE) {
			if (callStatus == CALL_STATU_PAGE_IN_PROGRESS) {
				Log.i("km", "dialing CALL_STATU_PAGE_IN_PROGRESS");
				ErrorCodeSubject codeMsg = ErrorCodeSubject.getInstance();
				codeMsg.setMessage(getString(R.string.paging_in_progress));
				codeMsg.setMessageType(0);
				codeMsg.notifyObservers();
			} else if (callStatus == CALL_STATU__PAGE_UNVAILABLE) {
				ErrorCodeSubject codeMsg = ErrorCodeSubject.getInstance();
				codeMsg.setMessage(getString(R.string.paging_unvailable));
				codeMsg.setMessageType(0);
				codeMsg.notifyObservers();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// PhoneUtils decides whether the key is consumed; only unconsumed keys reach the default
		// handling.
		if(PhoneUtils.onKeyBackGoHome(this, keyCode, event)){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds the four LED buttons to lines "pstn1" to "pstn4". Each call builds a new handler on
	 * the main looper. The activity is held through a WeakReference, so the handler alone does not
	 * keep it reachable.
	 */
	@Override
	public LineStateHandler getLineStateHandler() {
		ledOne = (Button) findViewById(R.id.line1);
		ledTwo = (Button) findViewById(R.id.line2);
		ledThree = (Button) findViewById(R.id.line3);
		ledFour = (Button) findViewById(R.id.line4);
		lineHandler = new LineStateHandler(new WeakReference<Activity>(this),getMainLooper());
		lineHandler.addLine(ledOne, "pstn1");
		lineHandler.addLine(ledTwo, "pstn2");
		lineHandler.addLine(ledThree, "pstn3");
		lineHandler.addLine(ledFour, "pstn4");
		return lineHandler;
	}
	
	@Override
	public void onRingTone(int status) {
		// Status 5 stops and drops the local tone; any other status leaves it playing.
		if (status == 5) {
			if (mToneRingManager != null) {
				mToneRingManager.stopTone();
				mToneRingManager = null;
			}
		}
	}

	/**
	 * Triggered through IncomingActivity's listener; stops the tone and closes the screen. The
	 * manager reference stays set until onDestroy stops and clears it.
	 */
	@Override
	public void onStopRingBackTone() {
		System.out.println("onStopRingBackTone()");
		if (mToneRingManager != null) {
			mToneRingManager.stopTone();
		}
		finish();
	}

	@Override
	public void onProximitySensorChanged(boolean isProximity) {
		boolean speakerOn = false;
		if (audioManager != null) {
			speakerOn = audioManager.isSpeakerphoneOn();
			Log.i("rkt","DialingActivity. speacker on ? = "+ speakerOn);
		}
		PhoneUtils.onProxSensorChangeView(this, isProximity,speakerOn);
	}

	@Override
	public void onRingBackTone(int status) {
		System.out.println("onRingBackTone .............");
		if (mToneRingManager != null) {
			System.out.println("onStopRingBackTone()");
			mToneRingManager.stopTone();
		}
		int resId = R.raw.ringback_tone;
		mToneRingManager = new ToneRingManager();
		Uri uri = PhoneUtils.getResourceUri(this, resId);
		mToneRingManager.createMedia();
		mToneRingManager.playTone(uri);
	}
	
	/**
	 * Static flag set by OnProtocolError for error codes 404, 486 and 603; nothing in this class
	 * clears it.
	 */
	public static boolean isRoolBack = false;
	@Override
	public void OnProtocolError(int errorCode) {
		if ((errorCode == 404) ||(errorCode == 486) || (errorCode == 603)) {
			isRoolBack = true;
		}
	}
}
