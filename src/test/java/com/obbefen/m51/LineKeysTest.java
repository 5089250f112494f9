package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J16: the gateway's trunk LEDs paint the line keys (line 2 busy with another phone, line 3 held
 * by it); the key of line 3 picks that call up as "pstn3"; once held here, the key resumes it. An
 * idle line's key and a busy line's key only tell so.
 */
@RunWith(RobolectricTestRunner.class)
public class LineKeysTest {
	private static int drawable(Activity screen, int line) {
		return shadowOf(screen.findViewById(line).getBackground()).getCreatedFromResId();
	}

	/** Waits until the key shows the drawable (a blinking key shows it every other phase). */
	private static boolean shows(Activity screen, int line, int drawable) {
		return Host.waitFor(() -> drawable(screen, line) == drawable, 3000);
	}

	@Test
	public void lineKeysShowTheTrunksAndTakeTheirCalls() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered(), 5000));
		Activity contacts = main.getCurrentActivity();
		assertTrue(shows(contacts, R.id.line2, R.drawable.btn_line_busy_xml));
		assertTrue(shows(contacts, R.id.line3, R.drawable.btn_line_busy_xml));
		assertTrue(shows(contacts, R.id.line3, R.drawable.btn_line));
		assertEquals(R.drawable.btn_line, drawable(contacts, R.id.line1));

		contacts.findViewById(R.id.line1).performClick();
		assertEquals(main.getString(R.string.line_use_promp), Host.messages.get(Host.messages.size() - 1));
		contacts.findViewById(R.id.line2).performClick();
		assertEquals(main.getString(R.string.error_code_486), Host.messages.get(Host.messages.size() - 1));
		assertTrue(Engine.get().commands.stream().noneMatch(c -> c.startsWith("MakeCall")));

		contacts.findViewById(R.id.line3).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 3000));
		assertTrue(Engine.get().commands.contains("MakeCall pstn3"));
		InCallActivity call = (InCallActivity) Host.screen();
		TcServiceCallback cb = TcServiceCallback.getInstance();
		assertEquals("pstn3", cb.mCallerNumber);
		assertEquals(5, cb.line3Color);
		assertTrue(shows(call, R.id.line3, R.drawable.btn_line_incoming_xml));

		call.findViewById(R.id.hold).performClick();
		assertTrue(Host.waitFor(() -> cb.mCurrentCallState == 5 && cb.line3Color == 7, 3000));
		assertTrue(shows(call, R.id.line3, R.drawable.btn_line));
		call.findViewById(R.id.line3).performClick();
		assertTrue(Host.waitFor(() -> cb.mCurrentCallState == 2 && cb.line3Color == 5, 3000));
		assertTrue(Engine.get().commands.contains("ResumeCall"));
		assertEquals(call, Host.screen());
		assertEquals(View.VISIBLE, call.findViewById(R.id.call_info).getVisibility());

		call.findViewById(R.id.end).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main && cb.line3Color == 1, 3000));
		assertTrue(shows(main.getCurrentActivity(), R.id.line3, R.drawable.btn_line));
	}
}
