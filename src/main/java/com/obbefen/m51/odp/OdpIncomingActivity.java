package com.obbefen.m51.odp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ScreenUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.R;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentActivity;
import com.obbefen.m51.support.MyRingTone;
import com.obbefen.m51.support.MyRingToneManager;
import com.obbefen.m51.widget.LineStateHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OdpIncomingActivity extends HomeToIntentActivity implements
		TcServiceCallback.ICallStateListener, View.OnClickListener, TcServiceCallback.IOpenDoorListener {

	private static final String TAG = "OdpIncomingActivity";
	private GainDataAsyncODPImage mGainOdpImage;

	private ODPCameraView mCamera;
	private Button mAnswer;
	private Button mRefuse;
	private Button mOPen;
	private TextView mName;

	private Bitmap mBmImg;
	private Context mContext;

	private String mOdpServerIP; // ODP IP address
	private int mOdpPort = -1;

	private Button ledOne, ledTwo, ledThree, ledFour;

	private LineStateHandler mLineStateHandler;

	private String mOdpNumber; // ODP number

	private boolean isStartSocket = true;

	private Thread listenCallStateThread = null;

	private int mOdpId = -1;

	private static final int SHOW_IMG_MSG = 0;
	private static final int DISPLAY_IMAG_MSG = 1;
	public static boolean isRunning = false;

	public static final int MSG_OPEN_DOOR_STUTES_SUCCESS = 8;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN = 21;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG = 22;
	public static final int MSG_OPEN_DOOR_STUTES_FAIL_OTHER = 23;

	@Override
	public void doOdpIncomingActivity() {
		if (!isFinishOnce){
			super.doOdpIncomingActivity();
			isFinishOnce = true;
		}			
	}

	@Override
	public LineStateHandler getLineStateHandler() {
		ledOne = (Button) findViewById(R.id.line1);
		ledTwo = (Button) findViewById(R.id.line2);
		ledThree = (Button) findViewById(R.id.line3);
		ledFour = (Button) findViewById(R.id.line4);
		mLineStateHandler = new LineStateHandler(
				new WeakReference<Activity>(this), getMainLooper());
		mLineStateHandler.addLine(ledOne, "pstn1");
		mLineStateHandler.addLine(ledTwo, "pstn2");
		mLineStateHandler.addLine(ledThree, "pstn3");
		mLineStateHandler.addLine(ledFour, "pstn4");
		if (TcServiceCallback.appType == 0){
			ledTwo.setVisibility(View.GONE);
			ledThree.setVisibility(View.GONE);
			ledFour.setVisibility(View.GONE);
		}			
		return mLineStateHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		mContext = this;
		mSp = this.getSharedPreferences("PREF_SETTING", Context.MODE_PRIVATE);
		setContentView(R.layout.odb_incoming_activity);
		initLineHandler();
		TcServiceCallback.addOpenDoorStatus(this);
		TcServiceCallback.addCallSateListener(this);

		if ((TcServiceCallback.TC_CM_CALL_OPT_IG_TRUNKCALL & TcServiceCallback.getInstance().mOptions) > 0)
			RingStartCallBack(1);
		else
			RingStartCallBack(0);

		initView();
		initData();
		connectionODPService();
	}

	/**
	 * Starts the image task that connects to the ODP service
	 * */
	private void connectionODPService() {
        GainDataAsyncODPImage.instance = null;
		mGainOdpImage = GainDataAsyncODPImage.getInstance();
		if (isStartSocket && mOdpServerIP != null && mOdpPort != -1	&& mOdpPort > 0 && mOdpPort <= 65536) {
			mGainOdpImage.execute(mOdpServerIP, mOdpPort);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!isListenCallStateThreadStarted) {
			isListenCallStateThreadStarted = true;
			listenCallStateThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Log.i("km", "CallStateThread thread start");
					while (startListenCallStateThread) {
						if (isNaturalHandup()) {
							Message msg = new Message();
							msg.what = FINISH_ACTIVITY;
							mHandler.sendMessage(msg);
							callComingPagefinished = true;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			listenCallStateThread.start();
		}
	}


	private Handler mCallHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_IMG_MSG:
				if(callHandled){
					finish();
				}
				break;

			case 2: // call connected
				isIntent = true;
				Intent intent = new Intent(OdpIncomingActivity.this,
						Monitor_odp_Activity.class);
				intent.putExtra("com.astrotek.com.sap.CALLEE", name);
				intent.putExtra("com.astrotek.com.sap.CALL_NUMBER", mOdpNumber);
				intent.putExtra("odpid", mOdpId);
				intent.putExtra("com.astrotek.com.sap.ANSWER_CALL", true);
				intent.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
				intent.setAction("com.obbefen.m51.odp.OdpIncomingActivity");
				doOdpIncomingActivity();
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	
	boolean isFinishOnce = false;

	/** 启动监听通话状态的线程 */

	private volatile boolean startListenCallStateThread = true;

	private String name;

	private final int FINISH_ACTIVITY = 100;

	private boolean isListenCallStateThreadStarted;

	private boolean callComingPagefinished;

	private boolean callHandled = false;

	private boolean isNaturalHandup() {
		if (TcServiceCallback.getInstance().mCurrentCallState == 0
				&& !callComingPagefinished && !callHandled) {
			return true;
		}
		return false;
	}

	private boolean isOpenDoor = false;

	private Bitmap tempBitmap = null;

	private ArrayList<Bitmap> recycle = new ArrayList<>();

	private MyRingTone mRingTone;

	private SharedPreferences mSp;

	private void initData() {
		Bundle extras = getIntent().getExtras();
		name = extras.getString("com.astrotek.com.sap.CALLEE");
		mOdpNumber = extras.getString("com.astrotek.com.sap.CALL_NUMBER");
		mOdpId = extras.getInt("odpid", -1);
		Log.i("km", "mOdpId =" + mOdpId);
		if (mOdpId != -1) {
			name = TcServiceCallback.getInstance().mODPDisplayName[mOdpId];
			mOdpServerIP = TcServiceCallback.getInstance().mODPIPInfo[mOdpId];
			mOdpPort = TcServiceCallback.getInstance().mODPPort[mOdpId];
			mOdpPassword = TcServiceCallback.getInstance().mODPPasswordFlag[mOdpId];
		}
		if (!TextUtils.isEmpty(name)) {
			mName.setText(name);
		}
	}

	private void RingStartCallBack(int call_type) {
		if (mSp != null) {
			String recallRing = null;
			// 获取当前用户设置的响铃状态
			String ring_type_icm = mSp.getString("RING_TONE_ICM", "");
			String ring_type_trunk = mSp.getString("RING_TONE_TRUNK", "");
			if (call_type == 0)
				recallRing = ring_type_icm;
			else
				recallRing = ring_type_trunk;
			Uri ringtoneUri = PhoneUtils.getResourceUri(mContext,
					R.raw.ringing);
			if (!recallRing.equals("") && !recallRing.equals("default")) {
				if (!recallRing.equals("default")
						&& !recallRing.equals("sdk")) {
					Uri tmpuri = Uri.parse(recallRing);
					if (mRingTone != null && mRingTone.isPlaying()) {
						mRingTone.stop();
						ObbefenLog.Log(getClass().toString(), "ring stop");
						mRingTone = null;
					}
					mRingTone = null;
					if (mRingTone == null)
						mRingTone = MyRingToneManager.getRingtone(this, tmpuri,
								-1);
					if (mRingTone != null && !mRingTone.isPlaying()) {
						ObbefenLog.Log(getClass().toString(),
								" sdcard ringtoneUri =" + tmpuri);
						mRingTone.play();
					}
				}

			} else {
				if (mRingTone != null && mRingTone.isPlaying()) {
					mRingTone.stop();
					ObbefenLog.Log(getClass().toString(), "ring stop");
					mRingTone = null;
				}
				mRingTone = null;
				if (mRingTone == null)
					mRingTone = MyRingToneManager.getRingtone(this, ringtoneUri,
							-1);
				if (mRingTone != null && !mRingTone.isPlaying()) {
					ObbefenLog.Log_i(getClass().toString(),
							" default ringtoneUri =" + ringtoneUri);
					mRingTone.play();
				}
			}
		}
	}

	/** 初始化View */
	private void initView() {
		mAnswer = (Button) findViewById(R.id.answer);
		mRefuse = (Button) findViewById(R.id.refuse);
		mOPen = (Button) findViewById(R.id.open);
		mCamera = (ODPCameraView) findViewById(R.id.camera);
		mName = (TextView) findViewById(R.id.name);
		mAnswer.setOnClickListener(this);
		mRefuse.setOnClickListener(this);
		mOPen.setOnClickListener(this);
		mCamera.setOnClickListener(this);
		mName.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
		
		if (mRingTone != null && mRingTone.isPlaying()) {
			mRingTone.stop();
			mRingTone = null;
		}

		if (isIntentToInCallActitiy()) {
			Log.i("km", "finish do nothings");
		} else {
			OdpCilent.getTcpClient().closeTcpSocket();
			if (mGainOdpImage != null && !mGainOdpImage.isCancelled()) {
				mGainOdpImage.setIreturnBitmap(null);
				mGainOdpImage.cancel(true);
                GainDataAsyncODPImage.instance.cancel(true);
				GainDataAsyncODPImage.instance = null;
				mGainOdpImage = null;
			}
		}
	}

	private boolean isIntent = false;

	private boolean isIntentToInCallActitiy() {
		return isIntent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isRunning = false;
		stopRing();
		TcServiceCallback.delOpenDoorStatus(this);
		startListenCallStateThread = false;
		TcServiceCallback.delCallStateListener(this);
	}

	private void insertCallLog() {
		CallLogDataSource.getInstance(this).addCallLog(mOdpNumber,
				2, System.currentTimeMillis(), 0, name, -1L,
				Utils.getAccountId());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenKeeper.lightAndUnlockScreen();
	}

	@Override
	protected void onStop() {
		super.onStop();
		screenKeeper.lightOffScreen();
	}

	private TcServiceCallback.CallState mCs;
	private int mCurState;

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		mCs = cs;
		mCurState = cs.state;
		Message msg = new Message();
		msg.what = mCurState;
		mCallHandle.sendMessage(msg);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.answer:
			// 接听
			callHandled = true;
			TcCallManager.GetInstance().acceptCall();
			stopRing();
			isIntent = true;
			break;
		case R.id.refuse:
			// 拒绝
			callHandled = true;
			TcCallManager.GetInstance().rejectCall();
			stopRing();
			insertCallLog();
			finish();
			break;
		case R.id.open:
			callHandled = true;
			// 开门
			if (mOdpId != -1) {
				Log.i("km", "BEIBNG:open" + (int) mOdpPassword);

				Log.i("km", "mOdpNumber" + mOdpNumber);

				if (isOpenDoor) {
					isOpenDoor = false;
				} else if (mOdpPassword == '\u0001') {
					// 需要输入密码
					ShowPasswordDialog();
				} else {
					TcCallManager.GetInstance().OpenDoor(mOdpNumber, null);
					TcCallManager.GetInstance().endCall();
					mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 1000);
					isOpenDoor = true;
				}
			}
			insertCallLog();
			stopRing();
			break;
		default:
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

	private void stopRing() {
		if (mRingTone != null && mRingTone.isPlaying()) {
			mRingTone.stop();
			mRingTone = null;
		}
	}

	private char mOdpPassword;

	private ScreenUtils screenKeeper = new ScreenUtils(ObbefenApp.getAppInstance());

	private void ShowPasswordDialog() {
		final EditText edit = new EditText(this);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.odp_password))
				.setIcon(android.R.drawable.ic_dialog_info).setView(edit)
				.setNegativeButton(getString(R.string.setting_factory_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								TcCallManager.GetInstance()
										.OpenDoor(
												TcServiceCallback.getInstance().mODPNumber[mOdpId],
												edit.getText().toString());
								TcCallManager.GetInstance().endCall();
								mHandler.sendEmptyMessageDelayed(FINISH_ACTIVITY, 1000);
								isOpenDoor = true;
							}

						})
				.setPositiveButton(getString(R.string.setting_factory_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_IMG_MSG:
				break;
			case DISPLAY_IMAG_MSG:
				Log.d(TAG, "DISPLAY_IMAG_MSG");
				if (tempBitmap != null && !tempBitmap.isRecycled()) {
					Log.i(TAG, "recycle()");
				}
				break;
			case MSG_OPEN_DOOR_STUTES_SUCCESS: {
				Log.i(TAG, "door is open !!");
				break;
			}
			case MSG_OPEN_DOOR_STUTES_FAIL_HAS_OPEN: {
				Log.i(TAG, "door has been opened !!");
				break;
			}
			case MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG: {
				Log.i(TAG, "the password is wrong!!");
				break;
			}
			case MSG_OPEN_DOOR_STUTES_FAIL_OTHER: {
				Log.i(TAG, "other reason !!");
				break;
			}
			case FINISH_ACTIVITY:
				Log.i(TAG, "FINISH_ACTIVITY");
				stopRing();
				finish();
				break;
			}
		};
	};

	@Override
	public void onOpenDoorState(char[] ODPStatus, char[] typeStatus) {
		if (ODPStatus != null) {
			for (int mOdpId = 0; mOdpId < 2; mOdpId++) {
				if (typeStatus[mOdpId] == '\u0001') {
					Log.i("km", "door has been opened !!");
				} else if (typeStatus[mOdpId] == '\u0002') {
					Log.i("km", "the password is not right !!");
					mHandler.sendEmptyMessage(MSG_OPEN_DOOR_STUTES_FAIL_PASSWORD_WRONG);
				} else if (typeStatus[mOdpId] == '\u0003') {
					Log.i("km", "other reason !!!!");
				}

			}
		}

	}
}
