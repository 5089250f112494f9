/*
 * Drives the main screen's options menu while the line is registered. The settings item must open
 * SettingMainActivity with the profile title, and finishing it must return to the main screen. The
 * exit item must then unregister, end the main activity, stop every service and leave "Unregister
 * 0" and "IGCPStop 1" in the engine's command log.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbefen.m51.setting.SettingMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/** J4: the menu's settings item opens the settings; its exit item unregisters and stops the services. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void settingsOpensAndExitUnregistersAndStopsServices() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		// Registration completes asynchronously, so this polls for up to 5000 ms; without it, the
		// later check that registered() turns false would pass trivially.
		assertTrue(Host.waitFor(() -> Engine.get().registered(), 5000));

		assertTrue(Host.menu(main, R.id.menu_set));
		assertTrue(Host.screen() instanceof SettingMainActivity);
		assertTrue(Host.texts().contains(main.getString(R.string.settings_profile_title)));
		Host.screen().finish();
		// Host.screen() is compared only after this pump, so the finish of the settings screen has
		// been processed.
		Host.pump();
		assertEquals(main, Host.screen());

		assertTrue(Host.menu(main, R.id.menu_exit));
		assertTrue(Host.waitFor(() -> !Engine.get().registered(), 3000));
		// Either state is accepted, because the timing decides whether the activity has got past
		// finishing to destroyed.
		assertTrue(main.isFinishing() || main.isDestroyed());
		assertTrue(Host.services.isEmpty());
		assertTrue(Engine.get().commands.contains("Unregister 0"));
		assertTrue(Engine.get().commands.contains("IGCPStop 1"));
		assertFalse(Engine.get().registered());
	}
}
