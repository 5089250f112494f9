/*
 * Checks that digits pressed on the in-call keypad go to the media engine one by one and are
 * echoed in the number field, and that hiding the keypad returns to the same call screen.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/** J10: the in-call keypad sends each digit pressed to the media engine as DTMF and shows it. */
@RunWith(RobolectricTestRunner.class)
public class DtmfTest {
	@Test
	public void keypadDigitsReachTheMediaEngine() {
		InCallActivity call = OutgoingCallTest.connected("202");
		call.findViewById(R.id.keypad).performClick();
		Host.pump();
		assertTrue(Host.screen() instanceof Incall_keypads);

		Host.screen().findViewById(R.id.keypad_5).performClick();
		Host.screen().findViewById(R.id.keypad_sharp).performClick();
		Host.pump();
		// Each digit is sent as its character code, so '5' is sent as 53 and '#' as 35.
		assertTrue(Engine.get().commands.contains("MediaSendDTMF " + (int) '5'));
		assertTrue(Engine.get().commands.contains("MediaSendDTMF " + (int) '#'));
		assertEquals("5#", ((TextView) Host.screen().findViewById(R.id.number_input)).getText().toString());

		Host.screen().findViewById(R.id.incall_hidekeyboard).performClick();
		Host.pump();
		// The call screen must be the instance that opened the keypad.
		assertEquals(call, Host.screen());
	}
}
