/*
 * Puts an established call to 202 on hold, lets 203 call in, and refuses the newcomer from the
 * hold-waiting screen. Afterwards the call state, current caller and call log are read from
 * singletons, once the original InCallActivity is back in front.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.support.CallLog;
import com.obbefen.m51.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J13: a call that comes in while the call is on hold waits on CallWaiting_hold (the held call and
 * the waiting caller); refusing it leaves the held call and logs the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class CallWaitingHoldTest {
	@Test
	public void waitingCallOverAHeldCallIsRefused() {
		InCallActivity call = OutgoingCallTest.connected("202");
		TcServiceCallback cb = TcServiceCallback.getInstance();
		call.findViewById(R.id.hold).performClick();
		// The value reached after pressing hold is the baseline that must still hold after the
		// rejection.
		assertTrue(Host.waitFor(() -> cb.mCurrentCallState == 5, 3000));
		Engine.get().callIn("203");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof CallWaiting_hold, 3000));
		CallWaiting_hold waiting = (CallWaiting_hold) Host.screen();
		assertEquals("Bob", ((TextView) waiting.findViewById(R.id.hold_call_name1)).getText().toString());
		assertEquals(call.getString(R.string.call_hold),
				((TextView) waiting.findViewById(R.id.hold_call_status1)).getText().toString());
		assertEquals("Carol", ((TextView) waiting.findViewById(R.id.hold_call_name2)).getText().toString());

		waiting.findViewById(R.id.endcall2).performClick();
		// The == comparison with the same InCallActivity object checks that the first call's
		// screen was resumed rather than recreated.
		assertTrue(Host.waitFor(() -> Host.screen() == call && cb.optionReason.isEmpty(), 3000));
		assertTrue(Engine.get().commands.contains("RejectCall"));
		assertEquals(5, cb.mCurrentCallState);
		// The callback's current caller stays 202, so the refused call did not take the held
		// call's place.
		assertEquals("202", cb.mCallerNumber);
		// Row 0 must be the refused call from 203; the held call is still in progress at this
		// point.
		CallLog row = CallLogDataSource.getInstance(call).getCallLog(0);
		assertEquals("203", row.getPhoneNumber());
		assertEquals("Carol", row.getPhoneName());
	}
}
