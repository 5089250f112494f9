package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbefen.m51.support.CallLog;
import com.obbefen.m51.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * The Dialer refuses the phone's own number; a number the gateway doesn't know shows its error and
 * logs nothing; a call ended while it still rings is logged as outgoing with no duration.
 */
@RunWith(RobolectricTestRunner.class)
public class CallErrorsTest {
	@Test
	public void ownUnknownAndUnansweredNumbers() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered(), 5000));
		DialerActivity dialer = OutgoingCallTest.dialer(main);
		CallLogDataSource log = CallLogDataSource.getInstance(main);

		OutgoingCallTest.dial(dialer, "201");
		assertTrue(Host.messages.contains(main.getString(R.string.error_code_403)));
		assertFalse(Engine.get().commands.contains("MakeCall 201"));
		dialer.findViewById(R.id.backspace).performLongClick();

		OutgoingCallTest.dial(dialer, "299");
		String notFound = main.getString(R.string.error_code_404);
		assertTrue(Host.waitFor(() -> Host.messages.contains(notFound) && Host.screen() == main, 3000));
		assertTrue(Engine.get().commands.contains("MakeCall 299"));
		assertEquals(0, log.getCount());

		Engine.get().gateway.remove("answer.203");
		OutgoingCallTest.dial(dialer, "203");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof DialingActivity && Host.texts().contains("Carol"), 3000));
		Host.pass(1000);
		assertTrue(Host.screen() instanceof DialingActivity);
		Host.screen().findViewById(R.id.end).performClick();
		Engine.get().settle(); // on a phone the engine's idle state comes before the screen is gone
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));
		assertTrue(Engine.get().commands.contains("EndCall"));
		assertEquals(1, log.getCount());
		CallLog row = log.getCallLog(0);
		assertEquals("203", row.getPhoneNumber());
		assertEquals("Carol", row.getPhoneName());
		assertEquals(0, row.getLogType());
		assertEquals(0, row.getDuration());
	}
}
