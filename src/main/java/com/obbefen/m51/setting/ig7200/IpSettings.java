/*
 * Lets the user view and change the gateway's WAN settings (network mode, static IP fields and
 * PPPoE login) and send them with one TcCallManager call. On the first onResume the stored values
 * are copied into ipParametre as a baseline. Each change is checked and written to
 * SettingsParameters. On Done a second snapshot is built from the store and compared with the
 * baseline, and only a difference leads to a check and a confirm dialog that sends it. Cancel and
 * Back put the baseline back into the store. Every exit then reopens ListIGSettings with the
 * timeout action.
 */
package com.obbefen.m51.setting.ig7200;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m51.R;

public class IpSettings extends ExitParent implements
		Preference.OnPreferenceChangeListener, View.OnClickListener {
	/**
	 * Serves as both the ListPreference key and the SettingsParameters key for the mode name.
	 */
	private static final String KEY_NETWORK_MODE = "net_mode";
	/**
	 * Position matters: indices 0-4 are the static IP fields and 5-6 are the PPPoE fields. The
	 * init loops and dependencyListPreference split on index 5, and index 6 is the password, which
	 * is kept out of summaries and logs.
	 */
	private String[] mPreferenceKeys = new String[] { "ip_address", "gateway",
			"netmask", "dns1", "dns2", "pppoe_name", "pppoe_password" };

	/**
	 * Mirrors the first five preference keys by index, so initIPPreference can read the store with
	 * the same loop counter.
	 */
	private String[] mSettingNames = new String[] { "ip_address", "gateway",
			"netmask", "dns1", "dns2" };

	/**
	 * Baseline snapshot loaded on the first onResume and compared on Done.
	 */
	private IpParametre ipParametre;
	/**
	 * Snapshot of the WAN settings. The copy loaded on the first onResume is the baseline; the copy
	 * built on Done is compared against it to decide whether anything must be sent.
	 */
	static class IpParametre {
		public String net_node = "";
		public String static_ip = "";
		public String gateway = "";
		public String netmask = "";
		public String dns1 = "";
		public String dns2 = "";
		public String pppoe_name = "";
		public String pppoe_password = "";
		public String login_name = "";
		public String login_password = "";

		// Passwords are masked so they never end up in logs
		public String toString() {
			return "IpParametre [net_node=" + net_node + ", static_ip="
					+ static_ip + ", gateway=" + gateway + ", netmask="
					+ netmask + ", dns1=" + dns1 + ", dns2=" + dns2
					+ ", pppoe_name=" + pppoe_name + ", pppoe_password=***"
					+ ", login_name=" + login_name
					+ ", login_password=***]";
		}

		/**
		 * Two snapshots are equal only when all ten string fields match exactly, login fields
		 * included.
		 */
		@Override
		public boolean equals(Object anothoer) {
			boolean equals = false;
			if (this == anothoer) {
				equals = true;
			} else {
				if (anothoer instanceof IpParametre) {
					IpParametre anothoerIpParametre = (IpParametre) anothoer;
					Log.i("km", "anothoerIpParametre =" + anothoerIpParametre);
					if (net_node.equals(anothoerIpParametre.net_node)
							&& static_ip.equals(anothoerIpParametre.static_ip)
							&& gateway.equals(anothoerIpParametre.gateway)
							&& netmask.equals(anothoerIpParametre.netmask)
							&& dns1.equals(anothoerIpParametre.dns1)
							&& dns2.equals(anothoerIpParametre.dns2)
							&& pppoe_name.equals(anothoerIpParametre.pppoe_name)
							&& pppoe_password
									.equals(anothoerIpParametre.pppoe_password)
							&& login_name.equals(anothoerIpParametre.login_name)
							&& login_password.equals(anothoerIpParametre.login_password)) {
						equals = true;
					}
				}
			}
			return equals;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference XML is loaded before the button layout, and initButton needs that layout
		// to find its buttons.
		addPreferencesFromResource(R.xml.ig7200_ip_settings);
		setContentView(R.layout.ig_settings_button);
		initButton();
		// Attaches the change listener to all seven edit preferences; initNetWorkModePreference
		// attaches it for the mode list.
		for (int i = 0; i < mPreferenceKeys.length; i++) {
			Preference preference = findPreference(mPreferenceKeys[i]);
			preference.setOnPreferenceChangeListener(this);
		}
	}

	private Button backButton;
	private Button nextButton;
	private Button cancelButton;

	private void initButton() {
		backButton = (Button) this.findViewById(R.id.setting_back);
		// Back is hidden and Next is relabelled Done, so the screen offers only Done and Cancel.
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
		// The init methods all write into ipParametre, so a fresh instance is needed even when a
		// baseline already exists. The fresh copy still refreshes the summaries from the store.
		IpParametre baseline = ipParametre;
		ipParametre = new IpParametre();
		initNetWorkModePreference();
		initIPPreference();
		initPPPoEPreference();
		initLoginPrameters();
		// Only the first resume records the baseline; a later one reads back the unsent edits.
		if (baseline != null) {
			ipParametre = baseline;
		}
	}

	/**
	 * Puts the values loaded on opening back into the store, so that edits left without Done are
	 * not taken for the gateway's when the screen opens again.
	 */
	private void restoreBaseline() {
		// Restores the mode and the seven WAN fields. The login fields are left alone because this
		// screen never edits them.
		SettingsParameters.putString(KEY_NETWORK_MODE, ipParametre.net_node);
		SettingsParameters.putString("ip_address", ipParametre.static_ip);
		SettingsParameters.putString("gateway", ipParametre.gateway);
		SettingsParameters.putString("netmask", ipParametre.netmask);
		SettingsParameters.putString("dns1", ipParametre.dns1);
		SettingsParameters.putString("dns2", ipParametre.dns2);
		SettingsParameters.putString("pppoe_name", ipParametre.pppoe_name);
		SettingsParameters.putString("pppoe_password", ipParametre.pppoe_password);
	}

	private void initLoginPrameters() {
		// Login values are copied only so that the comparison on Done and the send carry them
		// unchanged.
		if (ipParametre != null) {
			ipParametre.login_name = SettingsParameters.getInstance().getString(
					"login_name", "");
			ipParametre.login_password = SettingsParameters.getInstance().getString(
					"login_password", "");
		}

	}

	// Init the static IP preferences
	private void initIPPreference() {

		// Covers indices 0-4 (seven keys minus the two PPPoE keys). Each stored value becomes both
		// the summary and the matching snapshot field.
		for (int i = 0; i < mPreferenceKeys.length - 2; i++) {
			Preference preference = findPreference(mPreferenceKeys[i]);
			String summary = SettingsParameters.getInstance().getString(
					mSettingNames[i], "");
			preference.setSummary(summary);
			if (ipParametre == null) {
				break;
			}
			switch (i) {
			case 0:
				ipParametre.static_ip = summary;
				break;
			case 1:
				ipParametre.gateway = summary;
				break;
			case 2:
				ipParametre.netmask = summary;
				break;
			case 3:
				ipParametre.dns1 = summary;
				break;
			case 4:
				ipParametre.dns2 = summary;
				break;
			default:
				break;
			}

		}
	}

	// Init the PPPoE preferences <<PPPoE name>> <<PPPoE password>>
	private void initPPPoEPreference() {
		// Starts at index 5, the PPPoE keys. The password field gets a masked input type and no
		// summary, but its stored value still goes into the snapshot.
		for (int i = 5; i < mPreferenceKeys.length; i++) {
			Preference preference = findPreference(mPreferenceKeys[i]);
			String summary = SettingsParameters.getInstance().getString(
					mPreferenceKeys[i], "");
			if (mPreferenceKeys[i].equals("pppoe_password")) {
				if (preference instanceof EditTextPreference) {
					((EditTextPreference) preference).getEditText()
							.setInputType(
									InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			} else {
				preference.setSummary(summary);
			}
			if (ipParametre == null) {
				break;
			}
			switch (i) {
			case 5:
				ipParametre.pppoe_name = summary;
				break;
			case 6:
				ipParametre.pppoe_password = summary;
				break;
			default:
				break;
			}
		}
	}

	// Init the WAN network mode
	private void initNetWorkModePreference() {
		ListPreference pref = (ListPreference) findPreference(KEY_NETWORK_MODE);
		pref.setPersistent(true);
		pref.setOnPreferenceChangeListener(this);
		
		// Falls back to "DHCP" when nothing is stored. The stored name is matched against the
		// entry array, and its position becomes the list value. For example, a match on mode[1]
		// gives value "1" and enables fields 0-4. With no match the index stays -1, which
		// dependencyListPreference ignores, so the enabled states are left as they were.
		String current = SettingsParameters.getInstance().getString(KEY_NETWORK_MODE, "DHCP");
		int netImode = -1;
		String[] mode = this.getResources().getStringArray(R.array.ig_network_mode_entries);
		if (current.equals(mode[0])) {
			netImode = 0;
		} else if (current.equals(mode[1])) {
			netImode = 1;
		} else if (current.equals(mode[2])) {
			netImode = 2;
		}
		pref.setValue(String.valueOf(netImode));
		pref.setSummary(current);
		ipParametre.net_node = current;
		dependencyListPreference(netImode);
	}

	/**
	 * Mode 0 disables all seven fields. Mode 1 enables the static fields (0-4) and disables PPPoE.
	 * Mode 2 does the reverse.
	 */
	private void dependencyListPreference(int netMode) {
		if (netMode == 0) {
			for (int i = 0; i < mPreferenceKeys.length; i++) {
				Preference pre = findPreference(mPreferenceKeys[i]);
				pre.setEnabled(false);
			}
		} else if (netMode == 2) {
			for (int i = 0; i < mPreferenceKeys.length; i++) {
				Preference pre = findPreference(mPreferenceKeys[i]);
				if (i < 5) {
					pre.setEnabled(false);
				} else {
					pre.setEnabled(true);
				}
			}
		} else if (netMode == 1) {
			for (int i = 0; i < mPreferenceKeys.length; i++) {
				Preference pre = findPreference(mPreferenceKeys[i]);
				if (i < 5) {
					pre.setEnabled(true);
				} else {
					pre.setEnabled(false);
				}
			}
		}

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Before the edit dialog opens, its text is filled with the value in SettingsParameters.
		// The framework never persists these preferences because onPreferenceChange returns false.
		// A preference without a key is consumed by returning true.
		String key = preference.getKey();
		if (key != null) {
			for (int i = 0; i < mPreferenceKeys.length; i++) {
				if (key.equals(mPreferenceKeys[i])) {
					String summary = SettingsParameters.getInstance().getString(key, "");
					EditTextPreference edit = (EditTextPreference) preference;
					EditText editText = edit.getEditText();
					editText.setText(summary);
				}
			}
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		} else {
			return true;
		}

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		hasNewOperation();
		
		String key = preference.getKey();
		if (key != null) {
			if (key.equals(KEY_NETWORK_MODE)) {
				boolean flag =false;
				try {
					// The list value is an index string. The same index picks the entry name that
					// is stored and shown, so "2" stores mode[2]. A non-numeric value returns
					// false and changes nothing.
					int netMode = Integer.valueOf((String) newValue);
				
					String[] mode = this.getResources().getStringArray(R.array.ig_network_mode_entries);
					String net_node = mode[Integer.valueOf((String) newValue)]; 
					SettingsParameters.getInstance().putString(
							KEY_NETWORK_MODE,
							net_node);
					((ListPreference) preference).setSummary(net_node);
					((ListPreference) preference).setValue((String) newValue);
					dependencyListPreference(netMode);
				} catch (NumberFormatException e) {
					return flag;
				}
			}
			// net_mode is not in mPreferenceKeys, so a mode change falls through this loop
			// untouched. The text is read from the dialog's EditText, not from newValue.
			for (int i = 0; i < mPreferenceKeys.length; i++) {
				if (key.equals(mPreferenceKeys[i])) {
					EditTextPreference edit = (EditTextPreference) preference;
					String summary = edit.getEditText().getText().toString();
					Log.d("km", "summary =" + (key.equals(mPreferenceKeys[6]) ? "***" : summary));
					if (key.equals(mPreferenceKeys[0])
							|| key.equals(mPreferenceKeys[1])
							|| key.equals(mPreferenceKeys[2])
							|| key.equals(mPreferenceKeys[3])
							|| key.equals(mPreferenceKeys[4])) {
						// Only dns2 may be cleared: an empty value is stored and shown. Any other
						// static field value is silently dropped unless PhoneUtils.isIpAddress
						// accepts it, so the previous summary and stored value remain.
						if (key.equals(mPreferenceKeys[4])
								&& TextUtils.isEmpty(summary)) {
							SettingsParameters.getInstance().putString(key,
									summary);
							preference.setSummary(summary);
							break;
						}
						if (!PhoneUtils.isIpAddress(summary)) {
							break;

						} else {
							SettingsParameters.getInstance().putString(key,
									summary);
							preference.setSummary(summary);
							break;
						}

					} else {
						// PPPoE name and password are stored exactly as typed. The password is
						// never shown as a summary.
						SettingsParameters.getInstance()
								.putString(key, summary);
						if (!key.equals(mPreferenceKeys[6])) {

							preference.setSummary(summary);
						}
						break;
					}
				}
			}

			// Returning false stops the framework from saving the value itself, so
			// SettingsParameters stays the only store.
			return false;
		} else {
			return true;
		}
	}

	public void finish() {
		
		super.finish();
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		// The baseline is restored after super, so unsent edits are dropped. ListIGSettings is
		// then reopened with the timeout action, which makes it re-arm its idle timer in
		// onNewIntent.
		restoreBaseline();
		editor.putString("HAS_SETTING", "ListIGSettings");
		Log.i("km", "onBackPressed ManualBase->" + getLocalClassName());
		editor.commit();
		Intent intent = new Intent(this, ListIGSettings.class);
		intent.setAction("com.obbefen.m51.timeout");
		startActivity(intent);
	}

	private IpParametre anthoerIpParametre;

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ListIGSettings.class);
		switch (v.getId()) {
		case R.id.setting_cancel:

			// Cancel follows the same path as Back: restore the baseline, record the list screen
			// and reopen it.
			restoreBaseline();
			finish();
			editor.putString("HAS_SETTING", "ListIGSettings");
			Log.i("km", "onBackPressed ManualBase->" + getLocalClassName());
			editor.commit();
			intent.setAction("com.obbefen.m51.timeout");
			startActivity(intent);

			break;
		case R.id.setting_next:
			// The Done snapshot is rebuilt from the store each time, so it reflects every accepted
			// edit.
			anthoerIpParametre = new IpParametre();
			Log.i("km", "isTimeOut =" + ExitParent.isTimeOut);
			// Once ListIGSettings has flagged the session as timed out, Done does nothing.
			if (!ExitParent.isTimeOut) {

				String IG_WAN_Type = SettingsParameters.getInstance().getString("net_mode", "");
				String IG_Static_IP = SettingsParameters.getInstance().getString("ip_address", "");
				String IG_Static_Subnetmask =SettingsParameters.getInstance().getString("netmask", "");
				String IG_Static_Gateway_IP = SettingsParameters.getInstance().getString("gateway", "");
				String IG_Static_DNS_1 = SettingsParameters.getInstance().getString("dns1", "");
				String IG_Static_DNS_2 = SettingsParameters.getInstance().getString("dns2", "");
				String IG_PPPoE_Username = SettingsParameters.getInstance().getString("pppoe_name", "");
				String IG_PPPoE_Password = SettingsParameters.getInstance().getString("pppoe_password", "");
				String IG_Password = SettingsParameters.getInstance()
						.getString("login_password", "");
				String IG_Username = SettingsParameters.getInstance()
						.getString("login_name","");
				anthoerIpParametre.net_node = IG_WAN_Type;
				anthoerIpParametre.static_ip = IG_Static_IP;
				anthoerIpParametre.netmask = IG_Static_Subnetmask;
				anthoerIpParametre.gateway = IG_Static_Gateway_IP;
				anthoerIpParametre.dns1 = IG_Static_DNS_1;
				anthoerIpParametre.dns2 = IG_Static_DNS_2;
				anthoerIpParametre.pppoe_name = IG_PPPoE_Username;
				anthoerIpParametre.pppoe_password = IG_PPPoE_Password;
				anthoerIpParametre.login_name = IG_Username;
				anthoerIpParametre.login_password = IG_Password;
				Log.i("km", "ipParametre =" + ipParametre);
				// No difference from the baseline means nothing is sent, and the screen just
				// returns to the list.
				if (ipParametre.equals(anthoerIpParametre)) {
					editor.putString("HAS_SETTING", "ListIGSettings");
					Log.i("km", "onBackPressed ManualBase->"
							+ getLocalClassName());
					editor.commit();
					intent.setAction("com.obbefen.m51.timeout");
					startActivity(intent);
					finish();
				} else {
					// In Static IP mode the IP, netmask, gateway and dns1 must be non-empty, while
					// dns2 may be blank. The first empty field shows a toast, and break leaves the
					// switch without opening the dialog.
					if (anthoerIpParametre.net_node.equals("Static IP")) {
						if (TextUtils.isEmpty(anthoerIpParametre.static_ip)) {
							Toast.makeText(this, R.string.ip_settings_empty_ip,
									Toast.LENGTH_SHORT).show();
							break;
						}
						if (TextUtils.isEmpty(anthoerIpParametre.netmask)) {
							Toast.makeText(this,
									R.string.ip_settings_empty_netmask,
									Toast.LENGTH_SHORT).show();
							break;
						}
						if (TextUtils.isEmpty(anthoerIpParametre.gateway)) {
							Toast.makeText(this,
									R.string.ip_settings_empty_gatway,
									Toast.LENGTH_SHORT).show();
							break;
						}
						if (TextUtils.isEmpty(anthoerIpParametre.dns1)) {
							Toast.makeText(this,
									R.string.ip_settings_empty_dns1,
									Toast.LENGTH_SHORT).show();
							break;
						}

					}
					showConfirmDialog();
				}

			}
			break;
		}
	}

	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message depends on appType 0 or 1. Any other value gives a dialog with only the OK
		// button.
		if (TcServiceCallback.appType == 0) {

			builder.setMessage(R.string.ip_settings_success_3051);
		} else if (TcServiceCallback.appType == 1) {
			builder.setMessage(R.string.ip_settings_success_3054);
		}

		builder.setNeutralButton(R.string.setting_factory_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The arguments are passed as mode, IP, netmask, gateway, dns1, dns2,
						// PPPoE name, PPPoE password, login name, login password. Note that
						// netmask comes before gateway.
						TcCallManager.GetInstance().SetIGWANIP_J(anthoerIpParametre.net_node,
								anthoerIpParametre.static_ip, anthoerIpParametre.netmask,
								anthoerIpParametre.gateway, anthoerIpParametre.dns1,
								anthoerIpParametre.dns2, anthoerIpParametre.pppoe_name,
								anthoerIpParametre.pppoe_password, anthoerIpParametre.login_name,
								anthoerIpParametre.login_password);
						Intent intent = new Intent(IpSettings.this,
								ListIGSettings.class);
						editor.putString("HAS_SETTING", "ListIGSettings");
						Log.i("km", "onBackPressed ManualBase->"
								+ getLocalClassName());
						editor.commit();
						intent.setAction("com.obbefen.m51.timeout");
						startActivity(intent);
						finish();

					}
				});

		builder.show();
	}

}
