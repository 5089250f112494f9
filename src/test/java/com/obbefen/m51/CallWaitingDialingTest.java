/*
 * Drives a registered phone through an outgoing call to 203 that is interrupted by an incoming
 * call from 202 before it connects. The test reads call state from the shared TcServiceCallback
 * singleton and what the app sent from the engine's command log. It checks the names on the
 * waiting screen and refuses the newcomer. It then follows the dialled call until it reaches the
 * in-call screen.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J13: a call that comes in while the phone is dialling waits on CallWaiting_waitanswer; refusing
 * it returns to the dialling screen, and the call dialled connects when it is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CallWaitingDialingTest {
	@Test
	public void callWhileDiallingIsRefusedAndTheDialledCallConnects() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered(), 5000));
		// The gateway's answer.203 entry is what lets the dialled call connect at the end; with it
		// removed, as in CallErrorsTest, the call keeps ringing.
		Engine.get().gateway.set("answer.203", "3000");
		OutgoingCallTest.dial(OutgoingCallTest.dialer(main), "203");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof DialingActivity, 3000));
		Engine.get().callIn("202");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof CallWaiting_waitanswer, 3000));
		CallWaiting_waitanswer waiting = (CallWaiting_waitanswer) Host.screen();
		assertEquals("Carol", ((TextView) waiting.findViewById(R.id.name)).getText().toString());
		assertEquals("Bob", ((TextView) waiting.findViewById(R.id.interupt_call_name)).getText().toString());

		waiting.findViewById(R.id.interupt_endcall1).performClick();
		TcServiceCallback cb = TcServiceCallback.getInstance();
		// Waiting for optionReason to empty as well as for the dialing screen makes sure the
		// rejection has been handled before the command log and call state are checked.
		assertTrue(Host.waitFor(() -> Host.screen() instanceof DialingActivity && cb.optionReason.isEmpty(), 3000));
		assertTrue(Engine.get().commands.contains("RejectCall"));
		assertEquals(1, cb.mCurrentCallState);
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 5000));
		assertEquals("Carol", ((TextView) Host.screen().findViewById(R.id.name)).getText().toString());
		// Exactly one MakeCall 203 shows that returning to the dialing screen resumed the existing
		// call and did not dial it again.
		assertEquals(1, Engine.get().commands.stream().filter(c -> c.equals("MakeCall 203")).count());
	}
}
