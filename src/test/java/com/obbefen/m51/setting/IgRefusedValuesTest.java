/*
 * Sends values the gateway refuses and checks that its stored values stay. A static WAN address
 * with no netmask is stopped in the app with a toast and sends nothing. With a netmask, a router
 * outside the subnet goes out once and comes back refused. A three-character WEP key is refused
 * the same way. Each screen, when reopened, shows the gateway's own mode again.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IpSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.Engine;

/**
 * J34, J35: a static address needs its netmask before anything is sent; values the gateway refuses
 * (a router outside the subnet, a WEP key of the wrong length) are reported, the gateway keeps its own
 * and the screens show those again.
 */
@RunWith(RobolectricTestRunner.class)
public class IgRefusedValuesTest {
	@Test
	public void refusedValuesLeaveTheGatewayAsItWas() {
		MainActivity main = Ui.startRegistered();
		IgUi.loggedIn(main);
		Ui.tap(R.id.ig_wan_ip);
		IgUi.tapPreference(R.string.ip_setting_mode_title);
		Ui.choose(1);
		IgUi.enter(R.string.ig_ip_address, "127.0.0.20");
		Ui.tap(R.id.setting_next);
		// The missing netmask is caught before anything is sent, so the screen stays open. This is
		// why exactly one SetIGWANIP is counted later.
		assertEquals(main.getString(R.string.ip_settings_empty_netmask), ShadowToast.getTextOfLatestToast());
		assertTrue(Ui.showing(IpSettings.class));

		IgUi.enter(R.string.ig_netmask, "255.255.255.0");
		IgUi.enter(R.string.ig_gateway, "127.0.1.1");
		IgUi.enter(R.string.ig_dns1, "127.0.0.1");
		Ui.tap(R.id.setting_next);
		// The neutral button answers the dialog that follows the save.
		Ui.press(DialogInterface.BUTTON_NEUTRAL);
		String refused = main.getString(R.string.login_failed_reason_3);
		assertTrue(Host.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals(1, Engine.get().commands.stream().filter(c -> c.startsWith("SetIGWANIP")).count());
		// The gateway still holds its DHCP record after the refusal.
		assertEquals("DHCP|||||||", Engine.get().gateway.get("admin.wan", ""));
		Ui.tap(R.id.ig_wan_ip);
		assertEquals("DHCP", IgUi.summary("net_mode"));
		Ui.tap(R.id.setting_cancel);

		// The WEP refusal shows the same text as the WAN refusal, so old toasts are cleared to
		// keep the next wait from matching the earlier one.
		ShadowToast.reset();
		Ui.tap(R.id.ig_wifi_security);
		IgUi.tapPreference(R.string.ip_wifi_security_mode_title);
		Ui.choose(1);
		IgUi.enter(R.string.ig_wifi_security_password_title, "123");
		Ui.tap(R.id.setting_next);
		assertTrue(Host.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 3000));
		// The gateway keeps its WPA2-PSK record, and the screen shows that mode again.
		assertEquals("WPA2-PSK|gatekeeper", Engine.get().gateway.get("admin.wifi", ""));
		Ui.tap(R.id.ig_wifi_security);
		assertEquals("WPA2-PSK", IgUi.summary("wifi_mode"));
	}
}
