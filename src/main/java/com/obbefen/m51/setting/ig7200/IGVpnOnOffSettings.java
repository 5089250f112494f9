/*
 * A one-checkbox preference screen for switching the gateway's VPN on or off. The state lives in
 * SettingsParameters under "ig_vpn" as "enable" or "disable", and changing the box only rewrites
 * that string. Pressing Done sends it through SetIGVPN on a separate thread, but only when
 * isTimeOut is false and the line status reads 1. Back, Cancel and Done all commit HAS_SETTING as
 * "ListIGSettings" and start ListIGSettings with the timeout action.
 */
package com.obbefen.m51.setting.ig7200;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.R;

public class IGVpnOnOffSettings extends ExitParent implements
		Preference.OnPreferenceChangeListener, View.OnClickListener {
	public static boolean mDeleteAccount = false;

	private Button backButton;
	private Button nextButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set back to false each time the screen is created.
		mDeleteAccount = false;
		this.addPreferencesFromResource(R.xml.ig7200_vpn_on_off);
		setContentView(R.layout.ig_settings_button);

		initButton();

		// Adds a code-built checkbox under the "vpn_on_off" screen loaded from XML.
		PreferenceScreen preferenceCategory = (PreferenceScreen) findPreference("vpn_on_off");
		CheckBoxPreference check = new CheckBoxPreference(this);
		SettingsParameters.getInstance();
		// Missing data counts as "disable"; a stored value other than the two strings leaves the
		// box at its default.
		String data = SettingsParameters.getString("ig_vpn", "disable");
		if (data.equalsIgnoreCase("disable")) {
			check.setChecked(false);
		} else if (data.equalsIgnoreCase("enable")) {
			check.setChecked(true);
		}
		check.setTitle(getString(R.string.ig_list_vpn_status));
		// Kept non-persistent so SettingsParameters, not the preference itself, holds the state.
		check.setPersistent(false);
		check.setOnPreferenceChangeListener(this);
		preferenceCategory.addPreference(check);

	}

	private void initButton() {
		backButton = (Button) findViewById(R.id.setting_back);
		// Hides Back and turns Next into a Done button.
		backButton.setVisibility(View.GONE);
		nextButton = (Button) findViewById(R.id.setting_next);
		nextButton.setText(R.string.setting_done);
		nextButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.setting_cancel);
		cancelButton.setOnClickListener(this);
	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		hasNewOperation();

		CheckBoxPreference pre = (CheckBoxPreference) preference;
		// Toggles the box manually and returns false so newValue is not applied a second time; an
		// unchecked box becomes checked and "enable" is stored.
		if (pre.isChecked()) {
			pre.setChecked(false);
			SettingsParameters.getInstance();
			SettingsParameters.putString("ig_vpn", "disable");
		} else {
			pre.setChecked(true);
			SettingsParameters.getInstance();
			SettingsParameters.putString("ig_vpn", "enable");
		}

		return false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// The base class finishes the screen before the list screen is started.
		super.onBackPressed();

		editor.putString("HAS_SETTING", "ListIGSettings");
		Log.i("km", "onBackPressed ManualBase->" + this.getLocalClassName());
		editor.commit();

		Intent intent = new Intent(IGVpnOnOffSettings.this,
				ListIGSettings.class);
		intent.setAction("com.obbefen.m51.timeout");
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(IGVpnOnOffSettings.this,
				ListIGSettings.class);
		switch (v.getId()) {
		case R.id.setting_cancel:

			finish();
			editor.putString("HAS_SETTING", "ListIGSettings");
			Log.i("km", "onBackPressed ManualBase->" + this.getLocalClassName());
			editor.commit();

			intent.setAction("com.obbefen.m51.timeout");
			startActivity(intent);
			break;
		case R.id.setting_next:
			Log.i("km", "isTimeOut =" + isTimeOut);
			// If the inherited timeout flag is set, the VPN change is dropped, though the screen
			// still exits the same way.
			if (!isTimeOut) {

				// Sends the stored state from a new thread: byte 0 for "disable", byte 1 for
				// "enable".
				Thread doThread = new Thread(new Runnable() {

					@Override
					public void run() {
						TcServiceCallback.getInstance();
						if (TcServiceCallback.lineStatus == 1) {
							SettingsParameters.getInstance();
							String data = SettingsParameters.getString("ig_vpn", "disable");
							if (data.equalsIgnoreCase("disable")) {
								TcCallManager.GetInstance().SetIGVPN(
										(byte) 0);
							} else if (data.equalsIgnoreCase("enable")) {
								TcCallManager.GetInstance().SetIGVPN(
										(byte) 1);
							}

						}
					}

				});
				doThread.start();

			}

			// Leaves right away, without waiting for the thread above to finish.
			finish();

			editor.putString("HAS_SETTING", "ListIGSettings");
			Log.i("km", "onBackPressed ManualBase->" + this.getLocalClassName());
			editor.commit();

			intent.setAction("com.obbefen.m51.timeout");
			startActivity(intent);
			break;

		}

	}

}
