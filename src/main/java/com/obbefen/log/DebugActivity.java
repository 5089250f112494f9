/*
 * Maintenance screen that switches native debug logging on and off and deletes saved log files.
 * The checkbox is restored from the OPENDEBUG preference. Checking it opens a confirmation dialog
 * whose confirm button enables logging, while cancelling the dialog unchecks the box again.
 * Unchecking disables logging at once. Both choices are committed through the inherited editor.
 */
package com.obbefen.log;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ManualBase;

import java.util.List;

public class DebugActivity extends ManualBase{
    private CheckBox mControlLog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintenance_settings_log);
		 mControlLog=  (CheckBox) findViewById(R.id.check_log);
		 // initView restores the box before the listener below is attached. In the other order, a
		 // saved value of 1 would fire the listener and pop the confirmation dialog on every
		 // launch.
		 initView();
		 mControlLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked == true){
						
					AlertDialog.Builder builder = new AlertDialog.Builder(DebugActivity.this);  

					// appType 1 and 0 choose between two dialog messages; any other value leaves
					// the dialog with its title only.
					if (TcServiceCallback.getInstance().appType == 1) {
						builder.setMessage(R.string.settings_Maintenance_dialog_3054);
					} else if (TcServiceCallback.getInstance().appType == 0) {
						builder.setMessage(R.string.settings_Maintenance_dialog_3051);
					} 
					builder.setTitle(R.string.settings_Maintenance_start)  
					.setCancelable(true)  
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							// Unchecking here re-enters this listener with isChecked false, so the
							// else branch switches logging off and stores 0.
							mControlLog.setChecked(false);
						}
					})
					.setPositiveButton(R.string.setting_confirm,  
						new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog, int whichButton) {  
								// Only the confirm button enables logging, on both the Java switch
								// and the native side. It also commits OPENDEBUG, the key initView
								// reads next time.
								Logger.Debug = true;
								Logger.OpenDebug(1);
								editor.putInt("OPENDEBUG", 1);
								editor.commit();
								} 
								});  
					AlertDialog mDialog= builder.create();  
					  mDialog.show(); 
					  
					}else{
						Logger.Debug = false;
						Logger.OpenDebug(0);
						editor.putInt("OPENDEBUG", 0);
						editor.commit();
					}
					
				}
			});
		((TextView) findViewById(R.id.setting_basic_txt)).setText(R.string.settings_Maintenance_log);

		LinearLayout profiles = (LinearLayout) findViewById(R.id.setting_profiles);
		LinearLayout item_start = (LinearLayout) findViewById(R.id.setting_register);
		TextView textView1=(TextView) item_start.findViewById(R.id.setting_item);
		textView1.setText(R.string.settings_Maintenance_start);
		item_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		
		LinearLayout item2 = (LinearLayout) findViewById(R.id.setting_function);
		TextView textView2=(TextView) item2.findViewById(R.id.setting_item);
		textView2.setText(R.string.settings_Maintenance_delete);
		
		item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each listed name is deleted in turn; an empty list deletes nothing.
				List<String> logfiles = SaveLogHelper.getLogFilenames();
				for(int i=0;i<logfiles.size();i++){
					SaveLogHelper.deleteLogIfExists(logfiles.get(i));
				}
			}
		});

	}
	private void initView(){
		// OPENDEBUG defaults to 0 when never stored and is cached in Utils.opened; any value other
		// than 1 leaves the box unchecked.
		Utils.opened =ObbefenApp.getAppInstance().getSharedPreferences("PREFS",0).getInt("OPENDEBUG", 0);
		if(Utils.opened == 1){
			mControlLog.setChecked(true);
		}
		else{
			mControlLog.setChecked(false);
		}
	}
	
	public void onBackPressed(){
		super.onBackPressed();
		// Stores the name of the screen that opens this one, whereas MaintainSettings stores an
		// empty string here.
		editor.putString("HAS_SETTING","MaintainSettings");
		Log.i("km","onBackPressed ManualBase->"+getLocalClassName());
		editor.commit();
	}

	protected void onResume() {
		super.onResume();
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	protected void onRestart() {
		super.onRestart();	
	}
	protected void onStart() {
		super.onStart();	
	}
	protected void onStop() {
		super.onStop();	
	}
}
