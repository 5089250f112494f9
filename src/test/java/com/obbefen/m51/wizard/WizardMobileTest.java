package com.obbefen.m51.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.SettingRegister;
import com.obbefen.m51.setting.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J3, mobile path: a first start on mobile data goes straight to the account form (no search); there an empty
 * account can't be paired, so the missing-information dialog shows; a typed account registers.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardMobileTest {
	@Test
	public void mobileDataLeadsToTheAccountForm() {
		Host.network(false, true);
		MainActivity main = Host.start();
		assertTrue(Host.screen() instanceof ManualRegForMobile);
		assertTrue(Host.texts().contains(main.getString(R.string.wizard_mobile_cotent)));
		assertTrue(Engine.get().commands.stream().noneMatch(c -> c.startsWith("IGCPStart 2")));

		Ui.tap(R.id.setting_next);
		assertTrue(Host.screen() instanceof SettingRegister);
		Ui.tap(R.id.setting_next);
		assertTrue(Host.texts(), Host.texts().contains(main.getString(R.string.setting_required_info)));
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump();
		assertTrue(Engine.get().commands.stream().noneMatch(c -> c.startsWith("IGCPStart 1")));

		Ui.typeAccount("202", "2345");
		Ui.tap(R.id.setting_next);
		assertTrue(Host.waitFor(() -> "202".equals(Engine.get().registeredAccount())
				&& TcServiceCallback.lineStatus == 1, 8000));
		assertEquals(main, Host.screen());
	}
}
