/*
 * Serves as the menu of gateway settings screens and owns the settings session. On creation it
 * registers for line status, registers a receiver for the exit and offline broadcasts, and posts
 * ExitParent.mRunnable on a shared handler after ten idle minutes. Opening a sub screen cancels
 * that timer, and a child returning with the timeout action re-arms it. The exit broadcast, a lost
 * line, or destruction logs out of the gateway setup through TcCallManager. The screen also
 * records the current screen name under HAS_SETTING in the "PREFS" preferences.
 */
package com.obbefen.m51.setting.ig7200;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.ActivityAction;
import com.obbefen.m51.R;

public class ListIGSettings extends Activity implements View.OnClickListener,TcServiceCallback.ILineStatus {
	private Context mContext;
	private KillReceiver mKillReceiver;
	public static final String action = "com.obbefen.m51.settings.exitig_1";
	/**
	 * Sent by onLineStatus and handled by this activity's own KillReceiver.
	 */
	public static final String action_offline = "com.obbefen.m51.settings.exitig_off";
	public SharedPreferences.Editor editor;
	/**
	 * 10 × 60 × 1000 = 600000 ms, which is the ten-minute idle period.
	 */
	private long delayMillis = 10 * 60 * 1000;
	
	public interface delLogout {
		void remove();
	}
	/**
	 * Static hook that onDestroy calls if one is set.
	 */
	public static delLogout mLogout;
	public static void setLogout(delLogout logout) {
		mLogout = logout;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		editor = this.getSharedPreferences("PREFS",0).edit();
		// Registered here and removed in onDestroy, so line status reaches only the live menu.
		TcServiceCallback.addLineStatus(this);
		ExitParent.setContext(mContext);
		mKillReceiver = new KillReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obbefen.m51.settings.exitig");
		filter.addAction(ListIGSettings.action_offline);
		registerReceiver(mKillReceiver,filter);
		// The handler is static and created only once. Removing the callback before posting keeps
		// at most one timeout pending.
		if(ExitParent.mHandler == null){
			ExitParent.mHandler = new Handler();
		}
		ExitParent.mHandler.removeCallbacks(ExitParent.mRunnable);
		ExitParent.mHandler.postDelayed(ExitParent.mRunnable, delayMillis);
		Log.i("km", "ListIGSettings postDelayed()");
		// Clearing isTimeOut lets Done in IpSettings send again in a new session.
		initTimeOut();
		this.setContentView(R.layout.ig_settings_list);
		((TextView) (findViewById(R.id.setting_basic_txt)))
				.setText(R.string.setting_ig);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ig_wan_ip);
		((TextView) ll.findViewById(R.id.setting_item))
				.setText(R.string.ig_list_wan_ip_settings);
		ll.setOnClickListener(this);
		LinearLayout l2 = (LinearLayout) findViewById(R.id.ig_wifi_security);
		((TextView) l2.findViewById(R.id.setting_item))
				.setText(R.string.ig_list_wifi_security_settings);
		l2.setOnClickListener(this);
		LinearLayout l3 = (LinearLayout) findViewById(R.id.ig_account_removal);
		((TextView) l3.findViewById(R.id.setting_item))
				.setText(R.string.ig_list_registration_account_removal);
		l3.setOnClickListener(this);
		LinearLayout l4 = (LinearLayout) findViewById(R.id.ig_maintain_firmware);
		((TextView) l4.findViewById(R.id.setting_item))
				.setText(R.string.ig_maintain_software);
		l4.setOnClickListener(this);
		LinearLayout l5 = (LinearLayout) findViewById(R.id.ig_vpn_setting);
		((TextView) l5.findViewById(R.id.setting_item))
				.setText(R.string.ig_vpn_setting);
		l5.setOnClickListener(this);
		LinearLayout l6 = (LinearLayout) findViewById(R.id.ig_remote_log);
		((TextView) l6.findViewById(R.id.setting_item))
				.setText(R.string.ig_remote_log);
		l6.setOnClickListener(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("km", "onNewIntent()");
		// Only the timeout action re-arms the timer and sets HAS_SETTING back to this screen.
		if ("com.obbefen.m51.timeout".equals(intent.getAction())) {
			editor.putString("HAS_SETTING", this.getLocalClassName());
			Log.i("km", "onNewIntent ManualBase->"+this.getLocalClassName());
			editor.commit();
			ExitParent.setContext(mContext);
			ExitParent.mHandler.removeCallbacks(ExitParent.mRunnable);
			ExitParent.mHandler.postDelayed(ExitParent.mRunnable, delayMillis);
			Log.i("km", "ListIGSettings postDelayed()");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		editor.putString("HAS_SETTING", this.getLocalClassName());
		Log.i("km", "ManualBase->"+this.getLocalClassName());
		editor.commit();
	}
	private void initTimeOut() {
		ExitParent.isTimeOut = false;
		Log.i("km", "isTimeOut =" + ExitParent.isTimeOut);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitParent.mHandler.removeCallbacks(ExitParent.mRunnable);
		if(mLogout != null){
			mLogout.remove();
		}
		TcServiceCallback.delLineStatus(this);
		unregisterReceiver(mKillReceiver);
		// Logout code 0 is sent on every destroy, in addition to any logout done by the receiver.
		TcCallManager.GetInstance().LogoutIgSetup(0);		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the menu records the parent settings screen as current.
		editor.putString("HAS_SETTING", "SettingMainActivity");
		Log.i("km", "onBackPressed ManualBase->"+this.getLocalClassName());
		editor.commit();
	}
	@Override
	public void onClick(View v) {
		Log.d("km", "intent to settngs  ....!!");
		// Opening a sub screen stops the idle countdown until a child returns with the timeout
		// action.
		ExitParent.mHandler.removeCallbacks(ExitParent.mRunnable);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ig_wan_ip:
			intent.setClass(ListIGSettings.this, IpSettings.class); 
			startActivity(intent);
			break;
		case R.id.ig_wifi_security:
			intent.setClass(ListIGSettings.this, IGWifiSecuritySettings.class); 
			startActivity(intent);
			break;
		case R.id.ig_account_removal:
			intent.setClass(ListIGSettings.this, IGAccountRemovalSettings.class); 
			startActivity(intent);
			break;
		case R.id.ig_vpn_setting:
			// Only the VPN, remote log and firmware screens register this activity with
			// ActivityAction.
			ActivityAction.setInstance(this);
			intent.setClass(ListIGSettings.this, IGVpnOnOffSettings.class); 
			startActivity(intent);
			break;
		case R.id.ig_remote_log:
			ActivityAction.setInstance(this);
			intent.setClass(ListIGSettings.this, IGRemoteLogSettings.class); 
			startActivity(intent);
			break;
		case R.id.ig_maintain_firmware:
			ActivityAction.setInstance(this);
			intent.setClass(ListIGSettings.this, IGMaintainFirmware.class); 
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	@Override
	public void onLineStatus(int status) {
		// Any status other than 1 triggers the offline path through a broadcast.
		if(status != 1){
			Intent intent = new Intent();
			intent.setAction(action_offline);
			sendBroadcast(intent);
		}
	}
	
	private final class KillReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On the exit broadcast, the timeout toast and logout code 1 happen only once per
			// session, because isTimeOut is set right after. The menu finishes either way.
			if ("com.obbefen.m51.settings.exitig".equals(action)) {
				editor.putString("HAS_SETTING", "");
				editor.commit();
				if (!ExitParent.isTimeOut) {
					Toast.makeText(context, getString(R.string.ig_login_timeout), Toast.LENGTH_LONG).show();
					TcCallManager.GetInstance().LogoutIgSetup(1);
					ExitParent.isTimeOut = true;
					Log.i("km", "ListIGSettings set isTimeOut isTimeOut");
				}
				ListIGSettings.this.finish();
			}else if(ListIGSettings.action_offline.equals(action)){
				// Going offline clears HAS_SETTING, logs out with code 0 and closes the menu
				// without a toast.
				editor.putString("HAS_SETTING", "");
				editor.commit();
				TcCallManager.GetInstance().LogoutIgSetup(0);
				ListIGSettings.this.finish();
			}
		}
	}

}
