/*
 * Builds a second call on top of a connected call to 202. Flash holds it (state 5) and opens the
 * Dialer, and dialling 203 brings the call screen back with two rows: Bob on hold and Carol.
 * Clicking the held row must log SwitchCall and ResumeCall, make 202 active again (state 2) and
 * put Carol's row on hold. After one second Bob's row must show a mm:ss timer.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J12: new call holds the call and opens the Dialer; the number dialled rings and connects as a
 * second call, shown as two rows with the first on hold; a tap on the held row switches the calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondCallTest {
	/**
	 * Reads a TextView on the call screen by id.
	 */
	private static String text(InCallActivity call, int id) {
		return ((TextView) call.findViewById(id)).getText().toString();
	}

	@Test
	public void secondCallConnectsAndSwitches() {
		InCallActivity call = OutgoingCallTest.connected("202");
		TcServiceCallback cb = TcServiceCallback.getInstance();
		call.findViewById(R.id.flash).performClick();
		// State 5 is the held state; the Dialer must be the current tab so the second number can
		// be dialled.
		assertTrue(Host.waitFor(() -> Host.screen() instanceof MainActivity && cb.mCurrentCallState == 5, 3000));
		MainActivity main = (MainActivity) Host.screen();
		assertTrue(main.getCurrentActivity() instanceof DialerActivity);

		OutgoingCallTest.dial((DialerActivity) main.getCurrentActivity(), "203");
		// Taken from the first call's screen, because the call screen itself returns for the
		// second call.
		View second = call.findViewById(R.id.hold_call_layout2);
		assertTrue(Host.waitFor(() -> Host.screen() == call && second.getVisibility() == View.VISIBLE, 5000));
		assertTrue(Engine.get().commands.contains("MakeCall 203"));
		assertEquals(View.VISIBLE, call.findViewById(R.id.hold_call_layout1).getVisibility());
		assertEquals("Bob", text(call, R.id.hold_call_name1));
		assertEquals(call.getString(R.string.call_hold), text(call, R.id.hold_call_status1));
		assertEquals("Carol", text(call, R.id.hold_call_name2));

		call.findViewById(R.id.hold_call_layout1).performClick();
		// Switching must make 202 the active caller again in state 2, via SwitchCall and
		// ResumeCall.
		assertTrue(Host.waitFor(() -> cb.mCurrentCallState == 2 && "202".equals(cb.mCallerNumber), 5000));
		assertTrue(Engine.get().commands.contains("SwitchCall"));
		assertTrue(Engine.get().commands.contains("ResumeCall"));
		assertEquals(call.getString(R.string.call_hold), text(call, R.id.hold_call_status2));
		Host.later(1000);
		// After a second the row now active shows its timer as two digits, colon, two digits,
		// instead of the hold label.
		assertTrue(text(call, R.id.hold_call_status1).matches("\\d\\d:\\d\\d"));
	}
}
