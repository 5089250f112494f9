package com.obbefen.m51.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceActivity;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IGAccountRemovalSettings;
import com.obbefen.m51.setting.ig7200.ListIGSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J36: a handset checked on the account removal screen leaves the gateway's phonebook, which the
 * gateway sends again; the screen then lists it no more.
 */
@RunWith(RobolectricTestRunner.class)
public class IgAccountRemovalTest {
	@Test
	public void aCheckedHandsetLeavesTheGateway() {
		MainActivity main = Ui.startRegistered();
		IgUi.loggedIn(main);
		Ui.tap(R.id.ig_account_removal);
		assertTrue(Ui.showing(IGAccountRemovalSettings.class));
		assertEquals(2, rows()); // the last entry of the phonebook is not offered (IP3054)

		IgUi.tapPreference("202");
		Ui.tap(R.id.setting_next);
		assertTrue(Ui.showing(ListIGSettings.class));
		assertTrue(Host.waitFor(() -> TcServiceCallback.igPhoneNumber.length == 2, 3000));
		assertTrue(Engine.get().commands.contains("SetIGRemoveTable 202 16"));
		assertArrayEquals(new String[] { "201", "203" }, TcServiceCallback.igPhoneNumber);
		assertEquals(2, Engine.get().gateway.list("phone").size());

		Ui.tap(R.id.ig_account_removal);
		assertEquals(1, rows());
		assertEquals("201", ((PreferenceActivity) Host.screen()).findPreference("0_account").getTitle());
	}

	private static int rows() {
		return ((PreferenceActivity) Host.screen()).getPreferenceScreen().getPreferenceCount();
	}
}
