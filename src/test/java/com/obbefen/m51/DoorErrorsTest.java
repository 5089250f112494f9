package com.obbefen.m51;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.odp.OdpIncomingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * Door phone calls that don't open the door: the password dialog cancelled sends nothing; a wrong
 * password leaves the door shut (the gateway's fail code 2) and the call ends.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorErrorsTest {
	@Test
	public void cancelledAndWrongPasswordsKeepTheDoorShut() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> TcServiceCallback.getInstance().mODPNumber != null, 6000));

		Engine.get().callIn("8002");
		assertTrue(Host.waitFor(() -> Host.screen() instanceof OdpIncomingActivity, 3000));
		OdpIncomingActivity ringing = (OdpIncomingActivity) Host.screen();
		ringing.findViewById(R.id.open).performClick();
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pass(300);
		assertTrue(Engine.get().commands.stream().noneMatch(c -> c.startsWith("OpenDoor")));
		assertEquals(ringing, Host.screen());

		ringing.findViewById(R.id.open).performClick();
		AlertDialog password = (AlertDialog) Host.dialog();
		DoorPhoneCallTest.find(password.getWindow().getDecorView(), EditText.class).setText("0000");
		password.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(() -> Host.screen() == main, 3000));
		assertTrue(Engine.get().commands.contains("OpenDoor 8002 0000"));
		assertFalse(Engine.get().doors().isOpen(2));
		assertEquals('\u0002', TcServiceCallback.getInstance().mFailCode[1]);
	}
}
