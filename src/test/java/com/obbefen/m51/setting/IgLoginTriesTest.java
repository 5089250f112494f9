/*
 * Tries three wrong passwords. After each of the first two, the test waits until the toast count
 * equals the attempt number and the login button is enabled again, while the login screen still
 * shows. The third refusal must close the login back to the profile screen. Exactly three
 * SetIGAuthenticate commands must have been sent.
 */
package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IGLoginActivity;
import com.obbefen.m51.setting.profiles.SettingRegisterAndFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import standin.Engine;

/** J33: the login screen gives three tries; after the third refusal it closes. */
@RunWith(RobolectricTestRunner.class)
public class IgLoginTriesTest {
	@Test
	public void theThirdRefusalClosesTheLogin() {
		MainActivity main = Ui.startRegistered();
		IgUi.openLogin(main);
		for (int i = 1; i <= 2; i++) {
			// The lambda below needs an effectively final copy of the loop counter.
			int toasts = i;
			IgUi.login("admin", "guess" + i);
			assertTrue(Host.waitFor(() -> ShadowToast.shownToastCount() == toasts
					&& Host.screen().findViewById(R.id.ig_login).isEnabled(), 3000));
		}
		assertTrue(Ui.showing(IGLoginActivity.class));
		IgUi.login("admin", "guess3");
		// After the third refusal the test waits for the profile screen rather than another toast.
		assertTrue(Host.waitFor(() -> Ui.showing(SettingRegisterAndFunction.class), 3000));
		assertEquals(3, Engine.get().commands.stream().filter(c -> c.startsWith("SetIGAuthenticate")).count());
	}
}
