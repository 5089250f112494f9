/*
 * Launches the app with a network and a saved account of 201 with password 1234, waits up to five
 * seconds for the engine to report registration, and then checks the launcher screen and what
 * starting it did. The screen must have three tabs titled in order, with Contacts selected, and
 * each listed service must be among the started ones. The engine must have received Init before
 * Start, a MediaInit command, and the account number as its line extension.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/** J1: the launcher screen, its services and the engine's start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * These are simple class names. They are matched by a ".Name" suffix, so the package prefix of
	 * the started component's name is not part of the comparison.
	 */
	private static final String[] SERVICES = { "DomainService", "NetworkListenerService",
			"PhoneStateListenerService", "InterarrivalService", "IncomingCallService", "NetWorkStatusListenerService" };

	@Test
	public void startShowsThreeTabsOnContactsAndRunsTheServicesAndTheEngine() {
		// The network and the account are arranged before Host.start, so they are already in place
		// when the app launches.
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		// The later engine checks rely on startup having reached registration, so the test waits
		// for it first; the wait fails after 5000 ms.
		assertTrue(Host.waitFor(() -> Engine.get().registered(), 5000));

		TabWidget tabs = main.getTabHost().getTabWidget();
		assertEquals(3, tabs.getChildCount());
		String[] titles = { "Dialer", "Contacts", "History" };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText());
		}
		// Index 1 is Contacts in the titles order checked above.
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof ContactsActivity);
		for (String s : SERVICES) {
			assertTrue(s + " runs", Host.services.keySet().stream().anyMatch(n -> n.endsWith("." + s)));
		}
		assertTrue(Engine.get().commands.indexOf("Init") < Engine.get().commands.indexOf("Start"));
		assertTrue(Engine.get().commands.stream().anyMatch(c -> c.startsWith("MediaInit")));
		// The saved account number 201 must reach the engine as this config value.
		assertEquals("201", Engine.get().config("Line_Extention"));
	}
}
