package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import host.Host;
import standin.Engine;

/**
 * J18: the Contacts tab lists the gateway's phonebook with each extension's online state, then the
 * phone's contacts; the search box filters; a tap calls the contact's number (several numbers: the
 * one the user chooses).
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

	/** The numbers the dialing screens showed, in the order they opened. */
	private final List<String> dialled = new CopyOnWriteArrayList<>();

	@Test
	public void listsPhonebookAndPhoneContactsFiltersAndOffersAContactsNumbers() {
		Host.app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityStarted(Activity a) {
				if (a instanceof DialingActivity) {
					dialled.add(((TextView) a.findViewById(R.id.phone_number)).getText().toString());
				}
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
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
		ListView choices = listIn(Host.dialog().getWindow().getDecorView());
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		Host.pump();
		calls(main, "0227000202");

		// choosing cleared the search box
		assertTrue(Host.waitFor(() -> list.getCount() == 11, 3000));
		assertEquals(6, position(list, "Carol"));
		tap(list, "Alice Chen");
		calls(main, "0911000201");

		tap(list, "Bob");
		assertEquals("202", dialled.get(2));
		assertTrue(Engine.get().commands.contains("MakeCall 202"));
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 3000));
		assertEquals("Bob", ((TextView) Host.screen().findViewById(R.id.name)).getText().toString());
	}

	/** The dialog's list (NumberChooseDialog gives its own ListView as the dialog's view). */
	static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** The dialing screen opened and called the number; the gateway knows no such extension: it ends. */
	private void calls(MainActivity main, String number) {
		assertEquals(number, dialled.get(dialled.size() - 1));
		assertTrue(Engine.get().commands.contains("MakeCall " + number));
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));
	}
}
