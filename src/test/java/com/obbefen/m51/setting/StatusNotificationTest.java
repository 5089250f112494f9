package com.obbefen.m51.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J44: the status notification follows the line: online with the extension once registered, DND once DND is saved,
 * forwarding once an always-forward number is added too (forwarding goes before DND), offline when the network goes,
 * which takes the voicemail notification away as well.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusNotificationTest {
	private static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	private static boolean status(int icon, String text) {
		Notification n = notification(0);
		return n != null && n.icon == icon && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@Test
	public void statusNotificationFollowsRegistrationDndForwardingAndNetwork() {
		MainActivity main = Ui.startRegistered();
		assertTrue(Host.waitFor(() -> status(R.drawable.statusbar_online_ip3051, "Online - Ext. 201"), 2000));
		Engine.get().mailbox("1|0|4|0");
		assertTrue(Host.waitFor(() -> notification(5) != null, 2000));
		assertEquals(R.drawable.statusbar_voicemail, notification(5).icon);

		Ui.openProfiles(main);
		Ui.openProfile("Default");
		Ui.tap(R.id.setting_function);
		Ui.tap(R.id.setting_dnd_icm);
		Ui.tap(R.id.setting_next);
		assertTrue(Host.waitFor(() -> status(R.drawable.statusbar_dnd, "Online - Ext. 201"), 3000));

		Ui.tap(R.id.setting_function);
		Ui.type(R.id.setting_always_forward_dst, "202");
		Ui.tap(R.id.alwarys_icm);
		Ui.tap(R.id.setting_next);
		assertTrue(Host.waitFor(() -> status(R.drawable.statusbar_forward, "Online - Ext. 201"), 3000));

		Host.network(false, false);
		assertTrue(Host.waitFor(() -> status(R.drawable.statusbar_offline_ip3051, "Offline"), 3000));
		assertNull(notification(5));
	}
}
