package com.obbefen.m51.setting.ig7200;

import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m51.R;

/**
 * The gateway's Wi-Fi security mode and key. Like IpSettings, values are kept in
 * SettingsParameters only (the mode as its entry label), and Done sends them when they differ
 * from what was loaded on the first resume. The result arrives through TcServiceCallback's IG set
 * status listeners.
 */
public class IGWifiSecuritySettings extends ExitParent implements
		Preference.OnPreferenceChangeListener, View.OnClickListener {
	private static final String KEY_WIFI_MODE = "wifi_mode";
	private static final String KEY_WIFI_PASSWORD = "wifi_password";

	/**
	 * Set just before the settings are sent. TcServiceCallback reports a "SetupSuccess" to the IG
	 * set status listeners only while it is set, and clears it.
	 */
	public static class SecurityParametrs {
		public static boolean wifiChange;
	}

	/**
	 * Baseline loaded on the first onResume (null until then); a later resume would read back the
	 * unsent edits.
	 */
	private String mWifiMode;
	private String mWifiPassword;

	private Button backButton;
	private Button nextButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.g7200_wifi_security_settings);
		setContentView(R.layout.ig_settings_button);
		initButton();
		findPreference(KEY_WIFI_MODE).setOnPreferenceChangeListener(this);
		findPreference(KEY_WIFI_PASSWORD).setOnPreferenceChangeListener(this);
	}

	private void initButton() {
		backButton = (Button) this.findViewById(R.id.setting_back);
		backButton.setVisibility(View.GONE);
		nextButton = (Button) this.findViewById(R.id.setting_next);
		nextButton.setText(R.string.setting_done);
		nextButton.setOnClickListener(this);

		cancelButton = (Button) this.findViewById(R.id.setting_cancel);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initWifiModePreference();
		initWifiPasswordPreference();
	}

	/**
	 * The stored mode, or the first entry when nothing is stored.
	 */
	private String getStoredMode() {
		String[] mode = this.getResources().getStringArray(
				R.array.ig_wifi_security_mode_entries);
		return SettingsParameters.getInstance().getString(KEY_WIFI_MODE,
				mode.length > 0 ? mode[0] : "");
	}

	// Init the Wi-Fi security mode
	private void initWifiModePreference() {
		ListPreference pref = (ListPreference) findPreference(KEY_WIFI_MODE);
		// The store holds the entry label; the preference value is found by the label's index.
		String current = getStoredMode();
		String[] mode = this.getResources().getStringArray(
				R.array.ig_wifi_security_mode_entries);
		for (int i = 0; i < mode.length; i++) {
			if (current.equals(mode[i])) {
				pref.setValueIndex(i);
				break;
			}
		}
		pref.setSummary(current);
		if (mWifiMode == null) {
			mWifiMode = current;
		}
	}

	// Init the Wi-Fi key; it gets no summary and its edit box is masked.
	private void initWifiPasswordPreference() {
		Preference preference = findPreference(KEY_WIFI_PASSWORD);
		if (preference instanceof EditTextPreference) {
			((EditTextPreference) preference).getEditText().setInputType(
					InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if (mWifiPassword == null) {
			mWifiPassword = SettingsParameters.getInstance().getString(
					KEY_WIFI_PASSWORD, "");
		}
	}

	/**
	 * Puts the values loaded on opening back into the store, so that edits left without Done are
	 * not taken for the gateway's when the screen opens again.
	 */
	private void restoreBaseline() {
		SettingsParameters.putString(KEY_WIFI_MODE, mWifiMode);
		SettingsParameters.putString(KEY_WIFI_PASSWORD, mWifiPassword);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Pre-fills the edit box from the store so the dialog shows the saved key.
		if (KEY_WIFI_PASSWORD.equals(preference.getKey())) {
			((EditTextPreference) preference).getEditText().setText(
					SettingsParameters.getInstance().getString(
							KEY_WIFI_PASSWORD, ""));
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Always returns false, so the framework never persists the value; SettingsParameters is the
	 * only store.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		hasNewOperation();

		String key = preference.getKey();
		if (KEY_WIFI_MODE.equals(key)) {
			ListPreference pref = (ListPreference) preference;
			int index = pref.findIndexOfValue((String) newValue);
			String[] mode = this.getResources().getStringArray(
					R.array.ig_wifi_security_mode_entries);
			if (index >= 0 && index < mode.length) {
				SettingsParameters.getInstance().putString(KEY_WIFI_MODE,
						mode[index]);
				pref.setSummary(mode[index]);
				pref.setValue((String) newValue);
			}
		} else if (KEY_WIFI_PASSWORD.equals(key)) {
			EditTextPreference edit = (EditTextPreference) preference;
			SettingsParameters.getInstance().putString(KEY_WIFI_PASSWORD,
					edit.getEditText().getText().toString());
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		restoreBaseline();
		// super has already finished this screen. The list screen is recorded as current and
		// reopened with the timeout action, which makes its onNewIntent re-arm the idle timer.
		editor.putString("HAS_SETTING", "ListIGSettings");
		Log.i("km", "onBackPressed ManualBase->" + getLocalClassName());
		editor.commit();
		Intent intent = new Intent(this, ListIGSettings.class);
		intent.setAction("com.obbefen.m51.timeout");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_cancel:
			restoreBaseline();
			backToList();
			break;
		case R.id.setting_next:
			Log.i("km", "isTimeOut =" + ExitParent.isTimeOut);
			// After the session has timed out, Done does nothing.
			if (!ExitParent.isTimeOut) {
				String mode = getStoredMode();
				String key = SettingsParameters.getInstance().getString(
						KEY_WIFI_PASSWORD, "");
				// If nothing changed, return to the list without sending anything.
				if (!mode.equals(mWifiMode) || !key.equals(mWifiPassword)) {
					String IG_Password = SettingsParameters.getInstance()
							.getString("login_password", "");
					String IG_Username = SettingsParameters.getInstance()
							.getString("login_name", "");
					SecurityParametrs.wifiChange = true;
					TcCallManager.GetInstance().SetIGWiFiSecurity_J(mode, key,
							IG_Username, IG_Password);
				}
				backToList();
			}
			break;
		}
	}

	private void backToList() {
		Intent intent = new Intent(this, ListIGSettings.class);
		finish();
		editor.putString("HAS_SETTING", "ListIGSettings");
		Log.i("km", "onBackPressed ManualBase->" + getLocalClassName());
		editor.commit();
		intent.setAction("com.obbefen.m51.timeout");
		startActivity(intent);
	}
}
