/*
 * Opens the gateway's remote log screen, whose first preference is a checkbox that starts
 * unchecked as the gateway reports it. The test ticks the box and saves. Saving must return to the
 * settings list, show the success toast, send SetIGRemoteLog 1 and leave the gateway's
 * admin.remotelog at enable. Reopening the screen must show the box checked.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IGRemoteLogSettings;
import com.obbefen.m51.setting.ig7200.ListIGSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.Engine;

/** J38: the gateway's remote log, off as the gateway reports it, is switched on; the gateway's result shows. */
@RunWith(RobolectricTestRunner.class)
public class IgRemoteLogTest {
	@Test
	public void theRemoteLogIsSwitchedOn() {
		MainActivity main = Ui.startRegistered();
		IgUi.loggedIn(main);
		Ui.tap(R.id.ig_remote_log);
		assertTrue(Ui.showing(IGRemoteLogSettings.class));
		assertFalse(box().isChecked());

		// Tapping the preference by its title toggles the checkbox.
		IgUi.tapPreference(R.string.ig_list_remote_log_status);
		assertTrue(box().isChecked());
		Ui.tap(R.id.setting_next);
		assertTrue(Ui.showing(ListIGSettings.class));
		String saved = main.getString(R.string.remote_log_setting_suc);
		assertTrue(Host.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertTrue(Engine.get().commands.contains("SetIGRemoteLog 1"));
		assertEquals("enable", Engine.get().gateway.get("admin.remotelog", ""));

		// The checked state on reopening comes from the gateway's saved value, not from the screen
		// that was closed.
		Ui.tap(R.id.ig_remote_log);
		assertTrue(box().isChecked());
	}

	/**
	 * This takes preference 0 of the showing PreferenceActivity. It throws ClassCastException if
	 * the first preference is not a CheckBoxPreference, or if another kind of screen is showing.
	 */
	private static CheckBoxPreference box() {
		return (CheckBoxPreference) ((PreferenceActivity) Host.screen()).getPreferenceScreen().getPreference(0);
	}
}
