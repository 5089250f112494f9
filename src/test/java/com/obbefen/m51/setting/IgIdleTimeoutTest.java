package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IpSettings;
import com.obbefen.m51.setting.ig7200.ListIGSettings;
import com.obbefen.m51.setting.profiles.SettingRegisterAndFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J40: ten minutes without a touch on a gateway settings screen end the session: the gateway is told,
 * the user too, and the settings close down to the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class IgIdleTimeoutTest {
	@Test
	public void tenIdleMinutesLogOut() {
		MainActivity main = Ui.startRegistered();
		IgUi.loggedIn(main);
		Ui.tap(R.id.ig_wan_ip);
		assertTrue(Ui.showing(IpSettings.class));
		Host.later(9 * 60 * 1000);
		assertTrue(Ui.showing(IpSettings.class));
		assertTrue(Engine.get().commands.stream().noneMatch(c -> c.startsWith("LogoutIgSetup")));

		Host.later(60 * 1000);
		assertTrue(Ui.showing(SettingRegisterAndFunction.class));
		assertNull(Host.screen(ListIGSettings.class));
		assertEquals(main.getString(R.string.ig_login_timeout), ShadowToast.getTextOfLatestToast());
		assertEquals(1, Engine.get().commands.stream().filter(c -> c.equals("LogoutIgSetup 1")).count());
	}
}
