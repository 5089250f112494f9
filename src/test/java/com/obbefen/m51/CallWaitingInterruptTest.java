/*
 * Connects a call to 202, has 203 call in, and presses switch_call on InterruptActivity. The test
 * waits until the original InCallActivity is in front again and the callback reports 203 as the
 * current caller. It then checks that the in-call screen shows a second hold row, with the first
 * party marked with the call_hold status.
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
 * J13: a call that comes in during a call waits on InterruptActivity (the current call and the
 * waiting caller); hold and answer puts the first call on hold and connects the waiting one.
 */
@RunWith(RobolectricTestRunner.class)
public class CallWaitingInterruptTest {
	@Test
	public void waitingCallIsAnsweredWithTheFirstOnHold() {
		InCallActivity call = OutgoingCallTest.connected("202");
		Engine.get().callIn("203");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InterruptActivity, 3000));
		InterruptActivity waiting = (InterruptActivity) Host.screen();
		assertEquals("Bob", ((TextView) waiting.findViewById(R.id.name)).getText().toString());
		assertEquals("Carol", ((TextView) waiting.findViewById(R.id.interupt_call_name)).getText().toString());

		waiting.findViewById(R.id.switch_call).performClick();
		TcServiceCallback cb = TcServiceCallback.getInstance();
		// All three conditions are polled together, so the assertions below run only once the
		// screen and the callback agree.
		assertTrue(Host.waitFor(() -> Host.screen() == call && cb.mCurrentCallState == 2
				&& "203".equals(cb.mCallerNumber), 3000));
		assertTrue(Engine.get().commands.contains("HoldAndAnswerCall"));
		// isFinishing shows that the interrupt screen closed itself and is not merely covered by
		// the in-call screen.
		assertTrue(waiting.isFinishing());
		assertEquals(View.VISIBLE, call.findViewById(R.id.hold_call_layout2).getVisibility());
		assertEquals("Bob", ((TextView) call.findViewById(R.id.hold_call_name1)).getText().toString());
		assertEquals(call.getString(R.string.call_hold),
				((TextView) call.findViewById(R.id.hold_call_status1)).getText().toString());
		assertEquals("Carol", ((TextView) call.findViewById(R.id.hold_call_name2)).getText().toString());
	}
}
