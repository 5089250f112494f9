/*
 * Shows the settings menu for one profile, chosen by the "id" and "name" extras, with four
 * entries: register, function, IG login and factory reset. The register and function entries open
 * different activities depending on the profile's using type from CallLogDataSource. The screen
 * subscribes to TcServiceCallback line-status alarms in onCreate and unsubscribes in onDestroy.
 * onResume and onLineStatus_alarm enable or gray out entries by the same rule. A confirmed factory
 * reset clears stored and runtime settings and resets this profile's database rows and call log.
 * pnpFunction then closes the settings screens, starts MainActivity and kills the process.
 */
package com.obbefen.m51.setting.profiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.m51.IncomingCallService;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ManualBase;
import com.obbefen.m51.setting.SettingFunction;
import com.obbefen.m51.setting.SettingMainActivity;
import com.obbefen.m51.setting.SettingRegister;
import com.obbefen.m51.setting.ig7200.IGLoginActivity;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

public class SettingRegisterAndFunction extends ManualBase implements TcServiceCallback.ILineStatus_alarm{

	private static final int DIALOG_FACTORY = 10;
	
	/**
	 * Profile key for every CallLogDataSource lookup and for the reset. It stays -1 when the
	 * activity starts without extras.
	 */
	private int id = -1;
	private String name = "";
	private Context mContext;
	private LinearLayout mLin_function;
	private LinearLayout mLin_reset;
	private LinearLayout mLin_ig;
	private TextView mTv_function;
	private TextView mTv_reset;
	private TextView mTv_ig;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		// Paired with delLineStatus_alarm in onDestroy.
		TcServiceCallback.addLineStatus_alarm(this);
		// Android requires requestWindowFeature before setContentView and throws if it comes
		// after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.profile_item_settings);
		
		// Without extras, id stays -1 and the default profile name is used. If the extras lack
		// "name", getString gives null, and the isEmpty check below shows the generic setting
		// title instead.
		Bundle build = getIntent().getExtras();
		if(build != null)
		{
			id    = build.getInt("id");
			name  = build.getString("name");
		}
		else
		{
			name = getString(R.string.profile_default_name);
		}
		
