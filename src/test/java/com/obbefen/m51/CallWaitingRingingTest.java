/*
 * Starts from a registered idle phone, so both calls come from the engine's callIn while the first
 * is still unanswered. The test answers the second caller from CallWaiting_ringing. It then waits
 * for the first caller to reappear on InterruptActivity and refuses it there. The engine's command
 * log, the callback singleton and Host's list of live activities serve as evidence at each step.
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
 * J13: a second call that comes in while the first still rings shows both on CallWaiting_ringing;
 * answering the second connects it, and the first, still ringing, then waits on InterruptActivity,
 * where it is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CallWaitingRingingTest {
	@Test
	public void secondRingingCallIsAnsweredAndFirstRefused() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered(), 5000));
		Engine.get().callIn("202");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof IncomingActivity, 3000));
		Engine.get().callIn("203");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof CallWaiting_ringing, 3000));
		CallWaiting_ringing ringing = (CallWaiting_ringing) Host.screen();
		assertEquals("Bob", ((TextView) ringing.findViewById(R.id.hold_call_name1)).getText().toString());
		assertEquals("Carol", ((TextView) ringing.findViewById(R.id.hold_call_name2)).getText().toString());

		// The second call is answered by tapping its whole row, hold_call_layout2, not a separate
		// button.
		ringing.findViewById(R.id.hold_call_layout2).performClick();
		TcServiceCallback cb = TcServiceCallback.getInstance();
		// Host.activities holds references read with get(), so this looks for any live
		// InCallActivity, not only the one in front, while the callback state is also awaited.
		assertTrue(Host.waitFor(() -> Host.activities.stream().anyMatch(a -> a.get() instanceof InCallActivity)
				&& cb.mCurrentCallState == 2, 3000));
		// One tap is expected to send both SwitchCall and AcceptCall; only their presence is
		// checked, not their order.
		assertTrue(Engine.get().commands.contains("SwitchCall"));
		assertTrue(Engine.get().commands.contains("AcceptCall"));
		assertEquals("203", cb.mCallerNumber);
		// A second of time passes before InterruptActivity for the still-ringing first caller is
		// expected.
		Host.later(1000);
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InterruptActivity, 3000));
		assertEquals("Bob", ((TextView) Host.screen().findViewById(R.id.interupt_call_name)).getText().toString());

		Host.screen().findViewById(R.id.interupt_endcall1).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity && cb.optionReason.isEmpty(), 3000));
		assertTrue(Engine.get().commands.contains("RejectCall"));
		// The state is the same value seen right after answering, so refusing the first caller
		// left the connected call alone.
		assertEquals(2, cb.mCurrentCallState);
		assertEquals("Carol", ((TextView) Host.screen().findViewById(R.id.name)).getText().toString());
		// No IncomingActivity may survive, so refusing the first caller also closed the screen it
		// first rang on.
		assertTrue(Host.activities.stream().noneMatch(a -> a.get() instanceof IncomingActivity));
	}
}
