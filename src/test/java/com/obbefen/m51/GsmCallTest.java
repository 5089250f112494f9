/*
 * Plays a mobile call's ringing against a SIP call in two phases, first while the SIP call still
 * rings and then once it is connected. The phone state is driven through the shadow
 * TelephonyManager. Between the two phases the mobile line is set idle again, so the second SIP
 * call starts with no mobile call under way.
 */
package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J42: a mobile (GSM) call rings during a SIP call: a SIP call that still rings is refused, a connected one is put
 * on hold.
 */
@RunWith(RobolectricTestRunner.class)
public class GsmCallTest {
	/**
	 * The idle state goes with an empty number and every other state with a fixed mobile number.
	 * The pump runs the work that the state change posts.
	 */
	private static void gsm(int state) {
		TelephonyManager tm = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(state, state == TelephonyManager.CALL_STATE_IDLE ? "" : "0922000111");
		Host.pump();
	}

	@Test
	public void ringingSipCallIsRefusedAndConnectedOneHeld() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered(), 5000));
		Engine.get().callIn("202");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof IncomingActivity, 3000));

		gsm(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));
		assertTrue(Engine.get().commands.contains("RejectCall"));
		gsm(TelephonyManager.CALL_STATE_IDLE);

		// A new outgoing call to 202 is placed only after the mobile line went idle.
		OutgoingCallTest.dial(OutgoingCallTest.dialer(main), "202");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof InCallActivity, 5000));
		InCallActivity call = (InCallActivity) Host.screen();
		gsm(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(Host.waitFor(() -> call.findViewById(R.id.hold_call_layout1).getVisibility() == View.VISIBLE, 3000));
		assertTrue(Engine.get().commands.contains("HoldCall"));
		// State 5 is the value HoldTest also sees after hold.
		assertEquals(5, TcServiceCallback.getInstance().mCurrentCallState);
	}
}
