package com.obbefen.m51.odp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.Incall_keypads;
import com.obbefen.m51.R;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentActivity;
import com.obbefen.m51.widget.LineStateHandler;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.lang.ref.WeakReference;

public class Monitor_odp_Activity extends HomeToIntentActivity implements
		View.OnClickListener, TcServiceCallback.ICallStateListener, TcServiceCallback.IOpenDoorListener,
		Interface.IProxSensorListener {

	public static final int MSG_OPEN_DOOR_STUTES_SUCCESS = 8;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN = 21;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG = 22;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_OTHER = 23;
	private static final int SHOW_IMG_MSG = 0;
	private static final int DISPLAY_IMAG_MSG = 1;
	private static final String TAG = "Monitor_odp_Activity";

	private Bitmap tempBitmap;
	private TextView curStatus;
	private Button mCallButton, mOpenBtn, mKeyboardBtn, mMuteButton, mSpeakerButton,
			mCaptureBtn, mTakephotoBtn;
	private boolean muted = false;
	private AudioManager audioManager = null;
	private TextView mName;
	private ODPCameraView mIvCamera;

	private int mOdpId;
	private String mOdpServerIP;
	private String mOdpName;
	private int mOdpPort;
	private String mOdpNumber;
	private char mPassworFlag;

	private int timerCount = 0;
	private long mStartTime = System.currentTimeMillis();
	private int callType = 0;
	private TcServiceCallback.CallState mCs;
	private GainDataAsyncODPImage mGainOdpImage;
	private Handler handlerCallTimer = new Handler();
	private Runnable runCallTimer = new Runnable() {

		public void run() {
			int uptime = ++timerCount;

			curStatus.setText(PhoneUtils.formatTime(uptime));
			handlerCallTimer.postDelayed(runCallTimer, 1000);

		}
	};
	private Handler mCallHandle = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

		}

	};
	private int mCount = 0;
	private boolean isCaputure = false;// 用于设置图抓图
	private boolean isCaputureBtn = false;
	private boolean isOpenCamera = true;// true = open,false =close
	private boolean isOpenDoor = false;
	private Bitmap mBmImg;
	@SuppressWarnings("unused")
	private Handler mHandler;
	private LineStateHandler lineHandler;
	private Button ledOne, ledTwo, ledThree, ledFour;
	public static boolean isRunning = false;
	private int mCurState;
	private TextView mLoadTitle;
	private final int FINISH_ACTIVITY = 100;
	private boolean isStartSocket = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.monitor_odp);
		isRunning = true;
		TcServiceCallback.addOpenDoorStatus(this);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		initLineHandler();
		TcServiceCallback.addCallSateListener(this);
		initComponents();
		loadData();
		handlerCallTimer.postDelayed(runCallTimer, 1000);

		mHandler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DISPLAY_IMAG_MSG:
					Log.d("km", "DISPLAY_IMAG_MSG");
					if (tempBitmap != null && !tempBitmap.isRecycled() && !isCaputure) {
						Log.i("km", "recycle()");
					}

					break;
				case SHOW_IMG_MSG:
					mImgShowed = true;
					break;
				case MSG_OPEN_DOOR_STUTES_SUCCESS:
                    Log.i(TAG, "door is open !!");
					break;
				case MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN:
                    Log.i(TAG, "door has been opened !!");
                    break;
                case MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG:
                    Log.i(TAG, "the password is wrong !!");
					break;
				case MSG_OPEN_DOOR_STUTES_FAIL_OTHER:
                    Log.i(TAG, "other reason !!");
					break;
                case FINISH_ACTIVITY:
					Monitor_odp_Activity.this.finish();
					break;
				default:
					break;
				}
			}

		};
		if ("com.obbefen.m51.odp.OdpIncomingActivity".equals(getIntent().getAction())) {
			isStartSocket = false;
		}
		connectionODPService();
	}
	/***
	 * 连接ODP获取图像流数据
	 **/
	private void connectionODPService() {
		mGainOdpImage = GainDataAsyncODPImage.getInstance();

		if (isStartSocket) {
			mGainOdpImage = null;
			mGainOdpImage = GainDataAsyncODPImage.getInstance();
			if (mOdpServerIP != null && mOdpPort != -1 && mOdpPort > 0 && mOdpPort <= 65536) {
				Log.d("km", "Monitor_odp_Activity ,mGainOdpImage.execute()");
				mGainOdpImage.execute(mOdpServerIP, mOdpPort);
			}
		}
	}

	protected void onStart() {
		super.onStart();
		Interface.addProxSensorListener(this);
	}

	protected void onStop() {
		super.onStop();
		Interface.delProxSensorListener(this);
	}

	/**
	 * 设置扬声器的状态
	 * */
	private void setSpeaker() {
		mSpeakerButton.setBackgroundResource(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg_pressed
				: R.drawable.incall_bg);
		mSpeakerButton.setCompoundDrawables(null, getDrawableWithBounds(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
				: R.drawable.incall_bg2_normal), null, null);
	}

	/**
	 * 停止或开启摄像头捕捉
	 * */
	private void StopCapture() {
		if (isOpenCamera) {
			isOpenCamera = false;
		} else {
			isOpenCamera = true;
		}
		mCaptureBtn.setBackgroundResource(!isOpenCamera ? R.drawable.incall_bg_pressed : R.drawable.incall_bg);
		mCaptureBtn.setCompoundDrawables(null,
				getDrawableWithBounds(!isOpenCamera ? R.drawable.image_pressed : R.drawable.image_yellow), null, null);

		mIvCamera.setCameraVisible(isOpenCamera);
	}

	/**
	 * 初始化控件
	 * */
	private void initComponents() {
		curStatus = (TextView) findViewById(R.id.time);
		mName = (TextView) findViewById(R.id.name);
		mIvCamera = (ODPCameraView) findViewById(R.id.monitor_odpview);

		mCallButton = (Button) findViewById(R.id.end);
		mCallButton.setOnClickListener(this);
		mSpeakerButton = (Button) findViewById(R.id.speaker);
		mSpeakerButton.setOnClickListener(this);
		mMuteButton = (Button) findViewById(R.id.mute);
		mMuteButton.setOnClickListener(this);
		mOpenBtn = (Button) findViewById(R.id.open);
		mOpenBtn.setOnClickListener(this);
		mCaptureBtn = (Button) findViewById(R.id.capture);
		mCaptureBtn.setOnClickListener(this);
		mTakephotoBtn = (Button) findViewById(R.id.takephoto);
		mTakephotoBtn.setOnClickListener(this);
		mKeyboardBtn = (Button) findViewById(R.id.keypad);
		mKeyboardBtn.setOnClickListener(this);

		setSpeaker();

		mSpeakerButton.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg2_normal), null, null);
		mMuteButton.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg1_normal), null, null);
		mKeyboardBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.incall_bg6_normal), null, null);
		mOpenBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.opendoor_green), null, null);
		mCaptureBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.image_yellow), null, null);
		mTakephotoBtn.setCompoundDrawables(null, getDrawableWithBounds(R.drawable.camera_blue), null, null);
	}

	/**
	 * 加载传入的数据
	 * */
	private void loadData() {
		Intent intent = getIntent();
		Bundle infoBundle = intent.getExtras();
		if (infoBundle != null) {
			
			if (infoBundle.getBoolean("com.astrotek.com.sap.CALL_TYPE_OUTGOING")) {
				callType = 0;
			} else if (infoBundle.getBoolean("com.astrotek.com.sap.CALL_TYPE_INCOMING")) {
				callType = 1;
			}
			
			if ("com.obbefen.m51.odp.OdpIncomingActivity".equals(intent.getAction())) {
				isStartSocket = false;
			}
			
			if (infoBundle != null && TcServiceCallback.getInstance().mODPIPInfo != null) {
				mOdpId = infoBundle.getInt("odpid");
				Log.i("km", "mOdpId =" + mOdpId);
				if (mOdpId != -1) {
					mOdpServerIP = TcServiceCallback.getInstance().mODPIPInfo[mOdpId];
					mOdpPort = TcServiceCallback.getInstance().mODPPort[mOdpId];
					mOdpName = TcServiceCallback.getInstance().mODPDisplayName[mOdpId];
					mOdpNumber = TcServiceCallback.getInstance().mODPNumber[mOdpId];
					mPassworFlag = TcServiceCallback.getInstance().mODPPasswordFlag[mOdpId];
					if (!TextUtils.isEmpty(mOdpName)) {
						mName.setText(mOdpName);
					}
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Interface.proxSensorNear) {
			onProximitySensorChanged(true);
		} else {
			onProximitySensorChanged(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void finish() {
		super.finish();
		if (isFinishing()) {
			int callDuration = (int) (System.currentTimeMillis() - mStartTime);
			CallLogDataSource.getInstance(this).addCallLog(mOdpNumber, callType,
					mStartTime, callDuration, mOdpName, 0L, Utils.getAccountId());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		
		OdpCilent.getTcpClient().closeTcpSocket();
		if (mGainOdpImage != null && !mGainOdpImage.isCancelled()) {
			mGainOdpImage.setIreturnBitmap(null);
			Log.i("tst", "Monitor_odp_Activity() mGainOdpImage == null");
			mGainOdpImage.cancel(true);
			GainDataAsyncODPImage.instance.cancel(true);
			GainDataAsyncODPImage.instance = null;
			mGainOdpImage = null;
		}

		if (audioManager.isSpeakerphoneOn()) {
			audioManager.setSpeakerphoneOn(false);
		}
		TcServiceCallback.delOpenDoorStatus(this);
		handlerCallTimer.removeCallbacks(runCallTimer);

		TcServiceCallback.delCallStateListener(this);
		if (mBmImg != null && !mBmImg.isRecycled()) {
			mBmImg.recycle();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mute:
			muted = !muted;
			Log.i("km", "mute = " + muted);
			MediaEngineCoreManager.getInstance().MuteMIC(muted ? 1 : 0);

			mMuteButton.setBackgroundResource(!muted ? R.drawable.incall_bg
					: R.drawable.incall_bg_pressed);
			mMuteButton.setCompoundDrawables(null, getDrawableWithBounds(muted ? R.drawable.incall_bg1_pressed
							: R.drawable.incall_bg1_normal), null, null);
			break;

		case R.id.speaker:
			PhoneUtils.closeSpeaker(audioManager);
			mSpeakerButton.setBackgroundResource(!audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg
					: R.drawable.incall_bg_pressed);
			mSpeakerButton.setCompoundDrawables(null, getDrawableWithBounds(audioManager.isSpeakerphoneOn() ? R.drawable.incall_bg2_pressed
					: R.drawable.incall_bg2_normal), null, null);
			break;
		case R.id.keypad:
			Intent intent = new Intent();
			intent.setClass(this, Incall_keypads.class);
			startActivity(intent);
			break;
		case R.id.end:
			TcCallManager.GetInstance().endCall();
			if (mCurState == 0) {
				this.finish();
			}
			break;
		case R.id.open:
			/**
			 * 控制开门
			 */
			if (mOdpId != -1) {
				Log.i("km", "BEIBNG:opendoor mPassworFlag = " + (int) mPassworFlag);
				if (isOpenDoor) {
					isOpenDoor = false;
				} else {
					if (mPassworFlag == 1) {
						ShowPasswardDialog();
					} else {
						TcCallManager.GetInstance().OpenDoor(mOdpNumber, null);
						TcCallManager.GetInstance().endCall();
						mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 1000);
						isOpenDoor = true;
					}
				}

				mOpenBtn.setBackgroundResource(!isOpenDoor ? R.drawable.incall_bg
						: R.drawable.incall_bg_pressed);
				mOpenBtn.setCompoundDrawables(null, getDrawableWithBounds(isOpenDoor ? R.drawable.opendoor_pressed
						: R.drawable.opendoor_green), null, null);
			}
			break;
		case R.id.capture:
			/** 开启和关闭摄像头 */
			StopCapture();
			break;
		case R.id.takephoto:
			if (isCaputure) {
				isCaputure = false;
			} else {
				isCaputure = true;
				mBmImg = mIvCamera.getFrame();
				isCaputure = PhoneUtils.storeInSD(mBmImg, ++mCount);
				if (isCaputure) {
					isCaputure = false;
				}
			}
			if (isCaputureBtn) {
				isCaputureBtn = false;
			} else {
				isCaputureBtn = true;
			}
			mTakephotoBtn.setBackgroundResource(!isCaputureBtn ? R.drawable.incall_bg
					: R.drawable.incall_bg_pressed);
			mTakephotoBtn.setCompoundDrawables(null, getDrawableWithBounds(isCaputureBtn ? R.drawable.camera_pressed
					: R.drawable.camera_blue), null, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取控件的图片
	 * @param resView
	 * @return Drawable
	 * @see #mCaptureBtn
	 * @see #mSpeakerButton
	 * @see #mMuteButton
	 * @see #mKeyboardBtn
	 * @see #mOpenBtn
	 * @see #mTakephotoBtn
	 * */
    private Drawable getDrawableWithBounds(int resView) {
        Drawable drawable = getResources().getDrawable(resView);
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight()));
        return drawable;
    }
    
	/**
	 * 触发弹窗
	 * */
	private void ShowPasswardDialog() {
		final EditText edit = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.odp_password))
				.setIcon(android.R.drawable.ic_dialog_info).setView(edit)
				.setNegativeButton(getString(R.string.setting_factory_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								TcCallManager.GetInstance().OpenDoor(mOdpNumber, edit.getText().toString());
								TcCallManager.GetInstance().endCall();
								mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 1000);
								Log.i("km", "mOdpNumber" + mOdpNumber);
								isOpenDoor = true;
							}
						})
				.setPositiveButton(getString(R.string.setting_factory_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
							}
						}).show();
	}
    
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (PhoneUtils.onKeyBackGoHome(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public LineStateHandler getLineStateHandler() {
		ledOne = (Button) findViewById(R.id.line1);
		ledTwo = (Button) findViewById(R.id.line2);
		ledThree = (Button) findViewById(R.id.line3);
		ledFour = (Button) findViewById(R.id.line4);

		lineHandler = new LineStateHandler(new WeakReference<Activity>(this),
				this.getMainLooper());
		lineHandler.addLine(this.ledOne, "pstn1");
		lineHandler.addLine(this.ledTwo, "pstn2");
		lineHandler.addLine(this.ledThree, "pstn3");
		lineHandler.addLine(this.ledFour, "pstn4");

		if (TcServiceCallback.appType == 0) {
			ledTwo.setVisibility(View.GONE);
			ledThree.setVisibility(View.GONE);
			ledFour.setVisibility(View.GONE);
		}
		return lineHandler;
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		mCs = cs;
		mCurState = cs.state;
		Message msg = new Message();
		msg.what = mCurState;
		mCallHandle.sendMessage(msg);
	}
	
	private boolean mImgShowed = false;

	@Override
	public void onOpenDoorState(char[] ODPStatus, char[] ODPfailcode) {

		if (ODPStatus != null) {
			for (int i = 0; i < 2; i++) {
				int j = i;
				if (ODPfailcode[j] == '\u0001') {
					Log.i("km", "door has been opened !!");
				} else if (ODPfailcode[j] == '\u0002') {
					Log.i("km", "the password is not right !!");
					mHandler.sendEmptyMessage(MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG);
				} else if (ODPfailcode[j] == '\u0003') {
					Log.i("km", "other reason !!!!");
				}
			}
		}
	}

	@Override
	public void onProximitySensorChanged(boolean isNear) {

		boolean isSpeakerphoneOn = false;
		if (audioManager != null) {
			isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
			Log.i("rkt", "Monitor_odp_Activity. speacker on ? = "
					+ isSpeakerphoneOn);
		}
		PhoneUtils.onProxSensorChangeView(this, isNear, isSpeakerphoneOn);
	}
}
