/*
 * Opens About from the settings menu of a registered phone and compares each label with the
 * expected text: the fixed app type, then Build's manufacturer, model and release with their
 * prefixes. The battery tip is expected only when ReduceBattery's alarm state is 1 and must be
 * empty otherwise. The app version string must appear somewhere on the screen.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.support.ReduceBattery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/** J30: About shows the app's type and version and the phone's maker, model and Android version. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void aboutShowsTheAppAndThePhone() {
		MainActivity main = Ui.startRegistered();
		assertTrue(Host.menu(main, R.id.menu_set));
		Ui.tap(R.id.setting_about);
		assertTrue(Ui.showing(SettingAbout.class));

		assertEquals("IP3054", Ui.text(R.id.textView2));
		assertEquals("Manufacturer:" + Build.MANUFACTURER, Ui.text(R.id.manufacturer));
		assertEquals("Model:" + Build.MODEL, Ui.text(R.id.modle));
		assertEquals("Android version:" + Build.VERSION.RELEASE, Ui.text(R.id.os_version));
		// The expected tip is computed from the live alarm state, so the check holds whichever
		// state the run starts in.
		assertEquals(ReduceBattery.getInstance().getUseAlarmState() == 1 ? main.getString(R.string.battery_tips) : "",
				Ui.text(R.id.battery_tip));
		assertTrue(Host.texts().contains(main.getString(R.string.app_version)));
	}
}
