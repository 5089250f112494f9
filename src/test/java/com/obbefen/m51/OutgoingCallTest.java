/*
 * Places calls from the Dialer tab. An empty number must give the error_code_403 message and stay
 * on the main screen. "202" must log MakeCall, show DialingActivity with Bob and the calling text,
 * then reach InCallActivity with a running timer. The helpers dialer, dial and connected are
 * shared with other call tests, which build on a connected call to 202. A second test checks that
 * a full-length number rejects an inserted digit.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J5: digits typed on the Dialer's keypad call the extension: the dialing screen rings back, the
 * far end answers and the in-call screen shows its name and number with a running timer. An empty
 * number is refused with its message and places no call.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
	/**
	 * Clicks tab 0 and returns the activity the TabHost then hosts; the cast assumes that tab is
	 * the Dialer.
	 */
	static DialerActivity dialer(MainActivity main) {
		main.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
		Host.pump();
		return (DialerActivity) main.getCurrentActivity();
	}

	/**
	 * Maps each character to its keypad button: * and # have fixed ids, and digits are looked up
	 * at run time by the resource name keypad_<digit>, so only 0–9, * and # can be dialled.
	 */
	static void dial(DialerActivity dialer, String digits) {
		for (char c : digits.toCharArray()) {
			int id = c == '*' ? R.id.keypad_star : c == '#' ? R.id.keypad_sharp
					: dialer.getResources().getIdentifier("keypad_" + c, "id", dialer.getPackageName());
			dialer.findViewById(id).performClick();
		}
		// The call button is pressed even for an empty string, which is how the empty-number case
		// is driven.
		dialer.findViewById(R.id.make_phonecall).performClick();
		Host.pump();
	}

	/** Starts the app registered as 201 and calls the extension from the Dialer until it answers. */
	static InCallActivity connected(String extension) {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		// Dialling before registration completes would not reach the engine as a call, so this
		// waits first.
		assertTrue(Host.waitFor(() -> Engine.get().registered(), 5000));
		dial(dialer(main), extension);
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 5000));
		return (InCallActivity) Host.screen();
	}

	@Test
	public void typedNumberIsCalledAndAnswered() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered(), 5000));
		DialerActivity dialer = dialer(main);

		// Empty input: only the call button is pressed, and the app must answer with the
		// error_code_403 text and no screen change.
		dial(dialer, "");
		assertTrue(Host.messages.contains(main.getString(R.string.error_code_403)));
		assertEquals(main, Host.screen());

		dial(dialer, "202");
		assertTrue(Engine.get().commands.contains("MakeCall 202"));
		assertTrue(Host.waitFor(() -> Host.screen() instanceof DialingActivity
				&& Host.texts().contains("Bob"), 3000));
		assertTrue(Host.texts().contains(main.getString(R.string.calling)));

		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 3000));
		InCallActivity call = (InCallActivity) Host.screen();
		assertEquals("202", ((TextView) call.findViewById(R.id.phone_number)).getText().toString());
		assertEquals("Bob", ((TextView) call.findViewById(R.id.name)).getText().toString());
		TextView timer = call.findViewById(R.id.current_status);
		// The timer reads like "00:05"; substring(3) keeps "05", which is 5, so after 2000 ms it
		// must read "00:07". This holds only while the count stays under a minute.
		int seconds = Integer.parseInt(timer.getText().toString().substring(3));
		Host.later(2000);
		assertEquals(String.format("00:%02d", seconds + 2), timer.getText().toString());
		// Host.activities holds references, unwrapped with get(); once connected, no
		// DialingActivity may remain.
		assertTrue(Host.activities.stream().noneMatch(a -> a.get() instanceof DialingActivity));
	}

	@Test
	public void aDigitTypedIntoAFullNumberIsTheOneLeftOut() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		DialerActivity dialer = dialer(Host.start());
		// Thirty-one presses fill the field; the test expects 31 digits to be the limit.
		for (int i = 0; i < 31; i++) {
			dialer.findViewById(R.id.keypad_1).performClick();
		}
		EditText number = dialer.findViewById(R.id.number_input);
		// The cursor is put in the middle, at 10, so the check covers an insertion and not only an
		// append; the 5 must be dropped and the text stay as 31 ones.
		number.setSelection(10);
		dialer.findViewById(R.id.keypad_5).performClick();
		assertEquals("1".repeat(31), number.getText().toString());
	}
}
