package com.obbefen.m51.ipcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView for a camera's web page. It answers the camera's HTTP authentication with the admin
 * name and password it was given, keeps links inside the view, and passes loading progress and
 * page titles on to the listeners.
 */
public class IpCameraWebView extends WebView {
	public interface setWindowProgress {
		void setOnWindowProgress(int progress);
	}

	public interface setWindowTitle {
		void onSetWindowTitle(String title);
	}

	private String mAdminname;
	private String mAdminpwd;
	private int mAuthTries = 0;
	private setWindowProgress mProgressListener;
	private setWindowTitle mTitleListener;

	public IpCameraWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				// The stored login is tried once a page; a second request means it was refused.
				if (mAuthTries++ == 0) {
					handler.proceed(mAdminname, mAdminpwd);
				} else {
					handler.cancel();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mAuthTries = 0;
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mProgressListener != null) {
					mProgressListener.setOnWindowProgress(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mTitleListener != null) {
					mTitleListener.onSetWindowTitle(title);
				}
			}
		});
	}

	public void setOnWindowTitle(setWindowTitle listener) {
		mTitleListener = listener;
	}

	public void setWindowProgress(setWindowProgress listener) {
		mProgressListener = listener;
	}

	public void setmAdminname(String adminname) {
		mAdminname = adminname;
	}

	public void setmAdminpwd(String adminpwd) {
		mAdminpwd = adminpwd;
	}
}
