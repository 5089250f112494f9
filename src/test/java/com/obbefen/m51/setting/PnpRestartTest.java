package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Process;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import host.Host;
import standin.Engine;

/**
 * J45: starting a profile without an account unregisters, makes it the active one and restarts the app
 * for plug and play (the settings screen's pnp receiver), with the gateway link back to default.
 */
@RunWith(RobolectricTestRunner.class)
public class PnpRestartTest {
	@Test
	public void startingAnEmptyProfileRestartsForPlugAndPlay() {
		MainActivity main = Ui.startRegistered();
		Ui.openProfiles(main);
		Ui.tap(R.id.setting_add);
		Ui.tapRow(Host.screen().findViewById(R.id.list_profile), "Profile 2");
		Ui.choose(1);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);

		assertTrue(Host.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()), 8000));
		assertTrue(Engine.get().commands.contains("IgcpSetDefault"));
		assertFalse(Engine.get().registered());
		int profile2 = (int) CallLogDataSource.getInstance(main).getProfileActivite();
		assertEquals("Profile 2", CallLogDataSource.getInstance(main).getProfileName(profile2));
		assertEquals(profile2, Settings.getActiveAccoutId(main));
		assertFalse(main.getSharedPreferences("PREFS", 0).getBoolean("CHECKED", true));
	}
}
