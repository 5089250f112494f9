package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IGMaintainFirmware;
import com.obbefen.m51.setting.ig7200.ListIGSettings;
import com.obbefen.m51.setting.profiles.SettingRegisterAndFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J39: the firmware screen shows the gateway's version; a check finds the new one with its release
 * note; confirming the upgrade starts it, ends the session and goes back to the profile. The gateway restarts on
 * it: once the line is back, the screen shows the new version, with no update left.
 */
@RunWith(RobolectricTestRunner.class)
public class IgFirmwareTest {
	@Test
	public void theNewVersionIsFoundAndInstalled() {
		MainActivity main = Ui.startRegistered();
		IgUi.loggedIn(main);
		Ui.tap(R.id.ig_maintain_firmware);
		assertTrue(Ui.showing(IGMaintainFirmware.class));
		assertTrue(Ui.text(R.id.ig_version_info).endsWith("1.0.2"));

		Ui.tap(R.id.check_upgrade_software);
		assertTrue(Host.waitFor(() -> Ui.text(R.id.ig_version_info).endsWith("1.0.3"), 3000));
		assertEquals(main.getString(R.string.ig_update_available) + "1.0.3", Ui.text(R.id.ig_version_info));
		assertEquals("Clearer sound on paging calls.", Ui.text(R.id.ig_release_note_text));
		assertTrue(Engine.get().commands.contains("CheckIGUpgrade Lang=EN"));

		Ui.tap(R.id.start_upgrade_software);
		Ui.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(Host.waitFor(() -> Engine.get().commands.contains("StartIGUpgrade"), 3000));
		assertTrue(Ui.showing(SettingRegisterAndFunction.class));
		assertEquals(null, Host.screen(ListIGSettings.class));
		assertEquals("1.0.3", Engine.get().gateway.fields("system")[3]);
		assertTrue(Engine.get().commands.contains("LogoutIgSetup 0"));

		// the gateway restarts on its new firmware; the phone registers again and learns the version
		assertTrue(Host.waitFor(() -> "1.0.3".equals(IGSysInformation.getInstance().getVersion())
				&& TcServiceCallback.lineStatus == 1, 6000));
		IgUi.loggedIn(main);
		Ui.tap(R.id.ig_maintain_firmware);
		assertTrue(Ui.text(R.id.ig_version_info), Ui.text(R.id.ig_version_info).endsWith("1.0.3"));
		Ui.tap(R.id.check_upgrade_software);
		assertTrue(Host.waitFor(() -> Ui.text(R.id.ig_version_info).equals(main.getString(R.string.ig_update_not_available)), 3000));
	}
}
