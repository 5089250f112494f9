/*
 * Shows a live camera picture and turns touch gestures into camera pan/tilt commands or into local
 * zooming of the displayed image. onCreate reads host, port, user and password from the intent
 * extras, builds an IpCamera through IpcameraClient, and hands it, the ImageView and a Handler to
 * WanscamTcpCore. onResume starts the preview and onPause stops it. The Handler receives the
 * core's HINT_* codes and a self-posted -1 timeout: a first frame cancels the 15-second timeout,
 * while a timeout or an exception closes the screen. Touch handling is attached only after the
 * core reports its first frame, and a non-idle call state or an offline report for this camera's
 * src1 URL also ends the screen.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m51.R;

import net.reecam.ipc.libs.IpCamera;

/*
 * Activity showing the video of a Wanscam camera over TCP
 */
public class WanscamTcpActivity extends Activity implements TcServiceCallback.ICallStateListener,
		View.OnTouchListener, WanscamTcpCore.WanscamCoreListener, TcServiceCallback.IIpcameraNotify {
	/**
	 * Two ACTION_DOWN events whose event times differ by less than this many milliseconds count as
	 * a double tap, which restores the original image matrix.
	 */
	static final int DOUBLE_CLICK_TIME_SPACE = 300; // double click interval in ms
	static final String LOG_TAG = "WanscamActivity";
	/**
	 * Static, so each onCreate overwrites the value seen by every instance; onResume uses it to
	 * decide whether to start the preview.
	 */
	public static String strURL = "";
	/**
	 * Compared in onChange against the TcServiceCallback.mURLInfo entries to find this camera in
	 * the status lists.
	 */
	private String strURL1 = "";
	private String strPort = "";
	private String strUser = "";
	private String strPwd = "";
	private Handler mHandler;
	private ProgressDialog pD;
	private IpCamera wansCamCamera;
	private IpcameraClient wansCamCilent;
	/**
	 * Last PTZ command sent during the current touch; PT_DOWN_STOP means no movement was sent, so
	 * ACTION_UP sends stop commands only when it differs, and ACTION_MOVE skips a command equal to
	 * it.
	 */
	private IpCamera.PTZ_COMMAND wic_PointCommand;
	private WindowManager wm = null;
	private ImageView imageView = null;
	private WanscamTcpCore wanscamCore = null;

	// touch modes
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	Matrix matrix = new Matrix(); // current matrix of the ImageView
	Matrix savedMatrix = new Matrix(); // matrix saved at the start of a gesture
	Matrix originalMatrix = new Matrix(); // matrix of the initially displayed image
	int mode = NONE;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	long lastClickTime = 0; // time of the last ACTION_DOWN
	/**
	 * Stays false until the first ACTION_DOWN captures originalMatrix; onConfigurationChanged
	 * clears it so the matrix is captured again for the new layout.
	 */
	Boolean isFirstTime = false;

	/**
	 * Position at ACTION_DOWN; ACTION_MOVE measures pan and tilt offsets from here, not from the
	 * previous move event.
	 */
	private float wic_TouchBeginPt_x = 0;
	private float wic_TouchBeginPt_y = 0;
	/**
	 * Cleared once a pinch zoom moves, which makes ACTION_UP return early without PTZ stop
	 * commands; ACTION_POINTER_UP sets it back.
	 */
	boolean wic_TouchIsValid = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOG_TAG, "onCreate ....");
		// Both registrations are removed again in onDestroy.
		TcServiceCallback.addIpcameraNotifyListener(this);
		TcServiceCallback.addCallSateListener(this);
		// The intent must carry these extras; getExtras returns null when there are none.
		Bundle infoBundle = this.getIntent().getExtras();
		strURL = infoBundle.getString("src");
		strURL1 = infoBundle.getString("src1");
		strUser = infoBundle.getString("adminname");
		strPwd = infoBundle.getString("adminpwd");
		strPort = infoBundle.getString("port");

		Log.i(LOG_TAG, "strURL1 =" + strURL1 + "strURL =" + strURL
				+ ",strUser =" + strUser + ",strPort"
				+ strPort);

		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ip_wanscam);

		imageView = (ImageView) this.findViewById(R.id.ImageView);

		pD = new ProgressDialog(this);

		pD.setMessage(getString(R.string.wanscam_conencting));

		// Not cancelable, so the dialog stays until HINT_HIDE, the timeout or an exception
		// dismisses it.
		pD.setCancelable(false);

		if (pD != null && !pD.isShowing()) {
			pD.show();
		}
		// Created on the main thread in onCreate, so messages the core sends from its worker
		// thread are handled here on the UI thread.
		mHandler = new Handler() {
			String strToast = getString(R.string.wanscam_httpconnectionException);

			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				switch (msg.what) {
				case WanscamTcpCore.HINT_HIDE:// first frame shown, hide the progress dialog
					// Removing the pending -1 message cancels the connection timeout once a frame
					// has been displayed.
					mHandler.removeMessages(-1);
					if (pD != null && pD.isShowing()) {
						pD.dismiss();
					}
					break;
				// -1 is the delayed message this activity posts itself, so it arrives only if no
				// first frame was displayed within 15000 ms.
				case -1:// connection timeout
					if (pD != null && pD.isShowing()) {
						pD.dismiss();
					}
					Toast.makeText(WanscamTcpActivity.this, strToast, Toast.LENGTH_LONG).show();
					wanscamCore.stopPreview();
					finish();
					break;
				case WanscamTcpCore.HINT_EXCEPTION:
					if (pD != null && pD.isShowing()) {
						pD.dismiss();
					}
					Toast.makeText(WanscamTcpActivity.this, strToast, Toast.LENGTH_LONG).show();
					Log.i(LOG_TAG, "HINT_EXCEPTION ....");
					wanscamCore.stopPreview();
					finish();
					break;
				// Neither the progress dialog nor the pending timeout is touched here, so the
				// timeout can still close the screen later.
				case WanscamTcpCore.CAMERA_ERROR_MAX_SESSION:
					Toast.makeText(WanscamTcpActivity.this,
							R.string.wanscam_tcp_error1, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		String id = "";
		String userValue = strUser;
		String hostPre = strURL;
		String portPre = strPort;
		String passwordValue = strPwd;
		System.out.println("id =" + id);
		System.out.println("hostPre =" + hostPre);
		System.out.println("postPre =" + portPre);
		System.out.println("userValue =" + userValue);
		// The same IpCamera object goes to the core for streaming and is used directly in onTouch
		// for PTZ commands.
		wansCamCilent = IpcameraClient.getInstance();
		wansCamCamera = wansCamCilent.getIpCameraClient(id, "", hostPre,
				portPre, userValue, passwordValue, 200);
		wanscamCore = new WanscamTcpCore(this, wansCamCamera);
		// Must precede startTcpPreview, which refuses to start while the core's imageView is null.
		wanscamCore.setImageView(imageView, mHandler);
		// Arms the connection timeout; onResume restarts it while the dialog is still showing.
		mHandler.sendEmptyMessageDelayed(-1, 15000);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("yy", "onResume ....");

		// The preview starts only when a src URL was supplied; initNetworkParm comes first because
		// startTcpPreview also requires non-empty ip and port.
		if (strURL != null && !"".equalsIgnoreCase(strURL)) {
			Log.i("yy", "onResume ..strURL != null..-->" + strURL);

			wanscamCore.initNetworkParm(strURL, strPort, strUser, strPwd);

			wanscamCore.startTcpPreview();
			// The timer is restarted only while still waiting for a first frame; once the dialog
			// was hidden no timeout is armed again.
			if (pD != null && pD.isShowing()) {
				mHandler.removeMessages(-1);
				mHandler.sendEmptyMessageDelayed(-1, 15000);
			}
		} else {
			Log.i("yy", "onResume ..strURL == null..");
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
		// Cancels the timeout so it cannot fire on a paused screen, then stops the stream and
		// removes the core's observers.
		mHandler.removeMessages(-1);
		wanscamCore.stopPreview();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("yy", "onStop ....");
		// Finishing on stop means the screen does not survive leaving the foreground; coming back
		// always goes through onCreate again.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("yy", "wanscam---onDestroy()");
		TcServiceCallback.dellIpcameraNotifyIGListener(this);
		TcServiceCallback.delCallStateListener(this);
		if (pD != null && pD.isShowing())
			pD.dismiss();
	}

	/**
	 * Scales the current image by 1.1 around the view's centre in its parent's coordinates,
	 * computed with integer division; for example left 0 and width 721 give a pivot x of 360.
	 */
	protected void enlargeImage() {

		matrix.set(imageView.getImageMatrix());
		matrix.postScale(1.1f, 1.1f, imageView.getLeft() + imageView.getWidth()
				/ 2, imageView.getTop() + imageView.getHeight() / 2);
		imageView.setImageMatrix(matrix);
	}

	/**
	 * Scales by 0.9 around the same pivot, so one enlargeImage followed by one decreaseImage
	 * leaves 0.99 of the starting scale, not 1.0.
	 */
	protected void decreaseImage() {
		matrix.set(imageView.getImageMatrix());
		matrix.postScale(0.9f, 0.9f, imageView.getLeft() + imageView.getWidth()
				/ 2, imageView.getTop() + imageView.getHeight() / 2);
		imageView.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// setImageMatrix only takes effect in MATRIX scale type; onConfigurationChanged switches
		// back to FIT_CENTER.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		ImageView view = (ImageView) v;

		// Masking removes the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match for any finger.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			Log.w(LOG_TAG, "onTouch() ACTION_DOWN");
			Log.w(LOG_TAG, "onTouch() ACTION_DOWN video_status"
					+ wansCamCamera.video_status);
			wic_TouchBeginPt_x = event.getX();
			wic_TouchBeginPt_y = event.getY();
			wic_PointCommand = IpCamera.PTZ_COMMAND.PT_DOWN_STOP;

			if (!isFirstTime) {
				// remember the matrix of the initially displayed image
				isFirstTime = true;
				originalMatrix.set(imageView.getImageMatrix());
			}
			matrix.set(view.getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			if (event.getPointerCount() == 1) {
				// Example: downs at event times 1000 and 1250 differ by 250 < 300, so the second
				// one restores originalMatrix and returns without updating lastClickTime; a third
				// down at 1400 is compared with 1000, giving 400, so it is not a double tap.
				if (event.getEventTime() - lastClickTime < DOUBLE_CLICK_TIME_SPACE) {
					// double click restores the initial image
					Log.w(LOG_TAG, "onTouch() In double click");
					view.setImageMatrix(originalMatrix);
					matrix.set(originalMatrix);
					savedMatrix.set(matrix);
					return true;
				}
			}
			lastClickTime = event.getEventTime();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			Log.w(LOG_TAG, "onTouch()  ACTION_POINTER_DOWN");
			oldDist = spacing(event);
			// Fingers closer than 10 px stay in DRAG mode, so a tiny starting distance cannot
			// later give a huge scale ratio.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
			Log.w(LOG_TAG, "onTouch() ACTION_UP");
			if (!wic_TouchIsValid) {
				return true;
			}
			// Stop commands go out only when a move command was sent during this touch; both the
			// pan and the tilt stop are sent.
			if (wic_PointCommand != IpCamera.PTZ_COMMAND.PT_DOWN_STOP) {
				Log.w(LOG_TAG, "onTouch()  ACTION_UP PT_DOWN_STOP ");
				wansCamCamera.ptz_control(IpCamera.PTZ_COMMAND.P_PATROL_STOP);
				wansCamCamera.ptz_control(IpCamera.PTZ_COMMAND.T_PATROL_STOP);
			}
			wic_TouchIsValid = true;
			wic_PointCommand = IpCamera.PTZ_COMMAND.PT_DOWN_STOP;
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			Log.w(LOG_TAG, "onTouch()  ACTION_POINTER_UP");
			wic_TouchIsValid = true;
			// After a pinch, lifting one finger sets NONE, so the remaining finger neither pans
			// the camera nor zooms.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) { // pan / tilt the camera
				int pan = 0;
				int tilt = 0;

				float xx = event.getX() - wic_TouchBeginPt_x;
				float yy = event.getY() - wic_TouchBeginPt_y;
				// The threshold is a sixth of the screen size from ObbefenApp; with a width of
				// 1080 it is 180, so xx = 200 gives pan = 1 and xx = -150 leaves pan = 0.
				if (Math.abs((int) xx) > (ObbefenApp.width / 6)) { // slide distance threshold
					if (xx > 0) {
						pan = 1;
					} else {
						pan = -1;
					}
				}
				if (Math.abs((int) yy) > (ObbefenApp.height / 6)) { // slide distance threshold
					if (yy > 0) {
						tilt = 1;
					} else {
						tilt = -1;
					}
				}

				// A positive x offset maps to P_LEFT and a positive y offset maps to T_UP; no
				// offset past either threshold keeps PT_DOWN_STOP.
				IpCamera.PTZ_COMMAND command = IpCamera.PTZ_COMMAND.PT_DOWN_STOP;
				if (pan == 0 && tilt > 0) {
					command = IpCamera.PTZ_COMMAND.T_UP;
				} else if (pan == 0 && tilt < 0) {
					command = IpCamera.PTZ_COMMAND.T_DOWN;
				} else if (pan > 0 && tilt == 0) {
					command = IpCamera.PTZ_COMMAND.P_LEFT;
				} else if (pan < 0 && tilt == 0) {
					command = IpCamera.PTZ_COMMAND.P_RIGHT;
				} else if (pan > 0 && tilt > 0) {
					command = IpCamera.PTZ_COMMAND.PT_LEFT_UP;
				} else if (pan > 0 && tilt < 0) {
					command = IpCamera.PTZ_COMMAND.PT_LEFT_DOWN;
				} else if (pan < 0 && tilt > 0) {
					command = IpCamera.PTZ_COMMAND.PT_RIGHT_UP;
				} else if (pan < 0 && tilt < 0) {
					command = IpCamera.PTZ_COMMAND.PT_RIGHT_DOWN;
				}

				// Sending only on change means a steady drag issues one command rather than one
				// per move event, and moving back inside the thresholds sends PT_DOWN_STOP once.
				if (command != wic_PointCommand) {
					wic_PointCommand = command;
					wansCamCamera.ptz_control(command);
				}
			} else if (mode == ZOOM) {
				wic_TouchIsValid = false;
				wic_PointCommand = IpCamera.PTZ_COMMAND.PT_DOWN_STOP;
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// The ratio applies to the matrix saved at ACTION_POINTER_DOWN; fingers 200 px
					// apart that spread to 300 px give a scale of 1.5 around the midpoint.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}

		// Every case that breaks out of the switch applies matrix; ACTION_UP and the double tap
		// return before reaching this line.
		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Reads pointers 0 and 1, so the event must hold at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void notifyFirstFrameDisplay() {
		// Gestures become active only after a frame has been displayed, so they never act on an
		// empty view.
		imageView.setOnTouchListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(LOG_TAG, "onConfigurationChanged");
		// Going back to FIT_CENTER and clearing isFirstTime makes the next touch capture
		// originalMatrix again for the new layout.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		isFirstTime = false;
	}

	private void ResetTimeCountForNow() {
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// any call state other than idle closes the video
		if (cs.state != 0) {
			finish();
		}
	}

	@Override
	public void onChange() {
		// Reads the three TcServiceCallback lists by the same index and shows the dialog for each
		// entry whose type and mOnlineIpcamera values are both 1 and whose URL equals src1.
		for (int i = 0; i < TcServiceCallback.mTypeIpcamera.size(); i++) {
			if (TcServiceCallback.mTypeIpcamera.get(i).intValue() == 1
					&& TcServiceCallback.mOnlineIpcamera.get(i).intValue() == 1) {
				System.out.println("strURL =" + strURL1);
				System.out
						.println("TcServiceCallback.mURLInfo =" + TcServiceCallback.mURLInfo.get(i));
				if (strURL1.equals(TcServiceCallback.mURLInfo.get(i))) {
					// The dialog is posted with runOnUiThread, so it is built on the UI thread
					// whichever thread calls onChange.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showOffLineDialog();
						}
					});
				}
			}
		}
	}

	/**
	 * Both buttons call finish, so the dialog only lets the user acknowledge before the screen
	 * closes.
	 */
	private void showOffLineDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(getString(R.string.ipcamera_offline))
				.setNegativeButton(R.string.setting_factory_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).setPositiveButton(R.string.setting_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
		builder.create().show();
	}
};
