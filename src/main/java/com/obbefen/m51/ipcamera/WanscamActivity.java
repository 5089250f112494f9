/*
 * Shows a camera's snapshot stream in an ImageView through WanscamCore, and pans the camera with
 * four arrow buttons placed over the screen in their own WindowManager windows. onCreate copies
 * the address and account from the intent into static fields and gives the core a handler. That
 * handler dismisses the progress dialog on the first frame, or closes the screen on a connection
 * error. onResume starts the preview and adds the buttons, onPause removes them and stops the
 * preview, and onStop finishes the activity. Pressing an arrow claims controlId under a shared
 * ReentrantLock and starts a thread that sends one-step CGI commands until the release sets
 * controlId back to -1. Once the first frame shows, the image accepts pinch zoom and double-tap
 * reset, and service callbacks close the screen on a call state change or offer an offline dialog.
 */
package com.obbefen.m51.ipcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.R;
import com.obbefen.m51.widget.LineStateHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.locks.ReentrantLock;

public class WanscamActivity extends Activity implements TcServiceCallback.ICallStateListener,
		View.OnTouchListener, WanscamCore.WanscamCoreListener, TcServiceCallback.IIpcameraNotify {
	private LineStateHandler lineHandler = null;
	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	WindowManager.LayoutParams wmParams1;
	private ImageView imageView = null;
	private ImageView leftbtn = null;
	private ImageView rightbtn = null;
	private ImageView upBtn = null;
	private ImageView downBtn = null;
	ProgressDialog pD;
	private float fPosBtnX = 0;
	private float fPosBtnY = 0;
	/**
	 * Current alpha of all four direction buttons, from 0 to 0xFF, changed only by the fade
	 * handler.
	 */
	private int mAlpha = 0;
	/**
	 * Direction code claimed by the button being held, or -1 when none is held; it is read and
	 * written under lock so the touch listeners and the repeat thread agree on it.
	 */
	private int controlId = -1;
	private WanscamCore wanscamCore = null;
	static final String LOG_TAG = "WanscamActivity";
	/**
	 * These are static, so values from the most recently created instance are shared by every
	 * instance and read by all the camera command methods.
	 */
	public static String strURL = null;
	/**
	 * Compared in onChange against the service's camera URL list to find this camera's entry.
	 */
	private String strURL1 = "";
	public static String strPort = null;
	public static String strUser = null;
	public static String strPwd = null;
	private final int nTimeForOperateSleep = 300;
	private Activity mActivity = null;
	/**
	 * Set before each fade message so the handler knows whether to keep re-posting in the same
	 * direction.
	 */
	private boolean isHide;
	private boolean bShowOperateBtn = false;
	/**
	 * Guards controlId between the UI thread and the threads started by createControlThread.
	 */
	private ReentrantLock lock = new ReentrantLock();
	// what == 1 fades the direction buttons in, what == 0 fades them out
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 && mAlpha < 0xFF) {
				// A step of 1000 overshoots the range, so the clamp below makes the fade a single
				// step: from 0, 0 + 1000 = 1000 is clamped to 255, and the re-post condition is
				// already false.
				mAlpha += 1000;
				if (mAlpha > 0xFF)
					mAlpha = 0xFF;
				leftbtn.setAlpha(mAlpha);
				leftbtn.invalidate();
				leftbtn.setEnabled(true);

				rightbtn.setAlpha(mAlpha);
				rightbtn.invalidate();
				rightbtn.setEnabled(true);

				upBtn.setAlpha(mAlpha);
				upBtn.invalidate();
				upBtn.setEnabled(true);

				downBtn.setAlpha(mAlpha);
				downBtn.invalidate();
				downBtn.setEnabled(true);

				// Re-posts only while showing and not yet opaque; a later hideFloatView flips
				// isHide and ends this chain.
				if (!isHide && mAlpha < 0xFF)
					mHandler.sendEmptyMessageDelayed(1, 100);
			} else if (msg.what == 0 && mAlpha > 0) {
				// This has the same one-step effect: 255 - 1000 is clamped to 0.
				mAlpha -= 1000;
				if (mAlpha < 0)
					mAlpha = 0;

				leftbtn.setAlpha(mAlpha);
				leftbtn.invalidate();
				leftbtn.setEnabled(false);

				rightbtn.setAlpha(mAlpha);
				rightbtn.invalidate();
				rightbtn.setEnabled(false);

				upBtn.setAlpha(mAlpha);
				upBtn.invalidate();
				upBtn.setEnabled(false);

				downBtn.setAlpha(mAlpha);
				downBtn.invalidate();
				downBtn.setEnabled(false);

				if (isHide && mAlpha > 0)
					mHandler.sendEmptyMessageDelayed(0, 100);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("yy", "onCreate ....");
		TcServiceCallback.addIpcameraNotifyListener(WanscamActivity.this);
		TcServiceCallback.addCallSateListener(WanscamActivity.this);
		// getExtras is dereferenced at once, so the launching intent must carry these extras.
		Bundle infoBundle = getIntent().getExtras();
		strURL = infoBundle.getString("src");
		strURL1 = infoBundle.getString("src1");
		strUser = infoBundle.getString("adminname");
		strPwd = infoBundle.getString("adminpwd");
		strPort = infoBundle.getString("port");
		Log.i("yy", "strURL =" + strURL + ",strUser =" + strUser + ",strPwd ="
				+ "****" + ",strPort" + strPort);
		// This has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ip_wanscam);


		mActivity = WanscamActivity.this;
		imageView = (ImageView) this.findViewById(R.id.ImageView);

		// Stays up until the preview handler reports the first frame or a failure.
		pD = new ProgressDialog(this);
		if (pD != null && !pD.isShowing()) {
			pD.show();
		}

		// This local handler hides the fade handler field; it only receives preview events, 1 and
		// 2, from WanscamCore.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// first frame displayed
				case 1: {

					if (pD != null && pD.isShowing()) {
						pD.dismiss();
					}

					break;
				}

				// connection failed
				case 2:
					if (pD != null && pD.isShowing()) {
						pD.dismiss();
					}

					String strToast = getString(R.string.wanscam_httpconnectionException);
					Toast.makeText(mActivity, strToast, Toast.LENGTH_LONG)
							.show();
					Log.i("yy", "HINT_EXCEPTION ....");
					// The buttons live in the window manager, not in the layout, so they are
					// removed before finishing; otherwise they would stay on screen.
					unInitFloatView();

					wanscamCore.stopPreview();

					finish();
					break;

				default:
					break;

				}

			}
		};

		wanscamCore = new WanscamCore(WanscamActivity.this);
		wanscamCore.setImageView(imageView, mHandler);

	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("yy", "onResume ....");

		// A missing or empty src falls back to a fixed default host, port and account with an
		// empty password.
		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			Log.i("yy", "onResume ..strURL != null..-->" + strURL);
			wanscamCore.initNetworkParm(strURL, strPort, strUser, strPwd);
			// Credentials are URL-encoded so characters such as & or = cannot split the query.
			wanscamCore.startPreview("/snapshot.cgi?user=" + encodeQuery(strUser) + "&pwd="
					+ encodeQuery(strPwd));

		} else {
			Log.i("yy", "onResume ..strURL == null..");
			wanscamCore.initNetworkParm("192.168.123.99", "99", "admin", "");
			wanscamCore.startPreview("http://192.168.123.99:99/snapshot.cgi?user=admin&pwd=");
		}

		// Buttons are added again on each resume because onPause removes them.
		initFloatView();
		showFloatView();
	}

	/**
	 * Returns null for null input; UTF-8 is a charset every Java platform must support, so the
	 * catch branch is not reached in practice.
	 */
	private static String encodeQuery(String s) {
		if (s == null)
			return null;
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("yy", "onPause ....");
		// Removing the buttons here pairs with initFloatView in onResume, so only one set is on
		// screen at a time.
		unInitFloatView();

		wanscamCore.stopPreview();

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("yy", "onStop ....");
		// Finishing on stop means the activity never comes back from the background; a new launch
		// recreates it and reads the extras again.
		finish();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("yy", "wanscam---onDestroy()");
		// Unregistering keeps service callbacks from reaching a destroyed activity.
		TcServiceCallback.dellIpcameraNotifyIGListener(WanscamActivity.this);
		TcServiceCallback.delCallStateListener(WanscamActivity.this);

		// Called after the onPause stopPreview, so the preview has already been stopped by this
		// point.
		wanscamCore.stopConnection();

		if (pD != null && pD.isShowing()) {
			pD.dismiss();
		}
	}

	/**
	 * One-step command (onestep=1), the form the repeat thread sends; onUpClick uses command 0,
	 * onDownClick 2, onLeftClick 4 and onRightClick 6.
	 */
	public void onUpClick() {


		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=0&onestep=1&user="
							+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=0&onestep=1&user=admin&pwd=&next_url=");
		}

	}

	/**
	 * Begin and End pairs send commands without onestep, and each End uses the code one above its
	 * Begin, so up sends 0 and then 1.
	 */
	public void onUpLongClickBegin() {

		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore.cgiCommand("/decoder_control.cgi?command=0&user="
					+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=0&user=admin&pwd=&next_url=");
		}

	}

	public void onUpLongClickEnd() {


		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore.cgiCommand("/decoder_control.cgi?command=1&user="
					+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=1&user=admin&pwd=&next_url=");
		}

	}

	public void onDownClick() {

		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=2&onestep=1&user="
							+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=2&onestep=1&user=admin&pwd=&next_url=");
		}

	}

	public void onDownLongClickBegin() {

		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore.cgiCommand("/decoder_control.cgi?command=2&user="
					+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=2&user=admin&pwd=&next_url=");
		}

	}

	public void onDownLongClickEnd() {

		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore.cgiCommand("/decoder_control.cgi?command=3&user="
					+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=3&user=admin&pwd=&next_url=");
		}

	}

	public void onRightClick() {


		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=6&onestep=1&user="
							+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=6&onestep=1&user=admin&pwd=&next_url=");
		}

	}

	public void onRightLongClickBegin() {

		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore.cgiCommand("/decoder_control.cgi?command=6&user="
					+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=6&user=admin&pwd=&next_url=");
		}

	}

	public void onRightLongClickEnd() {


		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore.cgiCommand("/decoder_control.cgi?command=7&user="
					+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=7&user=admin&pwd=&next_url=");
		}

	}

	public void onLeftClick() {

		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=4&onestep=1&user="
							+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=4&onestep=1&user=admin&pwd=&next_url=");
		}
	}

	public void onLeftLongClickBegin() {

		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore.cgiCommand("/decoder_control.cgi?command=4&user="
					+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=4&user=admin&pwd=&next_url=");
		}

	}

	public void onLeftLongClickEnd() {


		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			wanscamCore.cgiCommand("/decoder_control.cgi?command=5&user="
					+ encodeQuery(strUser) + "&pwd=" + encodeQuery(strPwd) + "&next_url=");
		} else {
			wanscamCore
					.cgiCommand("/decoder_control.cgi?command=5&user=admin&pwd=&next_url=");
		}

	}

	/**
	 * One shared LayoutParams serves all four buttons; each create method sets its gravity just
	 * before its own addView.
	 */
	private void initFloatView() {
		wm = (WindowManager) getApplicationContext().getSystemService(
				"window");
		wmParams = new WindowManager.LayoutParams();
		wmParams1 = new WindowManager.LayoutParams();
		wmParams.type = 2002;
		wmParams.format = 1;
		// With these flags, touches outside the small button windows reach the activity below, and
		// the buttons never take key focus.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		wmParams.x = 0;
		wmParams.y = 0;
		// Each button window is 80 by 80 pixels.
		wmParams.width = 80;
		wmParams.height = 80;

		createLeftFloatView();
		createRightFloatView();
		createUpFloatView();
		createDownFloatView();
	}

	private void unInitFloatView() {
		// Only upBtn is checked because initFloatView adds all four together; a second call after
		// removal finds no parent and does nothing.
		if (upBtn != null && upBtn.getParent() != null) {

			wm.removeView(upBtn);
			wm.removeView(downBtn);
			wm.removeView(leftbtn);
			wm.removeView(rightbtn);
		}
	}

	private void createLeftFloatView() {
		leftbtn = new ImageView(this);
		leftbtn.setImageResource(R.drawable.left);
		leftbtn.setAlpha(0xff);
		leftbtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					ResetTimeCountForNow();
					Log.i("yy", "Left Button touch-down");
					lock.lock();
					try {
						// Only the first button pressed claims control; a press while another
						// button is held returns early, and the finally block still releases the
						// lock.
						if (controlId == -1) {
							controlId = 4;
							ret = true;
						} else
							return true;
					} catch (Exception e) {

					} finally {
						lock.unlock();
					}
					// The thread starts after the unlock, because its first step takes the same
					// lock.
					if (ret == true)
						createControlThread();
					break;
				case MotionEvent.ACTION_UP:
					Log.i("yy", "Left Button touch-up");
					lock.lock();
					try {
						// Clears control whichever button owns it.
						controlId = -1;
					} catch (Exception e) {

					} finally {
						lock.unlock();
					}
				}
				// Keeps the gesture, so the release that stops the camera arrives.
				return true;
			}

		});
		wmParams.gravity = Gravity.LEFT | Gravity.CENTER;
		wm.addView(leftbtn, wmParams);
	}

	private void createRightFloatView() {
		rightbtn = new ImageView(this);
		rightbtn.setImageResource(R.drawable.right);
		rightbtn.setAlpha(0xff);
		rightbtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					Log.i("yy", "Right Button Long down");
					lock.lock();
					try {
						if (controlId == -1) {
							controlId = 6;
							ret = true;
						} else
							return true;
					} catch (Exception e) {

					} finally {
						lock.unlock();
					}
					if (ret == true)
						createControlThread();
					break;
				case MotionEvent.ACTION_UP:
					Log.i("yy", "Right Button Long up");
					lock.lock();
					try {
						controlId = -1;
					} catch (Exception e) {

					} finally {
						lock.unlock();
					}
					break;
				}
				// Keeps the gesture, so the release that stops the camera arrives.
				return true;
			}
		});
		// Gravity is changed on the same params object used for the left button, right before this
		// addView.
		wmParams.gravity = Gravity.RIGHT | Gravity.CENTER;
		wm.addView(rightbtn, wmParams);
	}

	private void createUpFloatView() {
		upBtn = new ImageView(this);
		upBtn.setImageResource(R.drawable.up);
		upBtn.setAlpha(0xff);
		upBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					ResetTimeCountForNow();
					Log.i("ButtonEvent", "UP Button long down");
					lock.lock();
					try {
						if (controlId == -1) {
							controlId = 0;
							ret = true;
						} else
							return true;
					} catch (Exception e) {

					} finally {
						lock.unlock();
					}
					if (ret == true)
						createControlThread();
					break;
				case MotionEvent.ACTION_UP:
					Log.i("ButtonEvent", "Up Button long up");
					lock.lock();
					try {
						controlId = -1;
					} catch (Exception e) {

					} finally {
						lock.unlock();
					}
					break;
				default:
					if (lock.isHeldByCurrentThread())
						lock.unlock();
					break;
				}

				// Keeps the gesture, so the release that stops the camera arrives.
				return true;
			}

		});
		wmParams.gravity = Gravity.TOP | Gravity.CENTER;
		wm.addView(upBtn, wmParams);
	}

	private void createDownFloatView() {
		downBtn = new ImageView(this);
		downBtn.setImageResource(R.drawable.down);
		downBtn.setAlpha(0xff);
		downBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					ResetTimeCountForNow();
					Log.i("ButtonEvent", "Down Button long down");
					lock.lock();
					try {
						if (controlId == -1) {
							controlId = 2;
							ret = true;
						} else
							return true;
					} catch (Exception e) {

					} finally {
						lock.unlock();
					}
					if (ret == true)
						createControlThread();
					break;
				case MotionEvent.ACTION_UP:
					Log.i("ButtonEvent", "Down Button long up");
					lock.lock();
					try {
						controlId = -1;
					} catch (Exception e) {

					} finally {
						lock.unlock();
					}
					break;
				}
				// Keeps the gesture, so the release that stops the camera arrives.
				return true;
			}
		});
		wmParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		wm.addView(downBtn, wmParams);
	}

	// Repeats one-step moves while a direction button is held down
	private synchronized void createControlThread() {
		// The loop runs on a new thread. Each pass sleeps 200 ms, sends one step, sleeps 500 ms,
		// then reads controlId again, so a held button moves the camera about every 700 ms plus
		// request time.
		Thread thread = new Thread() {
			public void run() {
				lock.lock();
				int controlIdStatus = controlId;
				lock.unlock();
				while (controlIdStatus >= 0) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						lock.lock();
						controlIdStatus = controlId;
						lock.unlock();
						e.printStackTrace();
					}
					// The value sent is the one read before the sleep, so a tap released after 100
					// ms still sends one step at 200 ms; the next read then sees -1 and the loop
					// ends.
					switch (controlIdStatus) {
					// Codes map to commands as follows: 0, claimed by the up button, sends
					// onDownClick; 2, from the down button, sends onUpClick; 4, from the left
					// button, sends onRightClick; 6, from the right button, sends onLeftClick.
					case 0: {
						onDownClick();
						break;
					}
					case 2: {
						onUpClick();
						break;
					}
					case 4: {
						onRightClick();
						break;
					}
					case 6: {
						onLeftClick();
						break;
					}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						// The read sits in finally, so the exit check sees the release even if the
						// sleep was interrupted.
						lock.lock();
						controlIdStatus = controlId;
						lock.unlock();
					}
				}
			}
		};
		thread.start();
	}

	protected void enlargeImage() {
		// Scales the current image matrix by 10% about the point left + width/2, top + height/2;
		// the change only shows while the scale type is MATRIX.
		matrix.set(imageView.getImageMatrix());
		matrix.postScale(1.1f, 1.1f,
				imageView.getLeft() + imageView.getWidth() / 2,
				imageView.getTop() + imageView.getHeight() / 2);
		imageView.setImageMatrix(matrix);
	}

	protected void decreaseImage() {
		matrix.set(imageView.getImageMatrix());
		// Shrinking by 0.9 does not exactly undo an enlarge: 1.1 × 0.9 = 0.99.
		matrix.postScale(0.9f, 0.9f,
				imageView.getLeft() + imageView.getWidth() / 2,
				imageView.getTop() + imageView.getHeight() / 2);
		imageView.setImageMatrix(matrix);
	}

	private void showFloatView() {
		// isHide is set before posting so the handler re-posts in the right direction.
		isHide = false;
		mHandler.sendEmptyMessage(1);
	}

	private void hideFloatView() {
		isHide = true;
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Pinch state: mode holds NONE, DRAG or ZOOM, and mid and oldDist are fixed when the second
	 * finger lands.
	 */
	int mode = 0;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	/**
	 * matrix is applied after each event, savedMatrix is the zoom baseline, and originalMatrix is
	 * the restore point for a double tap.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	Matrix originalMatrix = new Matrix();

	private float spacing(MotionEvent event) {
		// Needs at least two pointers; for (0,0) and (30,40) it returns 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int DOUBLE_CLICK_TIME_SPACE = 300;
	long lastClickTime = 0;

	private void midPoint(PointF point, MotionEvent event) {
		// For (0,0) and (30,40) it sets the point to (15,20).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public boolean onTouch(View v, MotionEvent rawEvent) {
		// The image matrix only takes effect in MATRIX scale type, so every touch switches to it.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		ImageView view = (ImageView) v;
		switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			// The first touch after the first frame, or after a configuration change, records the
			// fitted matrix as the double-tap restore point.
			if (isFirstTime == false) {
				isFirstTime = true;
				originalMatrix.set(imageView.getImageMatrix());
			}

			Log.w("FLAG", "ACTION_DOWN");

			matrix.set(view.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(rawEvent.getX(), rawEvent.getY());
			mode = DRAG;

			// double tap restores the original image matrix
			if (rawEvent.getPointerCount() == 1
					&& rawEvent.getEventTime() - lastClickTime < DOUBLE_CLICK_TIME_SPACE) {
				Log.w("FLAG", "In double click");

				view.setImageMatrix(originalMatrix);
				matrix.set(originalMatrix);
				savedMatrix.set(originalMatrix);
				return true;
			}
			// A down that is not a double tap records its time; two downs less than 300 ms apart
			// restore the original matrix.
			lastClickTime = rawEvent.getEventTime();
			break;
		case MotionEvent.ACTION_UP:
			Log.w("FLAG", "ACTION_UP");
			// Returning here skips setImageMatrix, so lifting the last finger keeps the matrix the
			// last move set.
			return true;

		case MotionEvent.ACTION_POINTER_UP:
			Log.w("FLAG", "ACTION_POINTER_UP");
			// After one of two fingers lifts, later moves do nothing until a new pinch starts.
			mode = NONE;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			Log.w("FLAG", "ACTION_POINTER_DOWN");
			oldDist = spacing(rawEvent);
			// A pinch whose fingers start 10 pixels apart or closer is ignored, which keeps
			// oldDist from being a tiny divisor.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, rawEvent);
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			Log.w("FLAG", "ACTION_MOVE");

			if (mode == DRAG) {
			} else if (mode == ZOOM) {
				float newDist = spacing(rawEvent);

				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The scale is measured against the pinch start and applied to savedMatrix, so
					// it does not compound over moves: oldDist 100 and newDist 150 give 1.5 about
					// mid.
					float tScale = (newDist / oldDist);
					matrix.postScale(tScale, tScale, mid.x, mid.y);
				}
			}
			break;
		}

		view.setImageMatrix(matrix);


		return true;
	}

	boolean isFirstTime = false;


	@Override
	public void notifyFirstFrameDisplay() {
		// Touch handling starts only once a frame is shown, so originalMatrix is taken from a
		// displayed image.
		imageView.setOnTouchListener(this);
		
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("WanscamActivity", "onConfigurationChanged");
		// Returning to FIT_CENTER and clearing isFirstTime makes the next touch record a new
		// restore point for the new size.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		isFirstTime = false;
	}

	private void ResetTimeCountForNow() {
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// Any nonzero call state closes the camera view.
		if (cs.state != 0) {
			finish();
		}
	}

	@Override
	public void onChange() {
		// The service keeps three lists indexed together; an entry whose type and online values
		// both equal 1 and whose URL equals strURL1 triggers the dialog.
		for (int i = 0; i < TcServiceCallback.mTypeIpcamera.size(); i++) {
			if (TcServiceCallback.mTypeIpcamera.get(i) == 1
					&& TcServiceCallback.mOnlineIpcamera.get(i) == 1) {
				System.out.println("strURL =" + strURL1);
				System.out.println("TcServiceCallback.mURLInfo ="
						+ TcServiceCallback.mURLInfo.get(i));
				if (strURL1.equals(TcServiceCallback.mURLInfo.get(i))) {
					// runOnUiThread makes the dialog get built on the UI thread, whatever thread
					// delivers this callback; each matching entry posts its own dialog.
					WanscamActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showOffLineDialog();

						}
					});
				}
			}
		}
	}

	private void showOffLineDialog() {
		// Both buttons finish the activity, so the dialog only delays closing until the user
		// answers.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.ipcamera_offline))
				.setNegativeButton(R.string.setting_factory_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								WanscamActivity.this.finish();
							}
						})
				.setPositiveButton(R.string.setting_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								WanscamActivity.this.finish();
							}
						});
		builder.create().show();
	}


}
