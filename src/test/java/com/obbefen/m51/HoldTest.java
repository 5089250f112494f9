/*
 * Presses hold twice on a connected call to Bob. The first press must hide the call info, show the
 * held row with Bob's name and the held status, and move the call state to 5. The second must swap
 * the two views back and move the state to 2. Each change is awaited on a view's visibility before
 * the commands and state are checked.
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

/** J8: hold puts the call on hold and shows it as a held row; hold again resumes it. */
@RunWith(RobolectricTestRunner.class)
public class HoldTest {
	@Test
	public void holdShowsHeldRowAndResumes() {
		InCallActivity call = OutgoingCallTest.connected("202");
		View info = call.findViewById(R.id.call_info);
		View held = call.findViewById(R.id.hold_call_layout1);

		call.findViewById(R.id.hold).performClick();
		assertTrue(Host.waitFor(() -> held.getVisibility() == View.VISIBLE, 3000));
		assertTrue(Engine.get().commands.contains("HoldCall"));
		// 5 marks the held state here, and 2 the resumed one below.
		assertEquals(5, TcServiceCallback.getInstance().mCurrentCallState);
		assertEquals(View.GONE, info.getVisibility());
		assertEquals("Bob", ((TextView) call.findViewById(R.id.hold_call_name1)).getText().toString());
		assertEquals(call.getString(R.string.call_hold),
				((TextView) call.findViewById(R.id.hold_call_status1)).getText().toString());

		call.findViewById(R.id.hold).performClick();
		assertTrue(Host.waitFor(() -> info.getVisibility() == View.VISIBLE, 3000));
		assertTrue(Engine.get().commands.contains("ResumeCall"));
		assertEquals(2, TcServiceCallback.getInstance().mCurrentCallState);
		assertEquals(View.GONE, held.getVisibility());
	}
}
