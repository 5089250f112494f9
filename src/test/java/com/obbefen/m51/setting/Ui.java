package com.obbefen.m51.setting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.profiles.SettingRegisterAndFunction;
import com.obbefen.m51.setting.profiles.SettingsProfilesActivity;

import host.Host;
import standin.Engine;

/** What the settings tests do as the user: start the app, tap rows, fill fields, answer dialogs. */
public final class Ui {
	private Ui() {
	}

	/** Starts the app on Wi-Fi with account 201 and waits until it has registered. */
	public static MainActivity startRegistered() {
		Host.network(true, false);
		Host.savedAccount("201", "1234");
		MainActivity main = Host.start();
		assertTrue(Host.waitFor(() -> Engine.get().registered() && TcServiceCallback.lineStatus == 1, 6000));
		return main;
	}

	/** Taps a view of the screen in front (a settings row, a button, a check box). */
	public static void tap(int id) {
		View v = Host.screen().findViewById(id);
		assertNotNull("no view " + Host.screen().getResources().getResourceEntryName(id), v);
		assertTrue("disabled: " + Host.screen().getResources().getResourceEntryName(id), v.isEnabled());
		v.performClick();
		Host.pump();
	}

	static void type(int id, String text) {
		((EditText) Host.screen().findViewById(id)).setText(text);
	}

	/** Fills the account fields of an account screen: the gateway at 127.0.0.1 (machine id . server). */
	public static void typeAccount(String extension, String password) {
		type(R.id.setting_sip_number_input, extension);
		type(R.id.setting_sip_pwd_input, password);
		type(R.id.setting_machine_id_input, "127");
		type(R.id.setting_server_address_input, "0.0.1");
	}

	static String text(int id) {
		return ((TextView) Host.screen().findViewById(id)).getText().toString();
	}

	static boolean checked(int id) {
		return ((CheckBox) Host.screen().findViewById(id)).isChecked();
	}

	/** Taps the row of a list that shows this text. */
	static void tapRow(ListView list, String text) {
		Host.pump();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.name) != null
					&& text.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				Host.pump();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + Host.texts());
	}

	/** Chooses an item of the list dialog in front. */
	public static void choose(int item) {
		shadowOf((AlertDialog) Host.dialog()).clickOnItem(item);
		Host.pump();
	}

	/** Presses a button (DialogInterface.BUTTON_...) of the dialog in front. */
	public static void press(int which) {
		assertNotNull("no dialog", Host.dialog());
		((AlertDialog) Host.dialog()).getButton(which).performClick();
		Host.pump();
	}

	/** Main screen → menu Settings → Profiles. */
	public static SettingsProfilesActivity openProfiles(MainActivity main) {
		assertTrue(Host.menu(main, R.id.menu_set));
		tap(R.id.setting_profiles);
		return (SettingsProfilesActivity) Host.screen();
	}

	/** From the profile list: a profile's row → Edit → its hub. */
	static SettingRegisterAndFunction openProfile(String name) {
		tapRow((ListView) Host.screen().findViewById(R.id.list_profile), name);
		choose(0);
		return (SettingRegisterAndFunction) Host.screen();
	}

	static boolean showing(Class<? extends Activity> cls) {
		return cls.isInstance(Host.screen());
	}
}
