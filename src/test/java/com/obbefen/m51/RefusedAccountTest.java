/*
 * Starts with a saved account whose password the gateway refuses. After a 1500 ms wait the engine
 * must be unregistered, lineStatus 0 and the icon and notification offline. InquireLiveStatus must
 * never be sent, so no phonebook is requested while offline.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/** J2: an account that the gateway refuses leaves the app offline, with no phonebook asked for. */
@RunWith(RobolectricTestRunner.class)
public class RefusedAccountTest {
	@Test
	public void refusedAccountStaysOffline() {
		Host.network(true, false);
		Host.savedAccount("201", "wrong");
		MainActivity main = Host.start();
		// Gives the refused registration time to be reported before the offline state is checked.
		Host.pass(1500);

		assertFalse(Engine.get().registered());
		assertEquals(0, TcServiceCallback.lineStatus);
		assertEquals(R.drawable.statusbar_offline_ip3051, RegistrationTest.statusIcon(main));
		assertEquals("Offline", RegistrationTest.statusNotification());
		// The phonebook is asked for with InquireLiveStatus only after registering, so a refused
		// account must leave no such command.
		assertFalse(Engine.get().commands.contains("InquireLiveStatus"));
	}
}
