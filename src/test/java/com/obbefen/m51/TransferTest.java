/*
 * A single test transfers two calls through the same confirm dialog. The first transfer picks
 * Carol in Contacts, whose number the dialog shows as 203. The second types 299 in the Dialer and
 * ends with the no-action message. Host.messages is a log that only grows, so confirm() notes its
 * size before clicking and returns only the messages added after the click.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import host.Host;
import standin.Engine;

/**
 * J11: transfer holds the call and opens Contacts; the contact picked and confirmed gets the call
 * ("Transfer completed" when the gateway reports it done). A number the gateway doesn't know,
 * typed in the Dialer, fails ("Not possible now"). The call leaves the phone either way.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	/**
	 * This presses the dialog's negative button, which confirms the transfer here. It then waits
	 * up to 3 s until the call state is 0 and the main screen is showing again. It returns the
	 * messages added since the click; for example, a size of 4 before the click gives the slice
	 * from index 4 onward.
	 */
	private static List<String> confirm(MainActivity main) {
		int from = Host.messages.size();
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(() -> TcServiceCallback.getInstance().mCurrentCallState == 0
				&& Host.screen() == main, 3000));
		return Host.messages.subList(from, Host.messages.size());
	}

	@Test
	public void pickedContactGetsTheCallAndUnknownNumberFails() {
		InCallActivity call = OutgoingCallTest.connected("202");
		call.findViewById(R.id.transfer).performClick();
		// Transfer puts the call on hold and returns to MainActivity. The test waits for that
		// screen together with call state 5 before reading it.
		assertTrue(Host.waitFor(() -> Host.screen() instanceof MainActivity
				&& TcServiceCallback.getInstance().mCurrentCallState == 5, 3000));
		MainActivity main = (MainActivity) Host.screen();
		assertTrue(Engine.get().commands.contains("HoldCall"));
		// The test lets 1200 ms pass before looking for the transferring message.
		Host.pass(1200);
		assertTrue(Host.messages.contains(main.getString(R.string.transfering)));
		ListView list = main.getCurrentActivity().findViewById(R.id.contacts_list);
		ContactsTest.tap(list, "Carol");
		assertTrue(Host.texts(), Host.texts().contains(main.getString(R.string.transfer_confirm) + " 203 ?"));
		String done = main.getString(R.string.transfer_completed);
		// A completed transfer must add exactly two messages, both the transfer-completed text.
		assertEquals(List.of(done, done), confirm(main));
		assertTrue(Engine.get().commands.contains("TransferCall 203"));

		// The same main screen is reused; a new call to 202 is placed from its Dialer.
		DialerActivity dialer = OutgoingCallTest.dialer(main);
		OutgoingCallTest.dial(dialer, "202");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 5000));
		Host.screen().findViewById(R.id.transfer).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main
				&& TcServiceCallback.getInstance().mCurrentCallState == 5, 3000));
		// The number is typed in the Dialer of the main screen while the transfer is pending, not
		// picked from Contacts.
		OutgoingCallTest.dial(OutgoingCallTest.dialer(main), "299");
		assertTrue(Host.texts(), Host.texts().contains(main.getString(R.string.transfer_confirm) + " 299 ?"));
		// For the unknown number, the first message is still transfer-completed, and the second is
		// the no-action text.
		assertEquals(List.of(done, main.getString(R.string.no_action)), confirm(main));
		assertTrue(Engine.get().commands.contains("TransferCall 299"));
	}
}
