/*
 * Final manual setup screen that shows a pairing hint with an inline icon and finishes setup when
 * its button is pressed. The button stores the display name and phone number from Settings in
 * PREFS, then applies the settings and records the Wi-Fi MAC. It then hands an XML config string
 * and a log start to TcCallManager. Last, it broadcasts "kill" to close every open ManualBase
 * screen and opens MainActivity. getWifiMac, remove and intToIp format the MAC and IP that go into
 * that config.
 */
package com.obbefen.m51.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.support.Settings;

public class ManualSetPairing extends ManualBase {
	private Button mSubmit;
	private String displayName;
	private String mobileNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manual_set_pairing);
		TextView txtview1 = (TextView) findViewById(R.id.textView1);

		String strTxt1 = getResources().getString(
				R.string.setting_remind_register);
		String strTxt2 = getResources().getString(
				R.string.setting_remind_register1);

		// Each img src in the HTML is a drawable resource id written as a decimal number, so it is
		// parsed back to an int here; a non-numeric src would throw NumberFormatException.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				int id = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(id);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				return drawable;
			}
		};

		// The integer value of R.drawable.pairing becomes the img src, which imgGetter turns back
		// into the drawable between the two text strings.
		String strHtml = "<html><head><title></title></head><body><p>"
				+ strTxt1 + " <img src=\"" + R.drawable.pairing + "\"/> " + strTxt2
				+ "</p></body></html>";

		txtview1.setText(Html.fromHtml(strHtml, imgGetter, null));
	    Log.i("my ******>>0?>> ", strHtml);
		mSubmit = (Button) findViewById(R.id.manual_set_ok);
		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				displayName = Settings.getInstance().getDisplayName();
				mobileNumber = Settings.getInstance().getPhoneNum();

				SharedPreferences sp = getSharedPreferences("PREFS",
						Context.MODE_PRIVATE);
				// Two separate edits are each committed at once, so both keys are written to disk
				// before saveAndApply runs.
				sp.edit().putString("DISPLAY_NAME", displayName).commit();
				sp.edit().putString("PHONE_NUM", mobileNumber).commit();
				Settings.getInstance().saveAndApply(ManualSetPairing.this);
				Settings.getInstance().setWifiMac(getWifiMac());
				// config kernel
				String strConfig = "<Config>";
				// Values are concatenated into the XML as they are, with no escaping, so a name
				// holding '<' or '&' lands in the string raw.
				strConfig += "<System_Mobile_Num>" + mobileNumber
						+ "</System_Mobile_Num>";
				strConfig += "<System_Display_Name>" + displayName
						+ "</System_Display_Name>";
				strConfig += "<Line_DisplayName>" + displayName
						+ "</Line_DisplayName>";
				strConfig += "<System_WIFI_MAC>" + getWifiMac()
						+ "</System_WIFI_MAC>";
				strConfig += "<IPAddress>" + getWifiIp() + "</IPAddress>";
				strConfig += "</Config>";
				Log.e("rk", strConfig);
				TcCallManager.GetInstance().Config(strConfig);

				// config log parameter
				TcCallManager.GetInstance().IGCPStart(1,
						getString(R.string.app_version));

				// back to MainActivity

				killAllManualActivity();
				Intent mIntent = new Intent(ManualSetPairing.this,
						MainActivity.class);
				startActivity(mIntent);
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super has already begun finishing this screen; it stores ManualSetInfo so
		// HAS_SETTING names the screen being returned to rather than this one.
		editor.putString("HAS_SETTING", "ManualSetInfo");
		Log.i("rk", "ManualBase->" + getLocalClassName());
		editor.commit();
	}

	private void killAllManualActivity() {
		// The action and type match the filter ManualBase registers, so every manual screen still
		// alive, this one included, finishes and blanks HAS_SETTING.
		Intent intent = new Intent("kill");
		intent.setType("com.obbefen.manual/set");
		sendBroadcast(intent);
	}

	/**
	 * Uses the live Wi-Fi MAC when the platform reports one, normalised by remove, and otherwise
	 * falls back to the value kept in Settings.
	 */
	public String getWifiMac() {
		String macSrt = "";
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		macSrt = info.getMacAddress();
		if (macSrt != null) {
			macSrt = remove(macSrt);
			macSrt = macSrt.toUpperCase();
		} else {
			macSrt = Settings.getInstance().getWifiMac();
		}

		return macSrt;
	}

	/**
	 * Drops every ':' and '.' and upper-cases ASCII a to z (codes 97 to 122 minus 32), so
	 * "aa:bb:0c" becomes "AABB0C"; other characters pass through unchanged.
	 */
	public static String remove(String str) {
		StringBuilder sb = new StringBuilder();
		char c = ':';
		for (int i = 0; i < str.length(); i++) {

			char ch = str.charAt(i);
			if (ch == c) {
				continue;
			}

			if (ch == '.') {
				continue;
			}
			if (ch >= 97 && ch <= 122)
				ch -= 32;
			sb.append(ch);
		}

		return sb.toString();
	}

	public String getWifiIp() {
		WifiManager wifimanage = (WifiManager) getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
		WifiInfo wifiinfo = wifimanage.getConnectionInfo();
		int ipInter = wifiinfo.getIpAddress();
		String ip = intToIp(ipInter);
		return ip;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);

	}
}
