package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.support.CallLog;
import com.obbefen.m51.support.CallLogDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J6: ending a connected call closes the in-call screen and writes an outgoing row with the
 * number, name and how long the call lasted, which the History tab lists.
 */
@RunWith(RobolectricTestRunner.class)
public class HangUpTest {
	@Test
	public void endClosesTheCallAndLogsIt() {
		InCallActivity call = OutgoingCallTest.connected("203");
		MainActivity main = Host.screen(MainActivity.class);
		Host.pass(1200);

		call.findViewById(R.id.end).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));
		assertTrue(Engine.get().commands.contains("EndCall"));
		assertEquals(0, TcServiceCallback.getInstance().mCurrentCallState);

		CallLogDataSource log = CallLogDataSource.getInstance(main);
		assertEquals(1, log.getCount());
		CallLog row = log.getCallLog(0);
		assertEquals("203", row.getPhoneNumber());
		assertEquals("Carol", row.getPhoneName());
		assertEquals(0, row.getLogType());
		assertTrue("duration " + row.getDuration(), row.getDuration() >= 1000);

		main.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
		Host.pump();
		String texts = Host.texts();
		assertTrue(texts, texts.contains("Carol") && texts.contains("203"));
	}
}
