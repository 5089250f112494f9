package com.obbefen.m51.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.log.MaintainSettings;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.profiles.SettingsProfilesActivity;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

public class SettingMainActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to that same activity,
	 * so a newer instance is not wiped by an older one being destroyed.
	 */
	private static Context instance;

	private CheckBox IP51;
	private Context mContext;
	/**
	 * Dialog ids that onCreateDialog accepts; any other id makes it throw
	 * IllegalArgumentException.
	 */
	public static final int DIALOG_FACTORY = 10;
	public static final int DIALOG_FACTORY_OK = 11;
	public static final int DIALOG_SHUT_CALL = 12;

	private KillReceiver mKillReceiver;
	private Handler mHandler;

	public static Context getInstatnce() {
		return instance;
	}

	public static void setInstance(Context instance) {
		SettingMainActivity.instance = instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mKillReceiver = new KillReceiver();
		IntentFilter interFilter = new IntentFilter();
		interFilter.addAction("com.obbefen.m51.reset");
		interFilter.addAction("com.obbefen.m51.pnp");
		interFilter.addAction("kill");
		// Only senders holding the app's signature permission reach the reset and kill actions.
		registerReceiver(mKillReceiver, interFilter,
				"com.obbefen.m51.permission.RESET", null);
		setInstance(this);
		setContentView(R.layout.act_setting_t_main_setting_method);

		// Basic Setting
		TextView tViewSet = (TextView) findViewById(R.id.setting_basic_txt);
		tViewSet.setText(R.string.setting);

		LinearLayout ll = (LinearLayout) findViewById(R.id.setting_profiles);
		TextView profilseView = (TextView) ll.findViewById(R.id.setting_item);
		profilseView.setText(R.string.settings_profile_title);
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingMainActivity.this,
						SettingsProfilesActivity.class);
				SettingMainActivity.this.startActivity(intent);
			}
		});
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.setting_factory);
		TextView factoryTextView = (TextView) ll1
				.findViewById(R.id.setting_item);
		factoryTextView.setText(R.string.settings_Maintenance);
		ll1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingMainActivity.this.startActivity(new Intent(
						SettingMainActivity.this, MaintainSettings.class));
			}
		});

		LinearLayout ll2 = (LinearLayout) findViewById(R.id.setting_about);
		TextView aboutTextView = (TextView) ll2.findViewById(R.id.setting_item);
		aboutTextView.setText(R.string.about);
		ll2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(SettingMainActivity.this, SettingAbout.class);
				SettingMainActivity.this.startActivity(mIntent);
			}
		});
		// Message 0 closes the reset notice; dismissDialog throws IllegalArgumentException if that
		// dialog was never shown, so the error is caught and logged.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					try {
						dismissDialog(DIALOG_FACTORY_OK);
					} catch (IllegalArgumentException arg) {
						Log.e("rk", "the dialog has been closed");
					}
				}
			}
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mKillReceiver);
		if (instance == this) {
			setInstance(null);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			// Pressing Home dismisses the end-call dialog before the default key handling runs.
			dismissDialog(DIALOG_SHUT_CALL);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Going back from the hub blanks HAS_SETTING, the key the manual setup screens use to
		// record where they are.
		SharedPreferences sp = getSharedPreferences("PREFS", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("HAS_SETTING", "");
		Log.i("km", "ManualBase->" + getLocalClassName());
		editor.commit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_FACTORY:
			AlertDialog.Builder builder_factory = new AlertDialog.Builder(this);
			builder_factory
					.setTitle(null)

					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_factory_titile)
					.setCancelable(true)
					.setPositiveButton(R.string.setting_factory_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
								}
							})
					.setNegativeButton(R.string.setting_factory_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// 删除所有Profile记录
									new ResetFactoryTask().execute();
								}

							});
			dialog = builder_factory.create();
			break;
		case DIALOG_FACTORY_OK:
			AlertDialog.Builder builder_factory_ok = new AlertDialog.Builder(
					this);
			builder_factory_ok
					.setTitle(null)

					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_factory_titile)
					.setMessage(R.string.setting_factory_toast)
					.setCancelable(true);
			dialog = builder_factory_ok.create();
			break;
		case DIALOG_SHUT_CALL:
			AlertDialog.Builder builder_shut_call = new AlertDialog.Builder(
					this);
			builder_shut_call
					.setTitle(null)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setMessage(R.string.setting_end_call_info)
					.setCancelable(true);
			dialog = builder_shut_call.create();
			break;
		default:
			throw new IllegalArgumentException("Invalid dialog ID=" + id);
		}
		return dialog;
	}

	/**
	 * Runs on the receiver's thread: it waits 1.5 seconds, restores TcCallManager defaults, then
	 * kills its own process; the sleep is skipped early if the thread is interrupted.
	 */
	private void reStartAppToMainActivity() {
		System.out.println("killprocess");
		try {
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		TcCallManager.GetInstance().IgcpSetDefault();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private final class KillReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("kills reset");
			System.out.println("kills reset" + intent.getAction());
			// Actions are matched by exact string; an action outside the three is ignored.
			if (intent != null) {
				if ("com.obbefen.m51.reset".equals(intent.getAction())) {
					new ResetFactoryTask().execute();
				} else if ("com.obbefen.m51.pnp".equals(intent
						.getAction())) {
					reStartAppToMainActivity();
				} else if ("kill".equals(intent
						.getAction())) {
					finish();
				}
			}
		}
	}

	/**
	 * doInBackground does no work, so every step runs in onPostExecute on the UI thread after
	 * onPreExecute has shown the DIALOG_FACTORY_OK notice.
	 */
	private class ResetFactoryTask extends
			AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_FACTORY_OK);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Settings.getInstance().clearSettings();
			finish();
			ProtoPhonebookState.getInstatnce().resetAllData();
			Settings.getInstance().clear(SettingMainActivity.this.mContext);
			Settings.getInstance().setInfo(null);
			TcCallManager.GetInstance().Unregister(0);
			CallLogDataSource.getInstance(SettingMainActivity.this)
					.deleteCallLog();
			CallLogDataSource.getInstance(SettingMainActivity.this)
					.deleteProfiles();
			CallLogDataSource.getInstance(SettingMainActivity.this)
					.deleteFunctions();

			// A dismiss of the notice is queued for 3 seconds later, but the process is killed a
			// few lines below.
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			mHandler.sendMessageDelayed(msg, 3000);
			super.onPostExecute(result);
			TcCallManager.GetInstance().IgcpSetDefault();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
