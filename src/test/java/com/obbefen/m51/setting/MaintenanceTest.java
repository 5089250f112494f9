package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.log.MaintainSettings;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.Engine;

/**
 * J31: on mobile data, the maintenance switches: the calls of all profiles show (and hide again), SIP
 * encryption goes off in the engine, and Wi-Fi only drops the registration, which comes back when it
 * is switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
	@Test
	public void theThreeSwitchesAct() {
		Host.network(false, true);
		// a call from before the profile in use was saved: it belongs to none
		CallLogDataSource calls = CallLogDataSource.getInstance(Host.app());
		calls.addCallLog("202", 1, System.currentTimeMillis(), 30, "Bob", 0, 0);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered() && TcServiceCallback.lineStatus == 1, 6000));
		assertEquals(1, Engine.get().transform());

		assertTrue(Host.menu(main, R.id.menu_set));
		Ui.tap(R.id.setting_factory);
		assertTrue(Ui.showing(MaintainSettings.class));
		Ui.tap(R.id.check_calllog);
		assertEquals(1, calls.getCount());
		Ui.tap(R.id.check_calllog);
		assertEquals(0, calls.getCount());

		assertTrue(Ui.checked(R.id.check_en_decode));
		Ui.tap(R.id.check_en_decode);
		assertTrue(Host.waitFor(() -> Engine.get().transform() == 0, 2000));
		assertEquals(0, main.getSharedPreferences(Settings.PREF_SETTING, Context.MODE_PRIVATE).getInt("EN_DE_CODE_SIP", 1));

		Ui.tap(R.id.check_wifi);
		assertEquals(main.getString(R.string.setting_only_wifi_lost), ShadowToast.getTextOfLatestToast());
		assertTrue(Host.waitFor(() -> !Engine.get().registered() && TcServiceCallback.lineStatus == 0, 3000));
		assertTrue(Settings.getInstance().isOnlyUseWifi());

		Ui.tap(R.id.check_wifi);
		assertTrue(Host.waitFor(() -> Engine.get().registered() && TcServiceCallback.lineStatus == 1, 4000));
		assertFalse(Settings.getInstance().isOnlyUseWifi());
	}
}
