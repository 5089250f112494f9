/*
 * Checks the Dialer's contact picker. The picker, ShowContacts, lists the phone's four contacts in
 * order. A contact with one number fills the number field directly. A contact with two numbers
 * first shows a dialer_choose dialog listing both, and the chosen entry is copied into the field.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;

/**
 * J19: the Dialer's contact button opens the phone's contacts; the picked contact's number lands in
 * the Dialer (several numbers: the user chooses one first).
 */
@RunWith(RobolectricTestRunner.class)
public class PickContactTest {
	/**
	 * Opens the picker and clicks the row whose item equals name; the name must be in the list,
	 * and if it appears twice the last match is used.
	 */
	static void pick(DialerActivity dialer, String name) {
		dialer.findViewById(R.id.select_contact).performClick();
		Host.pump();
		ShowContacts picker = (ShowContacts) Host.screen();
		ListView list = picker.findViewById(R.id.contacts_list);
		int p = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				p = i;
			}
		}
		// performItemClick needs a row view, so one is built from the adapter for position p.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		Host.pump();
	}

	@Test
	public void pickedContactsNumberLandsInTheDialer() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> TcServiceCallback.tmpContacts.size() > 0, 6000));
		main.getTabHost().getTabWidget().getChildAt(0).performClick();
		Host.pump();
		DialerActivity dialer = (DialerActivity) main.getCurrentActivity();
		EditText number = dialer.findViewById(R.id.number_input);

		dialer.findViewById(R.id.select_contact).performClick();
		Host.pump();
		assertTrue(Host.screen() instanceof ShowContacts);
		// Host.texts() prints the list rows one per line, so this checks all four contacts and
		// their order.
		assertTrue(Host.texts().contains("Alice Chen\nBob Lin\nDave Wu\nErin Ho\n"));
		Host.screen().finish();
		Host.pump();

		pick(dialer, "Bob Lin");
		assertEquals(main, Host.screen());
		String texts = Host.texts();
		// Bob Lin has two numbers, so a chooser lists them under dialer_choose; choosing index 1
		// must fill the second one, 0227000202.
		assertTrue(texts, texts.contains("-- dialog --\n" + main.getString(R.string.dialer_choose)
				+ "\n0911000202\n0227000202\n"));
		ListView choices = ((AlertDialog) Host.dialog()).getListView();
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		Host.pump();
		assertEquals("0227000202", number.getText().toString());

		pick(dialer, "Alice Chen");
		// Alice Chen has a single number, so no dialog appears and it replaces the previous number
		// at once.
		assertNull(Host.dialog());
		assertEquals("0911000201", number.getText().toString());
	}
}
