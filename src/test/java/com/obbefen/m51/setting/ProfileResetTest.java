/*
 * Sets incoming DND on the Default profile and adds a call, then answers the reset question twice.
 * The positive button leaves the DND type at 1, and only the negative button resets. After the
 * reset, the process is recorded as killed and the engine unregisters and receives IgcpSetDefault.
 * The profile keeps its name and id but has an empty account, DND type 0, no calls, CHECKED false
 * and no SIP_NUMBER. dndType reads one profile's function row by id.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Process;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import host.Host;
import standin.Engine;

/**
 * J45: the profile hub's reset row, after its question, empties the profile in use (its account,
 * call features and calls), unregisters, sets the gateway link back to default and restarts the app,
 * which then starts as on a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileResetTest {
	@Test
	public void resetEmptiesTheProfileAndRestarts() {
		MainActivity main = Ui.startRegistered();
		Ui.openProfiles(main);
		Ui.openProfile("Default");
		Ui.tap(R.id.setting_function);
		Ui.tap(R.id.setting_dnd_icm);
		Ui.tap(R.id.setting_next);
		CallLogDataSource db = CallLogDataSource.getInstance(main);
		int id = (int) db.getProfileActivite();
		db.addCallLog("202", 1, System.currentTimeMillis(), 30, "Bob", 0, 0);
		// The save is asynchronous; without waiting for 1 here, the 0 read after the reset could
		// be the value from before DND was saved.
		assertTrue(Host.waitFor(() -> dndType(db, id) == 1, 2000));

		Ui.tap(R.id.setting_function_reset);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		// The positive button declines here, so the features are unchanged and the reset itself
		// hangs on the negative one.
		assertEquals(1, dndType(db, id));
		Ui.tap(R.id.setting_function_reset);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);

		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// ShadowProcess only records the kill, so the test keeps running and the main screen is
		// still the one in front.
		assertEquals(main, Host.screen());
		assertTrue(Host.waitFor(() -> !Engine.get().registered(), 3000));
		assertTrue(Engine.get().commands.contains("IgcpSetDefault"));
		assertEquals(0, dndType(db, id));
		Cursor p = db.getProfileItemCursor(id, CallLogDB.COLUMNS_PROFILE);
		p.moveToFirst();
		assertEquals("Default", p.getString(p.getColumnIndexOrThrow("name")));
		assertEquals("", p.getString(p.getColumnIndexOrThrow("sipaccount")));
		p.close();
		assertEquals(0, db.getCount());
		SharedPreferences prefs = main.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		assertFalse(prefs.getBoolean("CHECKED", true));
		assertEquals(id, Settings.getActiveAccoutId(main));
		assertFalse(main.getSharedPreferences(Settings.PREF_SETTING, Context.MODE_PRIVATE).contains("SIP_NUMBER"));
	}

	/**
	 * Closes the cursor before returning, since waitFor may call this many times while polling.
	 */
	private static int dndType(CallLogDataSource db, int id) {
		Cursor f = db.getFunctionItemCursor(id, CallLogDB.COLUMNS_FUNCTION);
		f.moveToFirst();
		int type = f.getInt(f.getColumnIndexOrThrow("dnd_type"));
		f.close();
		return type;
	}
}
