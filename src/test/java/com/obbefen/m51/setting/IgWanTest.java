package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceActivity;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IpSettings;
import com.obbefen.m51.setting.ig7200.ListIGSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J34: the gateway's WAN port goes from DHCP, as the gateway reports it, to a static address: Done
 * asks for a confirmation, sends the values, and the gateway keeps them; the screen shows them again.
 * A later edit is still sent after the screen has been in the background, and one left with Cancel
 * does not show when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class IgWanTest {
	@Test
	public void aStaticAddressReachesTheGateway() {
		MainActivity main = Ui.startRegistered();
		IgUi.loggedIn(main);
		Ui.tap(R.id.ig_wan_ip);
		assertTrue(Ui.showing(IpSettings.class));
		assertEquals("DHCP", IgUi.summary("net_mode"));
		assertFalse(((PreferenceActivity) Host.screen()).findPreference("ip_address").isEnabled());

		IgUi.tapPreference(R.string.ip_setting_mode_title);
		Ui.choose(1);
		assertEquals("Static IP", IgUi.summary("net_mode"));
		IgUi.enter(R.string.ig_ip_address, "127.0.0.20");
		IgUi.enter(R.string.ig_netmask, "255.0.0.0");
		IgUi.enter(R.string.ig_gateway, "127.0.0.1");
		IgUi.enter(R.string.ig_dns1, "127.0.0.1");
		assertEquals("127.0.0.20", IgUi.summary("ip_address"));
		Ui.tap(R.id.setting_next);
		Ui.press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(Ui.showing(ListIGSettings.class));
		assertTrue(Host.waitFor(() -> Engine.get().gateway.get("admin.wan", "").startsWith("Static IP"), 3000));
		assertEquals("Static IP|127.0.0.20|255.0.0.0|127.0.0.1|127.0.0.1|||", Engine.get().gateway.get("admin.wan", ""));

		Ui.tap(R.id.ig_wan_ip);
		assertEquals("Static IP", IgUi.summary("net_mode"));
		assertEquals("255.0.0.0", IgUi.summary("netmask"));

		// A new DNS survives the screen going to the background and back: Done still sends it.
		IgUi.enter(R.string.ig_dns1, "127.0.0.2");
		IgUi.toBackgroundAndBack();
		Ui.tap(R.id.setting_next);
		assertNotNull("Done sent nothing", Host.dialog());
		Ui.press(DialogInterface.BUTTON_NEUTRAL);
		assertTrue(Host.waitFor(() -> "Static IP|127.0.0.20|255.0.0.0|127.0.0.1|127.0.0.2|||"
				.equals(Engine.get().gateway.get("admin.wan", "")), 3000));

		// A DNS left with Cancel is gone when the screen opens again.
		Ui.tap(R.id.ig_wan_ip);
		IgUi.enter(R.string.ig_dns1, "127.0.0.3");
		Ui.tap(R.id.setting_cancel);
		assertTrue(Ui.showing(ListIGSettings.class));
		Ui.tap(R.id.ig_wan_ip);
		assertEquals("127.0.0.2", IgUi.summary("dns1"));
	}
}
