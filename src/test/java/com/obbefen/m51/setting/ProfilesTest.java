package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.profiles.RegisterInfo;
import com.obbefen.m51.setting.profiles.SettingRegisterProfile;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import standin.Engine;

/**
 * J26: the profile list; a profile is added and given account 202 and line DND, started (the phone registers as
 * 202, with line DND), then the first one again (201, its saved account, without DND); the one no longer in use
 * is deleted, the profile in use can't be. A profile started while the line is up warns from its worker thread.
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
		Ui.tap(R.id.setting_function);
		Ui.tap(R.id.setting_dnd_trunk);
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
		assertTrue(Settings.getInstance().isTrunkDnd());

		Ui.openProfiles(main);
		Ui.tapRow(Host.screen().findViewById(R.id.list_profile), "Default");
		Ui.choose(1);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue("the first profile keeps its account", Host.waitFor(() -> "201".equals(Engine.get().registeredAccount())
				&& TcServiceCallback.lineStatus == 1, 8000));
		assertEquals("201", Settings.getInstance().getSipNumber());
		assertFalse("the first profile has no line DND", Settings.getInstance().isTrunkDnd());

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

	/**
	 * With the line up on Wi-Fi and mobile data, the user starts a profile that has only the gateway's
	 * address (no account of its own) and a busy forward to a number that the gateway's number plan has
	 * since made a trunk number: the switch, off the main thread, warns of the forward and of mobile data.
	 */
	@Test
	public void startingAProfileWarnsOfItsForwardAndOfMobileData() {
		Host.network(true, true);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered() && TcServiceCallback.lineStatus == 1, 6000));
		RegisterInfo office = new RegisterInfo();
		office.setmProfileName("Office");
		office.setmProxyServer(Engine.get().gateway.address());
		CallLogDataSource.getInstance(main).InSertProfile(office);

		Ui.openProfiles(main);
		Ui.openProfile("Office");
		Ui.tap(R.id.setting_function);
		Ui.type(R.id.setting_busy_forward_dst, "9001");
		Ui.tap(R.id.busy_trunk);
		Ui.tap(R.id.setting_next);
		Host.screen().onBackPressed();
		Host.pump();
		// the gateway tells its number plan: 9000-9999 are its trunk (PSTN) numbers
		TcCallManager.GetInstance().OnSpecialNumber("200", "299", "9000", "9999");

		Ui.tapRow(Host.screen().findViewById(R.id.list_profile), "Office");
		Ui.choose(1);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue("the forward's warning", Host.waitFor(() -> shown(main.getString(R.string.setting_cfw_error)), 8000));
		assertTrue("the mobile data warning", Host.waitFor(() -> shown(main.getString(R.string.setting_network_3g)), 2000));
	}

	/** A dialog with this title or message has shown. */
	private static boolean shown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && (text.equals(String.valueOf(shadowOf(d).getTitle()))
					|| text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
				return true;
			}
		}
		return false;
	}
}