		if(TextUtils.isEmpty(name))
		{
			((TextView)findViewById(R.id.setting_basic_txt)).setText(R.string.setting);
		}
		else
		{
			((TextView)findViewById(R.id.setting_basic_txt)).setText(name);
		}
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.setting_profiles);
		LinearLayout ll = (LinearLayout)findViewById(R.id.setting_register);
		((TextView)ll.findViewById(R.id.setting_item)).setText(R.string.setting_register);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Using type 1 opens SettingRegister; any other value opens
				// SettingRegisterProfile. Both receive the same From_Where, id and name extras.
				if(CallLogDataSource.getInstance(v.getContext()).getUsingType(id) == 1)
				{
					Log.i("rkt", "SettingRegister");
					intent.putExtra("From_Where", "SettingRegisterAndFunction");
					intent.putExtra("id", id);
					intent.putExtra("name", name);
					intent.setClass(SettingRegisterAndFunction.this, SettingRegister.class);
				}
				else
				{
					Log.i("rkt", "SettingRegisterProfile");

					intent.setClass(SettingRegisterAndFunction.this, SettingRegisterProfile.class);
					intent.putExtra("From_Where", "SettingRegisterAndFunction");
					intent.putExtra("id", id);
					intent.putExtra("name", name);
				}
				
				startActivity(intent);
			}
		});
		
		mLin_function = (LinearLayout)findViewById(R.id.setting_function);
		mTv_function = (TextView)mLin_function.findViewById(R.id.setting_item);
		mTv_function.setText(R.string.setting_function);
		mLin_function.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The same split, inverted: non-1 types open SettingFunctionProfile with only the
				// id, while type 1 opens SettingFunction with From_Where and the id.
				if(CallLogDataSource.getInstance(v.getContext()).getUsingType(id) != 1)
				{
					Log.i("rkt", "SettingFunctionProfile");
				
					Intent intent = new Intent();
					
					intent.putExtra("id", id);
					intent.setClass(SettingRegisterAndFunction.this, SettingFunctionProfile.class);
					
					startActivity(intent);
				}
				else
				{
					Log.i("rkt", "SettingFunction ");
					Log.i("rkt", "SettingRegister");
					Intent intent = new Intent();
					intent.putExtra("From_Where", "SettingRegisterAndFunction");
					intent.putExtra("id", id);

					intent.setClass(SettingRegisterAndFunction.this, SettingFunction.class);
						
					startActivity(intent);
				}
					
			}
		});
		
		mLin_ig = (LinearLayout)findViewById(R.id.setting_ig);
		mTv_ig = (TextView)mLin_ig.findViewById(R.id.setting_item);
		mTv_ig.setText(R.string.setting_ig);
		mLin_ig.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// IG login opens only while the shared lineStatus is 1; any other value shows the
				// is_in_call_1 toast instead.
				if(TcServiceCallback.getInstance().lineStatus == 1)
				{
					Intent intent = new Intent();
					intent.setClass(SettingRegisterAndFunction.this, IGLoginActivity.class);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(SettingRegisterAndFunction.this, getString(R.string.is_in_call_1), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mLin_reset = (LinearLayout)findViewById(R.id.setting_function_reset);
		mTv_reset = (TextView)mLin_reset.findViewById(R.id.setting_item);
		mTv_reset.setText(R.string.factory);
		mLin_reset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first showDialog call for this id makes Android call onCreateDialog; later
				// calls reuse the dialog it built.
				showDialog(DIALOG_FACTORY);
			}
		});
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The parameter id shadows the profile field, so the listener code reaches the profile
		// through SettingRegisterAndFunction.this.id.
		switch (id) {
        case DIALOG_FACTORY:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The positive button carries the cancel label and only dismisses; the negative button
            // carries the ok label and runs the reset.
            builder.setTitle(null)
                    .setIcon(android.R.drawable.stat_sys_warning)
                    .setMessage(R.string.setting_factory_titile)
                    .setCancelable(true)
                    .setPositiveButton(R.string.setting_factory_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
     
                        }
                    })
                    .setNegativeButton(R.string.setting_factory_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { 
                        	//clear the account data which selected
                        	Intent broadIntent = new Intent("kill");
                        	// Setting a MIME type means only receivers whose filter matches both
                        	// the "kill" action and this type get the broadcast.
                        	broadIntent.setType("com.obbefen.manual/set");
                        	SettingRegisterAndFunction.this.sendBroadcast(broadIntent);
                        	Log.i("rkt", "send account reset broadcast");
                        	Settings.getInstance().clearSettings();
                    		ProtoPhonebookState.getInstatnce().resetAllData();
                    		Settings.getInstance().clear(mContext);   
                    		
                    		Settings.getInstance().setInfo(null);
                    		
                    		TcCallManager.GetInstance().Unregister(0); 
                    		TcCallManager.GetInstance().IgcpSetDefault(); 
                    		// Overwrites this profile's register row with a fresh RegisterInfo
                    		// (third argument 1) and its function row with a fresh FunctionInfo.
                    		CallLogDataSource.getInstance(SettingRegisterAndFunction.this).UpdateProfile(new RegisterInfo(), SettingRegisterAndFunction.this.id, 1);
                    		CallLogDataSource.getInstance(SettingRegisterAndFunction.this).updataFunction(new FunctionInfo(), SettingRegisterAndFunction.this.id);
                    		
                    		//make this profile the active account after reset
                    		Settings.getInstance().saveActiveAccount(SettingRegisterAndFunction.this, SettingRegisterAndFunction.this.id);
                    		Log.i("rkt", "set id:"+SettingRegisterAndFunction.this.id);
               			
                    		// SIP registration and IGCP are stopped before the profile's call log
                    		// is deleted.
                    		IncomingCallService.cancelSipRegister();
							TcCallManager.GetInstance().IGCPStop(1);
                    	
                    		CallLogDataSource.getInstance(SettingRegisterAndFunction.this).deleteCallLogAccount(SettingRegisterAndFunction.this.id);//delete the profile's call log on factory reset
                    		// After the size is set to -1, every registered ChangeListener gets
                    		// dataChanged so it can re-read the call log.
                    		CallLogDataSource.getInstance(SettingRegisterAndFunction.this).setSize(-1);
                    		for (CallLogDataSource.ChangeListener l : CallLogDataSource.listeners) 
                    			  l.dataChanged();
                    		
                    		// Must stay the last step: pnpFunction kills the process, so nothing
                    		// placed after it would run.
                    		pnpFunction();   							
                        }
                    });
            return builder.create();
        }
        // Any id other than DIALOG_FACTORY reaches this throw.
        throw new IllegalArgumentException("Invalid dialog ID=" + id);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TcServiceCallback.delLineStatus_alarm(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-reads the name on each resume so a rename made in a child screen shows on return. If
		// no row is found, the previous name stays; the cursor is always closed when non-null.
		Cursor cu = CallLogDataSource.getInstance(this).getProfileItemCursor(id, CallLogDB.COLUMNS_PROFILE_SHOW);
		if(cu != null)
		{
			if(cu.moveToFirst())
			{
				name = cu.getString(cu.getColumnIndexOrThrow("name"));
				((TextView)findViewById(R.id.setting_basic_txt)).setText(name);
			}
			cu.close();
		}
		
		// IG and factory reset are enabled only when the using type is 1 and the line status is 1;
		// function too, unless the profile is not in use. onLineStatus_alarm applies the same rule,
		// so keep the two in step.
		if(CallLogDataSource.getInstance(this).getUsingType(id) == 1 
				&& TcServiceCallback.getInstance().lineStatus == 1)
		{
			// Example: using type 1 with lineStatus 1 turns all three entries white and enabled.
			// Using type 1 with lineStatus 0 grays and disables all three.
			mTv_ig.setTextColor(Color.WHITE);
			mTv_reset.setTextColor(Color.WHITE);
			mTv_function.setTextColor(Color.WHITE);
			
			mLin_function.setEnabled(true);
			mLin_ig.setEnabled(true);
			mLin_reset.setEnabled(true);
		}
		else
		{
			mTv_ig.setTextColor(Color.GRAY);
			mTv_reset.setTextColor(Color.GRAY);
			mTv_function.setTextColor(Color.GRAY);
			
			mLin_function.setEnabled(false);
			mLin_ig.setEnabled(false);
			mLin_reset.setEnabled(false);
		}
		// A profile not in use keeps its call features in the database only (SettingFunctionProfile),
		// which needs no line.
		if (CallLogDataSource.getInstance(this).getUsingType(id) != 1) {
			mTv_function.setTextColor(Color.WHITE);
			mLin_function.setEnabled(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling and stores "SettingsProfilesActivity" under
		// HAS_SETTING through the inherited editor. commit writes synchronously.
		editor.putString("HAS_SETTING", "SettingsProfilesActivity");
		editor.commit();
	}

	@Override
	public void onLineStatus_alarm(int status) {
		// The status is copied into a final local for the Runnable, and views are touched only
		// inside runOnUiThread. That call runs the Runnable at once when already on the UI thread
		// and posts it otherwise.
		final int state = status;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// This path uses the pushed status rather than the shared lineStatus that onResume
				// reads. Example: using type 2 with status 1 takes the else branch, then the check
				// below re-enables only the function entry.
				if(CallLogDataSource.getInstance(SettingRegisterAndFunction.this).getUsingType(id) ==
						1 && state == 1)
				{
					mTv_ig.setTextColor(Color.WHITE);
					mTv_reset.setTextColor(Color.WHITE);
					mTv_function.setTextColor(Color.WHITE);
					mLin_function.setEnabled(true);
					mLin_ig.setEnabled(true);
					mLin_reset.setEnabled(true);
				}
				else
				{
					mTv_ig.setTextColor(Color.GRAY);
					mTv_reset.setTextColor(Color.GRAY);
					mTv_function.setTextColor(Color.GRAY);
					mLin_ig.setEnabled(false);
					mLin_function.setEnabled(false);
					mLin_reset.setEnabled(false);
				}
				if (CallLogDataSource.getInstance(SettingRegisterAndFunction.this).getUsingType(id) != 1) {
					mTv_function.setTextColor(Color.WHITE);
					mLin_function.setEnabled(true);
				}
			}
		});
	}
	
	private void pnpFunction()
	{
		// Clears the CHECKED flag in PREFS and sets mRegState to -1 before any screen closes.
		SharedPreferences sp = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		sp.edit().putBoolean("CHECKED", false).commit();
		TcServiceCallback.mRegState = -1;
		// Finishes this screen, then the profile list and main settings screens if their static
		// instances are set.
		finish();
		if(SettingsProfilesActivity.getInstatnce() != null){
			Log.i("rkt", " finish, profile.");
			((Activity) (SettingsProfilesActivity.getInstatnce())).finish();
		}
		if(SettingMainActivity.getInstatnce() != null)
			((Activity) (SettingMainActivity.getInstatnce())).finish();
		
		// MainActivity is launched with the "where" extra before the kill, because killProcess
		// ends this process at once.
		Intent mIntent = new Intent();
		mIntent.setClass(this, MainActivity.class);
		mIntent.putExtra("where", "SettingRegisterAndFunction");
		startActivity(mIntent);
		
		android.os.Process.killProcess(android.os.Process.myPid());	

	}

}
