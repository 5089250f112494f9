/*
 * Connects a call to 202, tries a conference too early, then uses flash to return to the dialer
 * and calls 203. With two calls on the same InCallActivity, the conference button opens
 * ConferenceActivity, which is read through the text helper. Ending the conference brings back
 * MainActivity with the callback state at zero. Each step waits on both the screen in front and
 * TcServiceCallback's mCurrentCallState.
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

import java.util.Set;

import host.Host;
import standin.Engine;

/**
 * J14: with one call the conference is refused as busy; with a second call the two join a 3-way
 * conference on ConferenceActivity (both parties, a timer) until it is ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {
	/**
	 * Reads the displayed text of a TextView on the conference screen by id.
	 */
	private static String text(ConferenceActivity conf, int id) {
		return ((TextView) conf.findViewById(id)).getText().toString();
	}

	@Test
	public void twoCallsJoinAConferenceUntilItEnds() {
		InCallActivity call = OutgoingCallTest.connected("202");
		TcServiceCallback cb = TcServiceCallback.getInstance();
		call.findViewById(R.id.confrence_btn).performClick();
		String busy = call.getString(R.string.conf_busy);
		// With only one call, the conference button gives the conf_busy message and leaves both
		// the screen and the call state unchanged.
		assertTrue(Host.waitFor(() -> Host.messages.contains(busy), 3000));
		assertTrue(Host.screen() == call && cb.mCurrentCallState == 2);

		// Flash brings MainActivity forward with the call state changed, which frees the dialer
		// for a second number.
		call.findViewById(R.id.flash).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() instanceof MainActivity && cb.mCurrentCallState == 5, 3000));
		MainActivity main = (MainActivity) Host.screen();
		OutgoingCallTest.dial((DialerActivity) main.getCurrentActivity(), "203");
		// The second call returns to the same InCallActivity, shown by its second hold row
		// becoming visible; only then is the conference button expected.
		assertTrue(Host.waitFor(() -> Host.screen() == call
				&& call.findViewById(R.id.hold_call_layout2).getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.VISIBLE, call.findViewById(R.id.confrence_btn).getVisibility());

		call.findViewById(R.id.confrence_btn).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() instanceof ConferenceActivity && cb.mCurrentCallState == 7, 3000));
		ConferenceActivity conf = (ConferenceActivity) Host.screen();
		assertTrue(Engine.get().commands.contains("ThreeWayConferenceCalll"));
		assertEquals(call.getString(R.string.conf_title), text(conf, R.id.confrence_title));
		// The names are compared as sets because either party may appear in either row.
		assertEquals(Set.of("Bob", "Carol"), Set.of(text(conf, R.id.hold_call_name1), text(conf, R.id.hold_call_name2)));
		Host.later(2000);
		// After 2000 ms the timer must read 00:01 or 00:02, which allows one second of slack for
		// when the count began.
		assertTrue(text(conf, R.id.confrence_timer).matches("00:0[12]"));
		// The in-call screen finishes once the conference screen takes over.
		assertTrue(call.isFinishing());

		conf.findViewById(R.id.end).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main && cb.mCurrentCallState == 0, 3000));
		assertTrue(Engine.get().commands.contains("EndCall"));
	}
}
