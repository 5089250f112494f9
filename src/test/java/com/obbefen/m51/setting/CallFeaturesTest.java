/*
 * Saves the call features of the Default profile twice and follows them to the engine, the
 * gateway, Settings, the profile's function row and the status icon. The first save turns DND on,
 * and the icon becomes the DND drawable. The second save keeps DND, refuses a no-answer time of
 * 75, then sets forwarding to 202, call waiting, the two gains and the Marimba ring tone, and the
 * icon becomes the forward drawable. statusIcon, functions and column are read helpers used only
 * after a save.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.Engine;

/**
 * J28: the call features of the profile in use: DND, then forwarding, call waiting, the gains and a
 * ring tone are saved; they go to the engine, which the gateway reports back, to the settings and the
 * profile; the status icon shows DND, then forwarding. A no-answer time over 60 s is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFeaturesTest {
	/**
	 * This reads the resource id from which the icon's background drawable was created, through
	 * Robolectric's shadow. That lets the test compare it with R.drawable values.
	 */
	private static int statusIcon(MainActivity main) {
		ImageView icon = main.getCurrentActivity().findViewById(R.id.line_icon_status);
		return shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	/**
	 * The cursor comes back already on the first function row of the active profile. The caller
	 * must close it.
	 */
	private static Cursor functions(Context c) {
		CallLogDataSource db = CallLogDataSource.getInstance(c);
		Cursor cursor = db.getFunctionItemCursor((int) db.getProfileActivite(), CallLogDB.COLUMNS_FUNCTION);
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the column name does not exist,
	 * so a misspelled name fails loudly instead of reading column -1.
	 */
	private static int column(Cursor c, String name) {
		return c.getInt(c.getColumnIndexOrThrow(name));
	}

	@Test
	public void savedFeaturesReachTheGatewayTheProfileAndTheStatus() {
		MainActivity main = Ui.startRegistered();
		Ui.openProfiles(main);
		Ui.openProfile("Default");
		Ui.tap(R.id.setting_function);
		assertTrue(Ui.showing(SettingFunction.class));
		// 15 is the stored no-answer time before any edit. The refused edit below must fall back
		// to it.
		assertEquals("15", Ui.text(R.id.setting_dnd_forward_time));

		Ui.tap(R.id.setting_dnd_icm);
		Ui.tap(R.id.setting_next);
		// Settings and the gateway's features string for account 201 are both updated after the
		// save, so the wait covers both. It compares only the prefix.
		assertTrue(Host.waitFor(() -> Settings.getInstance().getDndType() == 1
				&& Engine.get().gateway.get("features.201", "").startsWith("0|0|1|"), 3000));
		assertTrue(Engine.get().commands.stream().anyMatch(c -> c.contains("<System_DND>1</System_DND>")));
		assertEquals(R.drawable.statusbar_dnd, statusIcon(main));

		Ui.tap(R.id.setting_function);
		assertTrue(Ui.checked(R.id.setting_dnd_icm));
		// 75 is over the 60 s limit: the toast must say so, and the field must go back to 15.
		Ui.type(R.id.setting_dnd_forward_time, "75");
		assertEquals(main.getString(R.string.setting_no_answer_time_l), ShadowToast.getTextOfLatestToast());
		assertEquals("15", Ui.text(R.id.setting_dnd_forward_time));
		Ui.type(R.id.setting_always_forward_dst, "202");
		Ui.tap(R.id.alwarys_icm);
		Ui.tap(R.id.setting_call_waiting);
		Ui.tap(R.id.setting_mic_gain);
		// Item 3 is chosen for the mic gain, which the row then labels as high and the profile
		// stores as micgain 3. Item 1 is chosen for the play gain and stored as 1.
		Ui.choose(3);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		Ui.tap(R.id.setting_play_gain);
		Ui.choose(1);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(main.getString(R.string.mic_gain_high), Ui.text(R.id.mic_gain_set));
		Ui.tap(R.id.icm_layout);
		assertTrue(Host.waitFor(() -> Host.dialog() != null
				&& Host.dialog().findViewById(R.id.ring_settings_lv) != null, 4000));
		ListView tones = Host.dialog().findViewById(R.id.ring_settings_lv);
		// Pending work is run so that the tone list has child rows to walk before the loop reads
		// them.
		Host.pump();
		// Only the row named Marimba.ogg is clicked. If no row matches, no tone is picked and the
		// ringtoneicm check at the end fails.
		for (int i = 0; i < tones.getChildCount(); i++) {
			TextView name = tones.getChildAt(i).findViewById(R.id.ring_setting_name);
			if (name.getText().toString().equals("Marimba.ogg")) {
				name.performClick();
			}
		}
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		Ui.tap(R.id.setting_next);
		assertTrue(Host.waitFor(() -> "202".equals(Settings.getInstance().getAlwaysForwardDst())
				&& Settings.getInstance().isCallWaiting(), 3000));
		// The whole features string is compared exactly after the second save, not only a prefix.
		assertEquals("1|0|1|15||3||3|202|1||3", Engine.get().gateway.get("features.201", ""));
		assertEquals(R.drawable.statusbar_forward, statusIcon(main));
		assertTrue(Engine.get().commands.stream().anyMatch(c -> c.startsWith("SetMicGain")));

		Cursor f = functions(main);
		assertEquals(1, column(f, "dnd_type"));
		assertEquals("202", f.getString(f.getColumnIndexOrThrow("alwaysforwarddst")));
		assertEquals(1, column(f, "always_for_type"));
		assertEquals(1, column(f, "callwaiting"));
		assertEquals(3, column(f, "micgain"));
		assertEquals(1, column(f, "playgain"));
		// The tone is stored as its full path, not just the file name shown in the list.
		assertEquals("/system/media/audio/ringtones/Marimba.ogg", f.getString(f.getColumnIndexOrThrow("ringtoneicm")));
		f.close();
	}
}
