/*
 * Maintenance settings screen with three checkboxes, for showing the whole call log, SIP message
 * encoding and Wi-Fi-only use, plus a row that opens DebugActivity. Each box is set from the
 * Settings singleton before its listener is attached, so restoring state fires no side effects.
 * Toggling writes back to Settings, and the encoding and Wi-Fi boxes also save and act at once.
 * Encoding switches the call manager's transform. Wi-Fi-only on network type 1 tears registration
 * down through stopFunctionOnlyWifi, and clearing it may start re-registration. A factory-reset
 * dialog sends two reset broadcasts when confirmed.
 */
package com.obbefen.log;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.IncomingCallService;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ManualBase;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

public class MaintainSettings extends ManualBase{
	private CheckBox calllogCheckBox;
	private CheckBox endecodeCheckBox;
	private CheckBox mCheckBox;
	public static final int DIALOG_FACTORY = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		// This has to precede setContentView, as in DebugActivity.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintenance_settings);
		
		calllogCheckBox = (CheckBox) findViewById(R.id.check_calllog);
		Boolean showAll = Settings.getInstance().isShowAllCalllog();
		if (showAll) {
			calllogCheckBox.setChecked(showAll);
		} else {
			calllogCheckBox.setChecked(false);
		}
		calllogCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Settings.getInstance().setShowAllCalllog(isChecked);
				CallLogDataSource.getInstance(MaintainSettings.this).setSize(-1);
			}
		});
		endecodeCheckBox = (CheckBox) findViewById(R.id.check_en_decode);
		Boolean use = false;
		// The stored flag is an int, and only 1 counts as enabled, matching the 1 or 0 the
		// listener writes back.
		if (Settings.getInstance().getEnableSIPEnDecode() == 1) {
			use = true;
		}
		if (use) {
			endecodeCheckBox.setChecked(use);
		} else {
			endecodeCheckBox.setChecked(false);
		}
		endecodeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.getInstance().setEnableSIPEnDecode(isChecked==true?1:0);
				Settings.getInstance().saveMaintainSettings(MaintainSettings.this);
				if(isChecked){
					Log.i("rkt","encode sip message.");
					// The new choice takes effect on the call manager right away, besides being
					// saved for later launches.
					TcCallManager.GetInstance().EnableTransform(1);
				} else {
					Log.i("rkt","not encode sip message.");
					TcCallManager.GetInstance().EnableTransform(0);
				}
			}
		});
		
		
		mCheckBox=(CheckBox) findViewById(R.id.check_wifi);
		Boolean useWifi = Settings.getInstance().isOnlyUseWifi();
		if (useWifi) {
			mCheckBox.setChecked(useWifi);
		} else {
			mCheckBox.setChecked(false);
		}
		
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Settings.getInstance().setOnlyUseWifi(isChecked);
				Settings.getInstance().saveMaintainSettings(MaintainSettings.this);
				if (isChecked) {
					// Only a checkNetworkType() result of 1, which the log labels 3G, triggers the
					// teardown and toast. On any other result the setting is just saved and
					// registration is left alone.
					if (Utils.checkNetworkType() == 1) {
						Log.i("rkt", "the network is 3G, user choose only wifi.");
						stopFunctionOnlyWifi();
						Toast.makeText(MaintainSettings.this, MaintainSettings.this.getString(R.string.setting_only_wifi_lost),Toast.LENGTH_LONG).show();
					}
				} else {
					// A result of 1 or 2 counts as connected. An mRegState of -1, as set by
					// stopFunctionOnlyWifi, passes the check below and leads to doRegister.
					if (Utils.checkNetworkType() == 1
							|| Utils.checkNetworkType() == 2) {
						Log.i("rkt","not checed. wifi or 3g");
						// re-register when not currently logged in
						if (TcServiceCallback.mRegState != 1) {
							Log.i("rkt","start config parameters");
							doRegister();
						}
					}
					
				}
				
			}
		});
		((TextView) findViewById(R.id.setting_basic_txt)).setText(R.string.settings_Maintenance);

		LinearLayout profiles = (LinearLayout) findViewById(R.id.setting_profiles);
		LinearLayout item = (LinearLayout) findViewById(R.id.setting_register);
		TextView textView=(TextView) item.findViewById(R.id.setting_item);
		textView.setText(R.string.settings_Maintenance_log);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MaintainSettings.this,DebugActivity.class);
				
				startActivity(intent);
			}
		});
		
		
		LinearLayout layoutheadset = (LinearLayout) findViewById(R.id.setting_wifi);
		TextView txt=(TextView) layoutheadset.findViewById(R.id.setting_item);
		txt.setText(R.string.settings_device_wifi);
		
	}
	
	/**
	 * Registration is handed to DomainService through startService instead of running on this
	 * screen.
	 */
	protected void doRegister() {
		Intent registerIntent = new Intent(this, DomainService.class);
		registerIntent.putExtra("EXTRA_TYPE", "OnlyUseWifi");
		startService(registerIntent);
	}
	
	/**
	 * Static, so it can be called without this screen. It cancels SIP registration, clears
	 * phonebook state, stops IGCP and unregisters. Setting mRegState to -1, which is not 1, means
	 * that clearing the Wi-Fi-only box later passes the not-registered check and re-registers.
	 */
	public static void stopFunctionOnlyWifi() {
		IncomingCallService.cancelSipRegister();
		ProtoPhonebookState.getInstatnce().resetAllData();
		TcCallManager.GetInstance().IGCPStop(1);
		TcCallManager.GetInstance().Unregister(0);
		TcServiceCallback.mRegState = -1;
	}
	
	/**
	 * An active call, meaning mCurrentCallState is not 0, blocks the reset with a warning whose
	 * message is centred after show(), once the message view exists. Otherwise showDialog builds
	 * DIALOG_FACTORY through onCreateDialog on first use and reuses it afterwards.
	 */
	private void resetDefault() {
		if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null).setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(R.string.setting_end_call_info).setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
			((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		} else {
			showDialog(DIALOG_FACTORY);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id) {
		case DIALOG_FACTORY:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null).setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(R.string.setting_factory_titile)
			.setCancelable(true)
			.setPositiveButton(R.string.setting_factory_cancel, new DialogInterface.OnClickListener(){
				// The positive button carries the cancel label and only closes the dialog.
				public void onClick(DialogInterface dialog, int whichButton){
				}
			})
			.setNegativeButton(R.string.setting_factory_ok,
			new DialogInterface.OnClickListener() {
				// The negative button carries the ok label and performs the reset by sending two
				// broadcasts.
				public void onClick(DialogInterface dialog,int whichButton) {
					// Receivers must match both the action "kill" and the type
					// "com.obbefen.manual/set".
					final Intent intent = new Intent("kill");
					intent.setType("com.obbefen.manual/set");
					MaintainSettings.this.sendBroadcast(intent);
					final Intent intent11 = new Intent("kills");
					// setAction replaces "kills", so this broadcast goes out as
					// "com.obbefen.m51.reset".
					intent11.setAction("com.obbefen.m51.reset");
					MaintainSettings.this.sendBroadcast(intent11);
				}
			});
			return builder.create();
		}
		// Any id other than DIALOG_FACTORY reaches this throw.
		throw new IllegalArgumentException("Invalid dialog ID=" + id);
	}
	public void onBackPressed(){
		super.onBackPressed();
		// Leaving this screen clears HAS_SETTING to an empty string.
		editor.putString("HAS_SETTING","");
		Log.i("km","onBackPressed ManualBase->"+getLocalClassName());
		editor.commit();
	}
	

	protected void onResume() {
		super.onResume();
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	protected void onPause(){
		super.onPause();
	}
	protected void onStop(){
		super.onStop();		
	}
	protected void onStart(){
		super.onStart();
	}
	protected void onTitleChanged(CharSequence title,int color) {
		super.onTitleChanged(title, color);
	}
}
