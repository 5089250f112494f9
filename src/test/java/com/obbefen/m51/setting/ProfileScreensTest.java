/*
 * Adds Profile 2 while the phone is registered as 201 and renames it Office with account 202. In
 * its features it sets line DND and a busy forward to 203 on the trunk, and leaves the mic gain
 * list without a choice. The profile's database rows are found by the id in the hub's intent. The
 * engine's account, its command log and the Settings values show the profile in use was not
 * touched.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.profiles.SettingFunctionProfile;
import com.obbefen.m51.setting.profiles.SettingRegisterAndFunction;
import com.obbefen.m51.setting.profiles.SettingRegisterProfile;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J29: a profile not in use gets an account and call features; both go to that profile in the
 * database only: the phone stays registered as before, with its own features.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
	@Test
	public void aProfileNotInUseIsSavedToTheDatabaseOnly() {
		MainActivity main = Ui.startRegistered();
		Ui.openProfiles(main);
		Ui.tap(R.id.setting_add);
		SettingRegisterAndFunction hub = Ui.openProfile("Profile 2");
		// The reset row is disabled because Profile 2 is not the profile in use.
		assertFalse(hub.findViewById(R.id.setting_function_reset).isEnabled());

		Ui.tap(R.id.setting_register);
		assertTrue(Ui.showing(SettingRegisterProfile.class));
		Ui.type(R.id.setting_profile_name, "Office");
		Ui.typeAccount("202", "2345");
		Ui.tap(R.id.setting_next);
		// Done returns to the same hub instance, which then shows the new name in its basic row.
		assertEquals(hub, Host.screen());
		assertEquals("Office", Ui.text(R.id.setting_basic_txt));

		Ui.tap(R.id.setting_function);
		assertTrue(Ui.showing(SettingFunctionProfile.class));
		// confirming the gain list without a choice keeps the stored level
		Ui.tap(R.id.setting_mic_gain);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		Ui.tap(R.id.setting_dnd_trunk);
		Ui.type(R.id.setting_busy_forward_dst, "203");
		Ui.tap(R.id.busy_trunk);
		Ui.tap(R.id.setting_next);
		assertEquals(hub, Host.screen());
		// Nothing on screen marks the database save as finished, so a fixed 300 ms pass lets it
		// complete before the rows are read.
		Host.pass(300);

		CallLogDataSource db = CallLogDataSource.getInstance(main);
		// -1 would match no profile row, so moveToFirst would find nothing to read.
		int office = hub.getIntent().getIntExtra("id", -1);
		Cursor p = db.getProfileItemCursor(office, CallLogDB.COLUMNS_PROFILE);
		p.moveToFirst();
		assertEquals("202", p.getString(p.getColumnIndexOrThrow("sipaccount")));
		// typeAccount filled "127" and "0.0.1" into two fields; the stored proxy is their join
		// with a dot.
		assertEquals("127.0.0.1", p.getString(p.getColumnIndexOrThrow("sipproxyserver")));
		assertEquals(0, p.getInt(p.getColumnIndexOrThrow("profileusing")));
		p.close();
		Cursor f = db.getFunctionItemCursor(office, CallLogDB.COLUMNS_FUNCTION);
		f.moveToFirst();
		// Tapping line DND gives 2, where incoming DND gives 1 (see ProfileResetTest);
		// busy_for_type 2 comes from busy_trunk, and micgain 2 is the level kept by the negative
		// press.
		assertEquals(2, f.getInt(f.getColumnIndexOrThrow("dnd_type")));
		assertEquals("203", f.getString(f.getColumnIndexOrThrow("busyforwarddst")));
		assertEquals(2, f.getInt(f.getColumnIndexOrThrow("busy_for_type")));
		assertEquals(2, f.getInt(f.getColumnIndexOrThrow("micgain")));
		f.close();

		assertEquals("201", Engine.get().registeredAccount());
		// A command with "202" or the busy forward tag would mean Office's values reached the
		// engine.
		assertFalse(Engine.get().commands.stream().anyMatch(c -> c.contains("202") || c.contains("<Line_FwdBusy>203")));
		assertEquals("", Settings.getInstance().getBusyForwardDst());
		assertEquals(0, Settings.getInstance().getDndType());
	}
}
