package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J21: the gateway's message-waiting state (OnMWIStateChange) shows as new/all on the Voicemail
 * contact and in a notification, which goes when no new message is left.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {
	static Notification voicemailNotification() {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (n.icon == R.drawable.statusbar_voicemail) {
				return n;
			}
		}
		return null;
	}

	/** The Contacts tab shows these texts from the Voicemail contact's name on. */
	static boolean shows(String rows) {
		return Host.texts().contains(Host.app().getString(R.string.messagebox) + "\n" + rows);
	}

	@Test
	public void waitingMessagesShowOnTheVoicemailContactAndInANotification() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> TcServiceCallback.tmpContacts.size() > 0, 6000));
		assertTrue(Host.texts(), shows("2/5\nIP cameras\n")); // the mailbox as registration found it (stubs/gateway.properties)

		Engine.get().mailbox("3|0|3|0");
		assertTrue(Host.waitFor(() -> voicemailNotification() != null, 3000));
		assertEquals("3/6", voicemailNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(main.getString(R.string.voice_mail_incoming_notify), voicemailNotification().tickerText);
		assertTrue(Host.texts(), shows("3/6\nIP cameras\n"));

		Engine.get().mailbox("0|0|6|0");
		assertTrue(Host.waitFor(() -> voicemailNotification() == null, 3000));
		assertTrue(Host.texts(), shows("IP cameras\n"));
	}
}
