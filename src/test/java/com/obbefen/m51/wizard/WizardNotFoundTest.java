package com.obbefen.m51.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ManualBase;
import com.obbefen.m51.setting.SettingRegister;
import com.obbefen.m51.setting.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J3, not found: on a Wi-Fi network where no gateway answers, the search gives up after 10 s and offers the
 * account form; the account typed there registers and the main screen comes back. Back during the search
 * ends the app, and the form does not come up later.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardNotFoundTest {
	@Test
	public void noGatewayLeadsToTheAccountForm() {
		Engine.get().gateway.set("igcp.present", "0");
		Host.network(true, false);
		MainActivity main = Host.start();
		assertTrue(Host.screen() instanceof ManualRegForWifi);
		Host.pass(1000);
		assertTrue(Host.screen() instanceof ManualRegForWifi);

		Host.later(10000);
		assertTrue(Host.screen() instanceof ManualRegManual);
		assertTrue(Engine.get().commands.contains("IGCPStop 0"));
		String texts = Host.texts();
		assertTrue(texts, texts.contains(main.getString(R.string.wizard_manualt_info))
				&& texts.contains("Wi-Fi network: \"office\""));

		Ui.tap(R.id.setting_next);
		assertTrue(Host.screen() instanceof SettingRegister);
		Ui.typeAccount("202", "2345");
		Ui.tap(R.id.setting_next);
		assertTrue(Host.waitFor(() -> "202".equals(Engine.get().registeredAccount())
				&& TcServiceCallback.lineStatus == 1, 8000));
		assertEquals(main, Host.screen());
		assertTrue(Host.activities.stream().noneMatch(a -> a.get() instanceof ManualBase));
	}

	@Test
	public void backDuringTheSearchEndsTheApp() {
		Engine.get().gateway.set("igcp.present", "0");
		Host.network(true, false);
		Host.start();
		assertTrue(Host.screen() instanceof ManualRegForWifi);
		Host.screen().onBackPressed();
		Host.later(10000);
		assertTrue(Host.activities.toString(), Host.activities.isEmpty());
	}
}
