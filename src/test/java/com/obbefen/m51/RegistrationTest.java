package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ImageView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.Host;
import standin.Engine;

/**
 * J2: the saved account registers, the status goes online and the gateway's phonebook shows; when
 * the gateway later refuses the account, the refusal's message shows and the status goes offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // the phonebook's rows after the cameras and door phones show
public class RegistrationTest {
	static int statusIcon(MainActivity main) {
		ImageView icon = main.getCurrentActivity().findViewById(R.id.line_icon_status);
		return shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	static String statusNotification() {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void savedAccountRegistersGoesOnlineAndBringsThePhonebook() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> TcServiceCallback.tmpContacts.size() > 0, 6000));
		Host.pump();

		assertTrue(Engine.get().registered());
		assertEquals(1, TcServiceCallback.lineStatus);
		assertEquals(R.drawable.statusbar_online_ip3051, statusIcon(main));
		assertEquals("Online - Ext. 201", statusNotification());
		String texts = Host.texts();
		assertTrue(texts, texts.contains("Ext. 202") && texts.contains("Ext. 203"));
		assertFalse("own extension is not listed", texts.contains("Ext. 201"));

		Engine.get().gateway.set("account.201", "changed|Alice");
		Host.later(175 * 1000); // the app re-registers expire - 10 s after registering
		String forbidden = main.getString(R.string.error_code_403);
		assertTrue(Host.waitFor(() -> Host.messages.contains(forbidden) && TcServiceCallback.lineStatus == 0, 3000));
		assertEquals(R.drawable.statusbar_offline_ip3051, statusIcon(main));
		assertEquals("Offline", statusNotification());
	}
}
