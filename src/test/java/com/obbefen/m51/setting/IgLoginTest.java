/*
 * Logs into the gateway settings with a wrong password and then with the right one. The refusal
 * must show the first failure reason and re-enable the login button within 3 s, and the login
 * screen must stay. The admin password must open ListIGSettings under the gateway title. Its six
 * rows are checked against their labels in order. Each attempt sends one SetIGAuthenticate admin
 * command, so exactly two are expected.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IGLoginActivity;
import com.obbefen.m51.setting.ig7200.ListIGSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.Engine;

/**
 * J33: the gateway refuses a wrong password (the login screen stays, with the reason), then takes the
 * administrator's: the list of the gateway's six settings.
 */
@RunWith(RobolectricTestRunner.class)
public class IgLoginTest {
	@Test
	public void aWrongPasswordIsRefusedTheRightOneOpensTheSettings() {
		MainActivity main = Ui.startRegistered();
		IgUi.openLogin(main);
		IgUi.login("admin", "wrong");
		String refused = main.getString(R.string.login_failed_reason_1);
		// The test also waits for the login button to be enabled again, so that the next login
		// starts only after the refused attempt has finished.
		assertTrue(Host.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())
				&& Host.screen().findViewById(R.id.ig_login).isEnabled(), 3000));
		assertTrue(Ui.showing(IGLoginActivity.class));

		IgUi.login("admin", "admin");
		assertTrue(Host.waitFor(() -> Ui.showing(ListIGSettings.class), 3000));
		assertEquals(main.getString(R.string.setting_ig), Ui.text(R.id.setting_basic_txt));
		// rows and labels are parallel arrays: row i must carry label i, and the loop runs over
		// rows.length. Both arrays must keep the same length and order.
		int[] rows = { R.id.ig_wan_ip, R.id.ig_wifi_security, R.id.ig_account_removal, R.id.ig_maintain_firmware,
				R.id.ig_vpn_setting, R.id.ig_remote_log };
		int[] labels = { R.string.ig_list_wan_ip_settings, R.string.ig_list_wifi_security_settings,
				R.string.ig_list_registration_account_removal, R.string.ig_maintain_software, R.string.ig_vpn_setting,
				R.string.ig_remote_log };
		for (int i = 0; i < rows.length; i++) {
			// Each label is looked up inside its own row's setting_item view, because every row
			// uses the same child id.
			TextView label = Host.screen().findViewById(rows[i]).findViewById(R.id.setting_item);
			assertEquals(main.getString(labels[i]), label.getText().toString());
		}
		assertEquals(2, Engine.get().commands.stream().filter(c -> c.startsWith("SetIGAuthenticate admin")).count());
	}
}
