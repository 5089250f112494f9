/*
 * Drives the gateway's VPN screen from a phone registered as 201, reached through the IG login as
 * admin. The screen's one check box starts unchecked; tapping its row checks it, and Done goes
 * back to the settings list. The test then waits for the success toast and checks the engine's
 * command log and the gateway's "admin.vpn" value. Finally it reopens the screen to see the box
 * still checked.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IGVpnOnOffSettings;
import com.obbefen.m51.setting.ig7200.ListIGSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.Engine;

/** J37: the gateway's VPN, off as the gateway reports it, is switched on; the gateway's result shows. */
@RunWith(RobolectricTestRunner.class)
public class IgVpnTest {
	@Test
	public void theVpnIsSwitchedOn() {
		MainActivity main = Ui.startRegistered();
		IgUi.loggedIn(main);
		Ui.tap(R.id.ig_vpn_setting);
		assertTrue(Ui.showing(IGVpnOnOffSettings.class));
		assertFalse(box().isChecked());

		IgUi.tapPreference(R.string.ig_list_vpn_status);
		assertTrue(box().isChecked());
		Ui.tap(R.id.setting_next);
		assertTrue(Ui.showing(ListIGSettings.class));
		String saved = main.getString(R.string.vpn_setting_suc);
		// The toast comes after the round trip to the gateway, so it is polled for up to 3000 ms
		// instead of read at once.
		assertTrue(Host.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertTrue(Engine.get().commands.contains("SetIGVPN 1"));
		assertEquals("enable", Engine.get().gateway.get("admin.vpn", ""));

		Ui.tap(R.id.ig_vpn_setting);
		assertTrue(box().isChecked());
	}

	/**
	 * Assumes the check box is the first preference of the screen in front; called on any other
	 * screen, the cast fails.
	 */
	private static CheckBoxPreference box() {
		return (CheckBoxPreference) ((PreferenceActivity) Host.screen()).getPreferenceScreen().getPreference(0);
	}
}
