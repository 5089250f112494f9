package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.profiles.SettingRegisterProfile;
import com.obbefen.m51.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J26: the profile list; a profile is added and given account 202, started (the phone registers as
 * 202), then the first one again (201, its saved account); the one no longer in use is deleted, the profile in
 * use can't be.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	@Test
	public void addStartAndDeleteAProfile() {
		MainActivity main = Ui.startRegistered();
		Ui.openProfiles(main);
		assertTrue(Host.texts().contains("Default"));

		Ui.tap(R.id.setting_add);
		assertTrue(Host.texts(), Host.texts().contains("Profile 2"));

		Ui.openProfile("Profile 2");
		Ui.tap(R.id.setting_register);
		assertTrue(Ui.showing(SettingRegisterProfile.class));
		Ui.typeAccount("202", "2345");
		Ui.tap(R.id.setting_next);
		Host.screen().onBackPressed();
		Host.pump();

		Ui.tapRow(Host.screen().findViewById(R.id.list_profile), "Profile 2");
		Ui.choose(1);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Host.waitFor(() -> "202".equals(Engine.get().registeredAccount())
				&& TcServiceCallback.lineStatus == 1, 8000));
		assertEquals(main, Host.screen());
		assertTrue(Engine.get().commands.contains("Unregister 0"));
		assertEquals("202", Settings.getInstance().getSipNumber());

		Ui.openProfiles(main);
		Ui.tapRow(Host.screen().findViewById(R.id.list_profile), "Default");
		Ui.choose(1);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue("the first profile keeps its account", Host.waitFor(() -> "201".equals(Engine.get().registeredAccount())
				&& TcServiceCallback.lineStatus == 1, 8000));
		assertEquals("201", Settings.getInstance().getSipNumber());

		Ui.openProfiles(main);
		Ui.tapRow(Host.screen().findViewById(R.id.list_profile), "Default");
		Ui.choose(2);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue("the profile in use stays", Host.texts().contains(main.getString(R.string.profile_delete_content)));
		Ui.press(DialogInterface.BUTTON_POSITIVE);

		Ui.tapRow(Host.screen().findViewById(R.id.list_profile), "Profile 2");
		Ui.choose(2);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(Host.texts().contains("Profile 2"));
		assertTrue(Host.texts().contains("Default"));
	}
}
