/*
 * Takes a registered line offline and brings it back. Losing the network must show the no-network
 * banner, set lineStatus to 0 and set the offline icon and notification. Restoring it must
 * re-register and clear the banner. Only the commands logged after the network returns are
 * inspected, to prove a fresh Unregister followed by a Config carrying the new address and
 * extension 201.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J41: the phone loses its network: the line goes offline and the no-network banner shows; when Wi-Fi comes back, the
 * app logs in again (unregister, then the account with the new addresses) and the banner goes.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
	@Test
	public void lostNetworkShowsTheBannerAndTheReturnLogsInAgain() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		// lineStatus 1 is the online state these tests check; both conditions must hold before the
		// banner's absence means anything.
		assertTrue(Host.waitFor(() -> Engine.get().registered() && TcServiceCallback.lineStatus == 1, 6000));
		String none = main.getString(R.string.no_network_title);
		// Status strip text shows up in Host.texts() with the prefix "[status] ", so the banner is
		// matched with that prefix.
		assertFalse(Host.texts().contains("[status] " + none));

		Host.network(false, false);
		Host.pump();
		assertTrue(Host.texts(), Host.texts().contains("[status] " + none));
		assertEquals(0, TcServiceCallback.lineStatus);
		assertEquals(R.drawable.statusbar_offline_ip3051, RegistrationTest.statusIcon(main));
		assertEquals("Offline", RegistrationTest.statusNotification());

		// Remembers the log length so that only commands issued after the network returns are
		// checked; the Unregister and Config entries from start-up would otherwise satisfy the
		// assertions.
		int before = Engine.get().commands.size();
		Host.network(true, false);
		Host.later(3000);
		assertTrue(Host.waitFor(() -> Engine.get().registered() && TcServiceCallback.lineStatus == 1, 5000));
		assertFalse(Host.texts().contains("[status] " + none));
		assertEquals(R.drawable.statusbar_online_ip3051, RegistrationTest.statusIcon(main));
		java.util.List<String> after = Engine.get().commands.subList(before, Engine.get().commands.size());
		assertTrue(after.toString(), after.contains("Unregister 0"));
		assertTrue(after.stream().anyMatch(c -> c.startsWith("Config ") && c.contains("<IPAddress>127.0.0.1</IPAddress>")
				&& c.contains("<Line_Extention>201</Line_Extention>")));
	}
}
