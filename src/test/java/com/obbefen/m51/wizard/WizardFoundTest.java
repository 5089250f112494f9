/*
 * Runs the app's first-start wizard on a simulated Wi-Fi network through Host and checks the
 * results in the standin Engine, the app's Settings and its profile database. The taps follow the
 * screen order: search, found gateway, info form, pairing and then the main screen. Each step
 * relies on the screen the previous one left in front.
 */
package com.obbefen.m51.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ManualBase;
import com.obbefen.m51.setting.ManualSetPairing;
import com.obbefen.m51.setting.Ui;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import standin.Engine;

/**
 * J3, Wi-Fi path: a first start on the gateway's Wi-Fi searches for the gateway, which answers; the user confirms,
 * gives a profile name, display name and mobile number, and pairs: the gateway hands over its account, the phone
 * registers with it and the main screen shows it online.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardFoundTest {
	@Test
	public void foundGatewayPairsAndRegisters() {
		// Wi-Fi on and mobile data off, which is what sends the wizard to the Wi-Fi search screen.
		Host.network(true, false);
		MainActivity main = Host.start();
		assertTrue(Host.screen() instanceof ManualRegForWifi);
		assertTrue(Engine.get().commands.stream().anyMatch(c -> c.startsWith("IGCPStart 2 ")));
		assertTrue(Host.waitFor(() -> Host.screen() instanceof ManualHaveFoundHost, 3000));
		// "office" is the SSID that Host.network gives the connection when Wi-Fi is on.
		assertTrue(Host.texts(), Host.texts().contains("Wi-Fi network: \"office\""));

		Ui.tap(R.id.setting_next);
		assertTrue(Host.screen() instanceof ManualSetInfo);
		// The profile name field starts with the app's default name before the test overwrites it.
		assertEquals(main.getString(R.string.default_name),
				((EditText) Host.screen().findViewById(R.id.profile_name)).getText().toString());
		((EditText) Host.screen().findViewById(R.id.profile_name)).setText("Office");
		((EditText) Host.screen().findViewById(R.id.display_name)).setText("Dave");
		((EditText) Host.screen().findViewById(R.id.mobile_number)).setText("0911 000 204");
		Ui.tap(R.id.manual_set_ok);

		assertTrue(Host.screen() instanceof ManualSetPairing);
		CharSequence how = ((TextView) Host.screen().findViewById(R.id.textView1)).getText();
		// The pairing instructions must hold exactly one inline image.
		assertEquals(1, ((Spanned) how).getSpans(0, how.length(), ImageSpan.class).length);
		Ui.tap(R.id.manual_set_ok);
		// All three must hold at once; waitFor pumps between checks and allows three times the
		// 5000 ms.
		assertTrue(Host.waitFor(() -> Host.screen() == main && Engine.get().registered()
				&& TcServiceCallback.lineStatus == 1, 5000));

		assertEquals("203", Engine.get().registeredAccount());
		assertTrue(Engine.get().commands.stream().anyMatch(c -> c.startsWith("IGCPStart 1 ")));
		assertEquals("Dave", Engine.get().config("System_Display_Name"));
		assertEquals("0911000204", Engine.get().config("System_Mobile_Num"));
		assertEquals("203", Settings.getInstance().getSipNumber());
		assertEquals(Engine.get().gateway.address(), Settings.getInstance().getSipProxy());
		// No wizard screen derived from ManualBase may stay on the activity stack after pairing.
		assertTrue(Host.activities.stream().noneMatch(a -> a.get() instanceof ManualBase));
		CallLogDataSource db = CallLogDataSource.getInstance(main);
		Cursor profile = db.getProfileItemCursor((int) db.getProfileActivite(), CallLogDB.COLUMNS_PROFILE);
		// The cursor must be moved onto its first row before any column can be read.
		profile.moveToFirst();
		assertEquals("Office", profile.getString(profile.getColumnIndexOrThrow(CallLogDB.PROFILE_NAME)));
		assertEquals("203", profile.getString(profile.getColumnIndexOrThrow(CallLogDB.PROFILE_SIP_ACCOUNT)));
		profile.close();
	}
}
