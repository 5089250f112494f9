/*
 * Shows a camera's web page in an IpCameraWebView and lets the user load another URL. onCreate
 * reads src, adminname and adminpwd from the intent, hands the credentials to the view, and loads
 * src. While shown, it records its class name under HAS_SETTING in the "PREFS" preferences. Back
 * navigation or any call state other than 0 clears that entry, and such a call state also finishes
 * the activity. It registers as a call state listener in onCreate and removes itself in onDestroy.
 */
package com.obbefen.m51.ipcamera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.R;

public class Monitor_webcamActivity extends Activity implements
		IpCameraWebView.setWindowProgress, IpCameraWebView.setWindowTitle,
		TcServiceCallback.ICallStateListener {
	private final String TAG = "Monitor_webcamActivity";

	private String mSrc = "";
	private String mAdminname = "";
	private String mAdminpwd = "";
	public SharedPreferences.Editor editor;
	private ProgressBar progressHorizontal;

	private EditText mWeburl;
	private Button mGo;
	private IpCameraWebView mWebcam;
	private Context mContext;
	private int mCountTimes = 0;
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_webcam);
		TcServiceCallback.addCallSateListener(this);

		// 初始化进度
		progressHorizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		mContext = this;

		// 此处接收得到网址
		Bundle infoBundle = getIntent().getExtras();
		if (null != infoBundle) {
			mSrc = infoBundle.getString("src");
			mAdminname = infoBundle.getString("adminname");
			mAdminpwd = infoBundle.getString("adminpwd");
			Log.i(TAG, "src =" + mSrc);
			Log.i(TAG, "mAdminname =" + mAdminname);
		}

		// initView must come first because initDate and initWebView use mWebcam; initDate also
		// creates the editor that onResume and onCallState write through.
		initView();
		initDate();
		initWebView();

		mGo.setOnClickListener(GoOnClickListener);
		String rel = mSrc;
		mWeburl.setText(rel);
		mGo.setText("GO");
		try {
			// 此处加载网址
			mWebcam.loadUrl(rel);
		} catch (Exception e) {
			System.out.println("url error:" + rel + e.getMessage());
		}
	}

	private void initView() {
		mWebcam = (IpCameraWebView) findViewById(R.id.monitor_webcam);
		mGo = (Button) findViewById(R.id.btn_go);
		mWeburl = (EditText) findViewById(R.id.weburl);
		mWebcam.setOnWindowTitle(this);
		mWebcam.setWindowProgress(this);
	}

	@Override
	public void onDetachedFromWindow() {
		try {
			super.onDetachedFromWindow();
		} catch (Exception e) {
			clearBrowser();
		}

	}

	// 初始化WebView 主要的设置方法
	private void initWebView() {
		mWeburl.setFocusable(false);
		WebSettings webSettings = mWebcam.getSettings();

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
	}

	// 初始化Date
	private void initDate() {
		mWebcam.setmAdminname(mAdminname);
		mWebcam.setmAdminpwd(mAdminpwd);
		SharedPreferences settings = getSharedPreferences("PREFS", MODE_PRIVATE);
		editor = settings.edit();
	}

	public void hint(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	public View.OnClickListener GoOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				String url = mWeburl.getText().toString();
				if (URLUtil.isNetworkUrl(url)) {
					mWebcam.loadUrl(url);
				} else {
					url = "http://" + url + "/";
					if (URLUtil.isNetworkUrl(url)) {
						mWebcam.loadUrl(url);
					} else {
						mWeburl.setText("url error,please enter again:" + url);
					}
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mWeburl.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 清除WebView接口
	private void clearBrowser() {

		// mWebcam is set to null after destroy, so later calls, such as onBackPressed followed by
		// onDestroy, skip the work.
		try {
			if (mWebcam != null) {
				System.out.println("clearBrowser()");
				mWebcam.setVisibility(View.GONE);
				
				mWebcam.clearCache(true);
				mWebcam.debugDump();
				mWebcam.destroy();
				mWebcam = null;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		System.out.println("Monitor ondestory");
		TcServiceCallback.delCallStateListener(this);
		clearBrowser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored value is the class name relative to the package, as returned by
		// getLocalClassName.
		editor.putString("HAS_SETTING", getLocalClassName());
		Log.i("km", "ManualBase->" + getLocalClassName());
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		editor.putString("HAS_SETTING", "");
		editor.commit();
		clearBrowser();

	}

	// 接口实现
	@Override
	public void onSetWindowTitle(String title) {
		setTitle(title);
	}

	// 接口实现
	@Override
	public void setOnWindowProgress(final int i) {
		final int newProgress = i;
		// Posted through runOnUiThread so the progress bar is updated on the UI thread, whichever
		// thread reports progress.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				progressHorizontal.setProgress(newProgress);

			}
		});
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// State 0 is ignored; any other value clears HAS_SETTING and closes the viewer.
		if (cs.state != 0) {
			editor.putString("HAS_SETTING", "");
			editor.commit();
			finish();
		}
	}
}
