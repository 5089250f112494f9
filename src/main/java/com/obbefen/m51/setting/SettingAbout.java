/*
 * Shows device information and a label for the current app type. onCreate fills in manufacturer,
 * model and OS release from Build, and shows a battery tip when the alarm state is 1. It registers
 * as a type listener and a line-status listener with TcServiceCallback and removes both in
 * onDestroy. The type label is refreshed from TcServiceCallback.appType on resume, on a
 * type-change callback, and when the line status becomes 1.
 */
package com.obbefen.m51.setting;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.R;
import com.obbefen.m51.support.ReduceBattery;
import com.obbefen.m51.support.Settings;

public class SettingAbout extends Activity implements TcServiceCallback.ITypeListener,
		TcServiceCallback.ILineStatus {
	private TextView mManufacturer;
	private TextView mVersion;
	private TextView mBatteryTip;
	private TextView mModle;

	private TextView mTvType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TcServiceCallback.addTypeListener(this);
		TcServiceCallback.addLineStatus(this);
		setContentView(R.layout.about);

		mTvType = (TextView) findViewById(R.id.textView2);
		mManufacturer = (TextView) findViewById(R.id.manufacturer);
		mModle = (TextView) findViewById(R.id.modle);
		mVersion = (TextView) findViewById(R.id.os_version);
		mBatteryTip = (TextView) findViewById(R.id.battery_tip);

		mManufacturer.setText(getString(R.string.manufacturer) + ":"
				+ Build.MANUFACTURER);
		mModle.setText(getString(R.string.modle) + ":" + Build.MODEL);
		mVersion.setText(getString(R.string.osVersion) + ":"
				+ Build.VERSION.RELEASE);

		// The tip is only set for state 1; for any other value the view keeps whatever text the
		// layout gives it.
		if (ReduceBattery.getInstance().getUseAlarmState() == 1) {
			mBatteryTip.setText(getString(R.string.battery_tips));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The app_3051 string is the default; appType 0 replaces it with "M51" and 1 with
		// "IP3054", while any other value leaves the default.
		mTvType.setText(getString(R.string.app_3051));
		if (TcServiceCallback.appType == 0) {
			mTvType.setText("M51");
		} else if (TcServiceCallback.appType == 1) {
			mTvType.setText("IP3054");
		}
	}

	@Override
	public void onTypeChanged(final int type) {
		super.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Settings.getInstance().isLoggedIn()) {
					if (type == 0) {
						mTvType.setText("M51");
					} else if (type == 1) {
						mTvType.setText("IP3054");
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TcServiceCallback.delLineStatus(this);
		TcServiceCallback.delTypeListener(this);
	}

	@Override
	public void onLineStatus(int status) {
		// Only status 1 refreshes the label, again from the shared appType rather than from any
		// value passed in.
		if (status == 1) {
			if (TcServiceCallback.appType == 0) {
				mTvType.setText("M51");
			} else if (TcServiceCallback.appType == 1) {
				mTvType.setText("IP3054");
			}
		}
	}
}
