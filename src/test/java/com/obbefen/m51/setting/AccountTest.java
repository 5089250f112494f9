/*
 * Edits the account of the Default profile in two passes. The first pass clears the password,
 * which must bring the required-information dialog, restore the old password and send no
 * unregister. The second pass enters password 3456 and a display name, then waits up to 8 s until
 * the engine reports 203 as registered and the line status is 1. It then checks the engine config,
 * the Settings singleton and the active profile's database row.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J27: the account of the profile in use is edited and saved: the phone registers again with it, and
 * the profile keeps it. A half-filled account is refused with the missing-information dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void editedAccountIsSavedAndRegistersAgain() {
		MainActivity main = Ui.startRegistered();
		Ui.openProfiles(main);
		Ui.openProfile("Default");
		Ui.tap(R.id.setting_register);
		assertTrue(Ui.showing(SettingRegister.class));
		// These fields are loaded from the profile in use before any edit.
		assertEquals("201", Ui.text(R.id.setting_sip_number_input));
		assertEquals("127", Ui.text(R.id.setting_machine_id_input));
		assertEquals("0.0.1", Ui.text(R.id.setting_server_address_input));

		Ui.type(R.id.setting_sip_number_input, "203");
		Ui.type(R.id.setting_sip_pwd_input, "");
		Ui.tap(R.id.setting_next);
		assertTrue(Host.texts().contains(main.getString(R.string.setting_required_info)));
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		// Dismissing the dialog puts the saved password 1234 back into the field.
		assertEquals("1234", Ui.text(R.id.setting_sip_pwd_input));
		// The refused save must leave the line alone, so no Unregister 0 has been sent yet.
		assertFalse(Engine.get().commands.contains("Unregister 0"));

		Ui.type(R.id.setting_sip_pwd_input, "3456");
		Ui.type(R.id.setting_phone_name, "Carol desk");
		Ui.tap(R.id.setting_next);
		assertTrue(Host.waitFor(() -> "203".equals(Engine.get().registeredAccount())
				&& TcServiceCallback.lineStatus == 1, 8000));
		assertEquals(main, Host.screen());
		assertTrue(Engine.get().commands.contains("Unregister 0"));
		assertEquals("Carol desk", Engine.get().config("Line_DisplayName"));
		assertEquals("203", Settings.getInstance().getSipNumber());
		// getProfileActivite returns a long, which is cast to int to select the row of the profile
		// in use. The cursor must be moved to its first row before it is read.
		Cursor c = CallLogDataSource.getInstance(main).getProfileItemCursor(
				(int) CallLogDataSource.getInstance(main).getProfileActivite(), CallLogDB.COLUMNS_PROFILE);
		c.moveToFirst();
		assertEquals("203", c.getString(c.getColumnIndexOrThrow("sipaccount")));
		assertEquals("127.0.0.1", c.getString(c.getColumnIndexOrThrow("sipproxyserver")));
		c.close();
	}
}
