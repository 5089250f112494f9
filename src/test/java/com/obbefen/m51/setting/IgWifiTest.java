package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IGWifiSecuritySettings;
import com.obbefen.m51.setting.ig7200.ListIGSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.Engine;

/**
 * J35: the gateway's Wi-Fi security, as the gateway reports it, gets another mode and key; Done sends
 * them, the gateway keeps them and the phone says so. A later key is still sent after the screen has
 * been in the background, and a mode left with Cancel does not show when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class IgWifiTest {
	@Test
	public void aNewModeAndKeyReachTheGateway() {
		MainActivity main = Ui.startRegistered();
		IgUi.loggedIn(main);
		Ui.tap(R.id.ig_wifi_security);
		assertTrue(Ui.showing(IGWifiSecuritySettings.class));
		assertEquals("WPA2-PSK", IgUi.summary("wifi_mode"));

		IgUi.tapPreference(R.string.ip_wifi_security_mode_title);
		Ui.choose(2);
		assertEquals("WPA-PSK", IgUi.summary("wifi_mode"));
		IgUi.enter(R.string.ig_wifi_security_password_title, "open sesame");
		Ui.tap(R.id.setting_next);
		assertTrue(Ui.showing(ListIGSettings.class));
		String saved = main.getString(R.string.ig_wifi_security_success);
		assertTrue(Host.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals("WPA-PSK|open sesame", Engine.get().gateway.get("admin.wifi", ""));
		assertTrue(Engine.get().commands.contains("SetIGWiFiSecurity <Config><Line_IgWifiSecurityMode>WPA-PSK"
				+ "</Line_IgWifiSecurityMode><Line_IgWifiKey>open sesame</Line_IgWifiKey><Line_IgUsername>admin"
				+ "</Line_IgUsername><Line_IgPassword>admin</Line_IgPassword></Config>"));

		// A new key survives the screen going to the background and back: Done still sends it.
		Ui.tap(R.id.ig_wifi_security);
		IgUi.enter(R.string.ig_wifi_security_password_title, "close sesame");
		IgUi.toBackgroundAndBack();
		Ui.tap(R.id.setting_next);
		assertTrue("Done sent nothing", Host.waitFor(() -> "WPA-PSK|close sesame"
				.equals(Engine.get().gateway.get("admin.wifi", "")), 3000));

		// A mode left with Cancel is gone when the screen opens again.
		Ui.tap(R.id.ig_wifi_security);
		IgUi.tapPreference(R.string.ip_wifi_security_mode_title);
		Ui.choose(3);
		assertEquals("WPA2-PSK", IgUi.summary("wifi_mode"));
		Ui.tap(R.id.setting_cancel);
		assertTrue(Ui.showing(ListIGSettings.class));
		Ui.tap(R.id.ig_wifi_security);
		assertEquals("WPA-PSK", IgUi.summary("wifi_mode"));
	}
}
