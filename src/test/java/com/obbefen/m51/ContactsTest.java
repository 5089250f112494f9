package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/**
 * J18: the Contacts tab lists the gateway's phonebook with each extension's online state, then the
 * phone's contacts; the search box filters; a contact with several numbers offers them to choose.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/** The position of the row whose name is this, or -1. */
	static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.contentEquals(((TextView) row(list, i).findViewById(R.id.contact_name)).getText())) {
				return i;
			}
		}
		return -1;
	}

	/** The row at this position, as the list's adapter makes it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row of this name, as the user would. */
	static void tap(ListView list, String name) {
		int p = position(list, name);
		list.performItemClick(row(list, p), p, list.getItemIdAtPosition(p));
		Host.pump();
	}

	static int onlineState(ListView list, String name) {
		ImageView photo = row(list, position(list, name)).findViewById(R.id.contact_photo);
		return shadowOf(photo.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsPhonebookAndPhoneContactsFiltersAndOffersAContactsNumbers() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> TcServiceCallback.tmpContacts.size() > 0, 6000));
		ContactsActivity contacts = (ContactsActivity) main.getCurrentActivity();
		ListView list = contacts.findViewById(R.id.contacts_list);

		// Broadcast, Voicemail, IP cameras, the two door phones, Bob, Carol, then the four phone contacts
		assertEquals(11, list.getCount());
		assertEquals(R.drawable.green_online, onlineState(list, "Bob"));
		assertEquals(R.drawable.red_offline, onlineState(list, "Carol"));
		for (String name : new String[] { "Alice Chen", "Bob Lin", "Dave Wu", "Erin Ho" }) {
			assertTrue(name, position(list, name) >= 7);
		}

		contacts.getContactFilter().setText("bob");
		assertTrue(Host.waitFor(() -> list.getCount() == 1, 3000));
		assertEquals(0, position(list, "Bob Lin"));

		tap(list, "Bob Lin");
		String texts = Host.texts();
		assertTrue(texts, texts.contains("-- dialog --\nBob Lin\nMobile\n0911000202\nWork\n0227000202\n"));
		// Choosing a number calls it through DialingActivity (the calls issue): to be tested once it runs.
		Host.dialog().cancel();

		contacts.getContactFilter().setText("");
		assertTrue(Host.waitFor(() -> list.getCount() == 11, 3000));
		assertEquals(6, position(list, "Carol"));
	}
}
