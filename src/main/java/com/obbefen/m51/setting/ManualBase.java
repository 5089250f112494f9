/*
 * Base activity for the manual setup screens that records which one is showing and lets a
 * broadcast close them all. On resume it stores the running screen's local class name under
 * HAS_SETTING in the PREFS preferences. A receiver registered in onCreate for action "kill" with
 * type com.obbefen.manual/set blanks that key and finishes the screen. Subclasses must call
 * super.onCreate before touching editor, since it is created there.
 */
package com.obbefen.m51.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class ManualBase extends Activity {
	public SharedPreferences.Editor editor;
	private KillReceiver mKillReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editor = getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit();

		mKillReceiver = new KillReceiver();
		registerReceiver(mKillReceiver, IntentFilter.create(
				"kill", "com.obbefen.manual/set"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		editor.putString("HAS_SETTING", getLocalClassName());
		Log.i("rk_tst", "ManualBase->" + getLocalClassName());
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so a finished screen no longer reacts to the
		// "kill" broadcast.
		unregisterReceiver(mKillReceiver);
	}

	private final class KillReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("rkt", "finish()");
			editor.putString("HAS_SETTING", "");
			editor.commit();
			finish();
		}
	}
}
