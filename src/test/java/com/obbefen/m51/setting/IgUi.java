package com.obbefen.m51.setting;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ig7200.IGLoginActivity;
import com.obbefen.m51.setting.ig7200.ListIGSettings;

import org.robolectric.android.controller.ActivityController;

import host.Host;

/** What the gateway settings tests do as the user: the IG row of the profile in use, the login, the preference rows. */
final class IgUi {
	private IgUi() {
	}

	/** Main screen → Settings → Profiles → Default → IG row: the login screen. */
	static void openLogin(MainActivity main) {
		Ui.openProfiles(main);
		Ui.openProfile("Default");
		Ui.tap(R.id.setting_ig);
		assertTrue(Ui.showing(IGLoginActivity.class));
	}

	/** Fills the login form and taps Log in. */
	static void login(String user, String password) {
		Ui.type(R.id.value_name, user);
		Ui.type(R.id.value_password, password);
		Ui.tap(R.id.ig_login);
	}

	/** The screen in front goes to the background and comes back, as after the Home key. */
	static void toBackgroundAndBack() {
		ActivityController<?> top = Host.activities.get(Host.activities.size() - 1);
		top.pause().stop();
		top.restart().resume();
		Host.pump();
	}

	/** Logs in as the gateway's administrator: the list of its settings. */
	static ListIGSettings loggedIn(MainActivity main) {
		openLogin(main);
		login("admin", "admin");
		assertTrue(Host.waitFor(() -> Ui.showing(ListIGSettings.class), 3000));
		return (ListIGSettings) Host.screen();
	}

	/** Taps the row of the preference screen in front that has this title. */
	static void tapPreference(int title) {
		tapPreference(Host.screen().getString(title));
	}

	static void tapPreference(String text) {
		Host.pump();
		ListView list = ((PreferenceActivity) Host.screen()).getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			int position = list.getFirstVisiblePosition() + i;
			Object item = list.getItemAtPosition(position);
			if (item instanceof Preference && text.equals(String.valueOf(((Preference) item).getTitle()))) {
				assertTrue("disabled: " + text, ((Preference) item).isEnabled());
				View row = list.getChildAt(i);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				Host.pump();
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + Host.texts());
	}

	/** Taps an edit box row, types the text into its dialog and presses OK. */
	static void enter(int title, String text) {
		tapPreference(title);
		((EditText) Host.dialog().findViewById(android.R.id.edit)).setText(text);
		Ui.press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The summary of the preference with this key on the screen in front. */
	static String summary(String key) {
		return String.valueOf(((PreferenceActivity) Host.screen()).findPreference(key).getSummary());
	}
}
