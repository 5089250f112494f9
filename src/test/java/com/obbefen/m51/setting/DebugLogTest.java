/*
 * Turns the debug log on from the maintenance screen and checks its effects. Ticking the box first
 * shows a warning. Logger.Debug becomes true, and OPENDEBUG becomes 1 in the PREFS preferences,
 * only after the warning's positive button. Back on the list, the check_en_decode row makes the
 * engine write engine.log in the log folder with EnableTransform 0. The last two taps must leave
 * no log file names.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obbefen.log.DebugActivity;
import com.obbefen.log.Logger;
import com.obbefen.log.SaveLogHelper;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import host.Host;

/**
 * J32: the debug log is turned on after its warning; the engine then logs what it is asked into the
 * log folder, whose files the delete row removes.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {
	@Test
	public void loggingGoesOnAndTheLogFilesAreDeleted() throws Exception {
		MainActivity main = Ui.startRegistered();
		assertTrue(Host.menu(main, R.id.menu_set));
		Ui.tap(R.id.setting_factory);
		Ui.tap(R.id.setting_register);
		assertTrue(Ui.showing(DebugActivity.class));
		assertFalse(Ui.checked(R.id.check_log));

		Ui.tap(R.id.check_log);
		assertTrue(Host.texts().contains(main.getString(R.string.settings_Maintenance_dialog_3054)));
		// The warning alone must not switch logging on.
		assertFalse(Logger.Debug);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Logger.Debug);
		assertEquals(1, main.getSharedPreferences("PREFS", 0).getInt("OPENDEBUG", 0));

		// The screen is closed and pending work is run, so that the next tap lands on the list
		// that is showing again.
		Host.screen().onBackPressed();
		Host.pump();
		Ui.tap(R.id.check_en_decode);
		File log = new File(SaveLogHelper.getTecomlogDirectory(), "engine.log");
		// The log file appears asynchronously, so the test waits up to 2 s for it before reading
		// it.
		assertTrue(Host.waitFor(log::exists, 2000));
		assertTrue(Files.readString(log.toPath()).contains("EnableTransform 0"));

		Ui.tap(R.id.setting_register);
		Ui.tap(R.id.setting_function);
		// An empty list of log names shows that these taps deleted the files written above.
		assertTrue(SaveLogHelper.getLogFilenames().isEmpty());
	}
}
