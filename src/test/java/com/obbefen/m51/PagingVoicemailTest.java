/*
 * Places a page and a voicemail call from the contacts list. A page needs the confirm dialog, logs
 * "MakeCall allpage", shows the paging message and disables hold. Voicemail logs "MakeCall
 * voicemail" and sends keypad presses as DTMF. After the gateway's phone.2 record is rewritten, a
 * second page must give the unavailable message and leave no call. Each call is ended and state 0
 * awaited before the next starts, because the callback's call state is shared. A separate test
 * changes PAGE_NUMBER during an ordinary call and expects hold and resume to leave it shown as a
 * normal call.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J15: the Broadcast contact asks to confirm, then pages ("Paging in progress") on a call without
 * hold; the Voicemail contact calls the mailbox, whose keypad sends DTMF. With nobody online to
 * hear it, a page is "not available" and no call stays up.
 */
@RunWith(RobolectricTestRunner.class)
public class PagingVoicemailTest {
	/**
	 * Taps the Broadcast row, checks that the broadcast_confirm prompt is on screen, then presses
	 * broadcast_start in the dialog; the page is placed only after that confirmation.
	 */
	private static void page(MainActivity main, ListView list) {
		ContactsTest.tap(list, main.getString(R.string.broadcast));
		assertTrue(Host.texts(), Host.texts().contains(main.getString(R.string.broadcast_confirm)));
		Host.dialog().findViewById(R.id.broadcast_start).performClick();
		Host.pump();
	}

	@Test
	public void pageAndMailboxCallsAndAPageNobodyHears() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		// Waits for the gateway phonebook (tmpContacts) so that the list holds the Broadcast and
		// Voicemail rows the taps need.
		assertTrue(Host.waitFor(() -> TcServiceCallback.tmpContacts.size() > 0, 6000));
		ListView list = main.getCurrentActivity().findViewById(R.id.contacts_list);
		TcServiceCallback cb = TcServiceCallback.getInstance();

		page(main, list);
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 3000));
		assertTrue(Engine.get().commands.contains("MakeCall allpage"));
		assertTrue(Host.messages.contains(main.getString(R.string.paging_in_progress)));
		InCallActivity call = (InCallActivity) Host.screen();
		assertEquals("allpage", ((TextView) call.findViewById(R.id.phone_number)).getText().toString());
		// A page has no hold, so the hold button must be disabled.
		assertFalse(call.findViewById(R.id.hold).isEnabled());
		call.findViewById(R.id.end).performClick();
		// Call state 0 is the idle state; waiting for it keeps the next call from starting while
		// this one is still ending.
		assertTrue(Host.waitFor(() -> Host.screen() == main && cb.mCurrentCallState == 0, 3000));

		ContactsTest.tap(list, main.getString(R.string.messagebox));
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 3000));
		assertTrue(Engine.get().commands.contains("MakeCall voicemail"));
		InCallActivity mailbox = (InCallActivity) Host.screen();
		assertEquals(View.VISIBLE, mailbox.findViewById(R.id.voice_call_info).getVisibility());
		mailbox.findViewById(R.id.keypad_1).performClick();
		Host.pump();
		// DTMF is logged as the character code: '1' is 49, so the log must hold "MediaSendDTMF
		// 49", while the screen echoes "1".
		assertTrue(Engine.get().commands.contains("MediaSendDTMF " + (int) '1'));
		assertEquals("1", ((TextView) mailbox.findViewById(R.id.dtmf_number)).getText().toString());
		mailbox.findViewById(R.id.end).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main && cb.mCurrentCallState == 0, 3000));

		// Rewrites the gateway record phone.2; with it in place the test expects a page to be
		// refused as unavailable.
		Engine.get().gateway.set("phone.2", "202|Bob|0911000202|0|0");
		page(main, list);
		String unavailable = main.getString(R.string.paging_unvailable);
		assertTrue(Host.waitFor(() -> Host.messages.contains(unavailable) && Host.screen() == main, 3000));
		// Two allpage calls are expected: the refused page still issues MakeCall, and the refusal
		// comes back afterwards.
		assertEquals(2, Engine.get().commands.stream().filter(c -> c.equals("MakeCall allpage")).count());
		assertEquals(0, cb.mCurrentCallState);
	}

	@Test
	public void aPageRangeWithoutItsEndLeavesAnOrdinaryCallUp() {
		InCallActivity call = OutgoingCallTest.connected("202");
		// PAGE_NUMBER is set to "600" while an ordinary call to 202 is up; hold (state 5) and
		// resume must then leave state 2 and Bob's name, not a paging display.
		Settings.setStringValue(Settings.PAGE_NUMBER, "600");
		call.findViewById(R.id.hold).performClick();
		assertTrue(Host.waitFor(() -> TcServiceCallback.getInstance().mCurrentCallState == 5, 3000));
		call.findViewById(R.id.hold).performClick();
		assertTrue(Host.waitFor(() -> call.findViewById(R.id.call_info).getVisibility() == View.VISIBLE, 3000));
		assertEquals(2, TcServiceCallback.getInstance().mCurrentCallState);
		assertEquals("Bob", ((TextView) call.findViewById(R.id.name)).getText().toString());
	}
}
