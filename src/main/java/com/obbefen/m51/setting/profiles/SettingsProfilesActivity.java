/*
 * Lists the stored SIP account profiles from the shared CallLogDataSource and lets the user add,
 * edit, activate or delete one. A tap on a row reads that profile's full row into mInfo and
 * deleteid, then opens a three-item dialog whose handlers all work on those two fields. Edit hands
 * mInfo to the Settings singleton and opens SettingRegisterAndFunction. Delete removes the row and
 * its call-log entries. Start copies the profile into Settings (setCurrentRegister,
 * saveFunctionSettings), unregisters the current line in cancelRegister, and then either registers
 * through DomainService or sends the PnP broadcast. The static instance lets the start paths
 * finish this screen, including from a worker thread.
 */
package com.obbefen.m51.setting.profiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.setting.ManualBase;
import com.obbefen.m51.setting.SettingMainActivity;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.util.HashMap;

public class SettingsProfilesActivity extends ManualBase {

	/**
	 * Set as the intent action when the edit item of the row dialog opens
	 * SettingRegisterAndFunction for an existing profile.
	 */
	public static final String ACTION_RPOFILE_EDIT = "com.obbefen.m51.setting.profiles.edit";
	
	/**
	 * The add handler only adds while the stored count is at most this value. A list with 9
	 * profiles therefore still takes one more, and a list with 10 takes none.
	 */
	public static final int MAX_COUNT_PROFILES = 9;

	/**
	 * Positions in the row dialog. The switch in onItemClick tests the literals 0, 1 and 2, which
	 * match these values and the order of the profile_dialog_item array.
	 */
	public static final int MSG_DIALOG_ITEM_EDIT = 0;
	
	public static final int MSG_DIALOG_ITEM_START = 1;
	
	public static final int MSG_DIALOG_ITEM_DELETE = 2;

	/**
	 * Labels of the row dialog. onCreate replaces the three empty slots with the
	 * profile_dialog_item resource array before any row can be tapped.
	 */
	private String[] item = new String[3];
	
	/**
	 * Last created instance of this screen. The start paths read it to finish the screen, and
	 * onDestroy clears it only while it still points to the instance being destroyed.
	 */
	private static Context instance = null;
	
	/**
	 * Returns the saved Context, or null after onDestroy. Callers cast it to Activity before
	 * calling finish().
	 */
	public static Context getInstatnce(){
		return instance;
	}
	
	public static void setInstance(Context i){
		instance = i;
	}

	private ListView mListView;
	private CallLogDataSource mDbManager;
	private ProfilesCursorAdapter mCursorAdapter;
	/**
	 * Profile built from the last tapped row. The dialogs, setCurrentRegister,
	 * saveFunctionSettings, startRegister and startPnPRegister all read it, so it must be set by a
	 * tap before any of them runs.
	 */
	private RegisterInfo mInfo;
	/**
	 * Row id of the last tapped profile, taken from the row view's tag. It is -1 until a row is
	 * tapped, and it is the id used for edit, delete and mInfo.setId.
	 */
	int deleteid = -1;
	
	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * When true, row taps are ignored. showStartDialog sets it just before its worker thread
	 * starts, and only onCreate sets it back to false, so the list stays locked for the rest of
	 * this instance.
	 */
	private boolean canClickItem;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first, so the start paths can reach this screen through getInstatnce() for as
		// long as it exists.
		setInstance(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile);
		mContext = this;
		canClickItem = false ;
		mListView = (ListView) this.findViewById(R.id.list_profile);
		item = mContext.getResources().getStringArray(
				R.array.profile_dialog_item);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// While a start through showStartDialog is running, a tap does nothing.
				if(canClickItem == false){
					// The row view's tag is unboxed as the profile id, so the cast needs an
					// Integer tag on every row.
					deleteid = (Integer) view.getTag();
					// One-row cursor for that id. moveToNext moves it from before-first onto that
					// row before the columns are read.
					Cursor cursor = mDbManager.getProfileItemCursor(
							deleteid, CallLogDB.COLUMNS_PROFILE);
					System.out.println("cursor =" + cursor.getCount());
					cursor.moveToNext();
					final String ProfileName = cursor.getString(cursor
							.getColumnIndexOrThrow("name"));
	
					int UsingType = cursor.getInt(cursor
							.getColumnIndexOrThrow("profileusing"));
					String DisplayName = cursor.getString(cursor
							.getColumnIndexOrThrow("displayname"));
					String MobileName = cursor.getString(cursor
							.getColumnIndexOrThrow("phonenumber"));
					String SipNumber = cursor.getString(cursor
							.getColumnIndexOrThrow("sipaccount"));
					String SipPassword = cursor.getString(cursor
							.getColumnIndexOrThrow("sippassword"));
					String ProxyServer = cursor.getString(cursor
							.getColumnIndexOrThrow("sipproxyserver"));
					int ProxyServerPort = cursor.getInt(cursor
							.getColumnIndexOrThrow("sipproxyserverprot"));
					String BoundProxyServer = cursor.getString(cursor
							.getColumnIndexOrThrow("sipoutboundproxyserver"));
					int BoundProxyServerPort = cursor.getInt(cursor
							.getColumnIndexOrThrow("sipoutboundproxyserverprot")); 
					String SecProxyServer = cursor.getString(cursor
							.getColumnIndexOrThrow("secondarysipproxyserver"));
					int SecProxyServerPort = cursor.getInt(cursor
							.getColumnIndexOrThrow("secondarysipproxyserverprot")); 
					String SecBoundProxyServer = cursor.getString(cursor
							.getColumnIndexOrThrow("secondarysipboundproxyserver"));
					int SecBoundProxyServerPort = cursor.getInt(cursor
							.getColumnIndexOrThrow("secondarysipboundproxyserverprot")); 
					// Closed once every column has been copied into locals, so the RegisterInfo
					// built next holds plain values only.
					cursor.close();
					mInfo = new RegisterInfo(ProfileName, UsingType,
							DisplayName, MobileName, SipNumber, SipPassword,
							ProxyServer, ProxyServerPort, BoundProxyServer,
							BoundProxyServerPort, SecProxyServer,
							SecProxyServerPort, SecBoundProxyServer,
							SecBoundProxyServerPort);
					// The id is not a constructor argument, so it is set afterwards. Edit, start
					// and delete all rely on mInfo.getId() matching deleteid.
					mInfo.setId(deleteid);
					System.out.println("RegisterInfo ="+mInfo.toString());
					new AlertDialog.Builder(SettingsProfilesActivity.this)
							.setItems(item, new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent;
									switch (which) {
									// Edit passes the id and name as extras, and passes the whole
									// RegisterInfo through Settings.getInstance().setInfo for the
									// edit screen to read.
									case 0:
										intent = new Intent(SettingsProfilesActivity.this, SettingRegisterAndFunction.class);
										intent.setAction(ACTION_RPOFILE_EDIT);
										intent.putExtra("id",
												deleteid);
										intent.putExtra("name",ProfileName);
										Settings.getInstance().setInfo(mInfo);
										startActivity(intent);
										break;
									case 1:
										
										// A profile whose profileusing value is 1 is not started
										// again: the case falls straight to break.
										if(mInfo.getmUsingType() != 1){
											// Any call state other than 0 shows the end-call toast
											// and leaves the registration untouched.
											if(TcServiceCallback.getInstance().mCurrentCallState != 0){
												Toast.makeText(SettingsProfilesActivity.this, R.string.setting_end_call_info, Toast.LENGTH_LONG).show();
												break;
											}
											// lineStatus 1 chooses showStartDialog, which runs the
											// switch on a worker thread. Any other value chooses
											// the variant that runs it on the UI thread, including
											// the 2-second sleep in cancelRegister.
											if((TcServiceCallback.getInstance().lineStatus == 1)){
												showStartDialog();
											}else{
												showStartDialogOnMainThread();
											}
										
										}
										break;
									case 2:
										// Deleting always goes through a confirmation dialog
										// first.
										showDeleteDialog();
										break;
									default:
										break;
									}
								}
	
								
							}).setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										// Cancel only closes the dialog; mInfo and deleteid keep
										// the tapped row.
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											System.out.println("DialogInterface");
										}
									}).show();
				}
			}
		});
		
		mContext = this;
		// The shared data source is opened here and deliberately left open in onDestroy.
		mDbManager = CallLogDataSource.getInstance(mContext);
		mDbManager.open();
		// Runs on every onCreate before the list is queried, so any row it adds already appears in
		// the first cursor.
		mDbManager.addEmptyProfile(getString(R.string.default_name));
		
		// The list cursor holds only the display columns. The full profile row is fetched on each
		// tap.
		Cursor cursor = mDbManager.getProfileCursor(CallLogDB.COLUMNS_PROFILE_SHOW);
		mCursorAdapter = new ProfilesCursorAdapter(mContext, cursor);
		mListView.setAdapter(mCursorAdapter);
		TextView titleTxt = (TextView)findViewById(R.id.setting_basic_txt);
		titleTxt.setText(R.string.settings_profile_title);
		LinearLayout addprofile = (LinearLayout) findViewById(R.id.setting_add);
		TextView addTxt =(TextView) addprofile.findViewById(R.id.setting_item);
		addTxt.setText(R.string.settings_profile_add);
		addprofile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The new name is profile_default_name plus the label at the current count. For
				// example, with 3 stored profiles it uses index[3], the fourth entry of
				// profile_index.
				int profileCount = mDbManager.getProfileCount();
				if(profileCount <= MAX_COUNT_PROFILES){
					String[] index=getResources().getStringArray(R.array.profile_index);
					mDbManager.addProfile(getString(R.string.profile_default_name)+index[profileCount++]);
					// Re-queries after the insert. CursorAdapter.changeCursor closes the previous
					// cursor, so none is leaked.
					Cursor cursor = mDbManager.getProfileCursor(CallLogDB.COLUMNS_PROFILE_SHOW);
					mCursorAdapter.changeCursor(cursor);
				}
			}
		});
		
	}



	protected void showDeleteDialog() {
		// The button labels are swapped against their roles: the positive button reads cancel and
		// the negative button reads confirm, so the delete runs in the negative handler.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.profile_delete_confirm));
		builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

	
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A profile whose profileusing value is 1 is not deleted. showDialog only shows a
				// message whose buttons dismiss it.
				if(mInfo.getmUsingType() == 1){
					showDialog();
				}else{
					// The row is deleted first, then the list is re-queried so the adapter shows
					// the new state.
					mDbManager.deleteProfile(deleteid);
					System.out.println("delete id =" +deleteid);
					Cursor cursor = mDbManager.getProfileCursor(CallLogDB.COLUMNS_PROFILE_SHOW);
					mCursorAdapter.changeCursor(cursor);
					
					// Call-log entries stored under the same account id are removed too. Then
					// every listener registered in CallLogDataSource.listeners gets dataChanged().
					CallLogDataSource.getInstance(
							SettingsProfilesActivity.this).deleteCallLogAccount(deleteid);
					CallLogDataSource.getInstance(SettingsProfilesActivity.this).setSize(-1);
					for (CallLogDataSource.ChangeListener listener :CallLogDataSource.listeners) {
						listener.dataChanged();
					}
				}
			}
		});
		AlertDialog alter = builder.create();
		alter.show();
	}
	/**
	 * Confirming runs the whole switch on the UI thread. Here saveAndApply runs before
	 * cancelRegister, the reverse of the order in showStartDialog's worker thread.
	 */
	protected void showStartDialogOnMainThread() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.profile_start_content));
		builder.setTitle(getString(R.string.profile_start));
		builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

	
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// When Utils.checkOnlyUseWifiAndNetw() is true, only the toast is shown and
				// nothing is changed or unregistered.
				if(Utils.checkOnlyUseWifiAndNetw()){
					Toast.makeText(SettingsProfilesActivity.this, getString(R.string.no_wifi_network), Toast.LENGTH_LONG).show();
				}else{
					// Marks this profile as the account in use in the database before any settings
					// are copied or applied.
					if(mDbManager != null){
						mDbManager.changeUsingAccount(mInfo.getId());
					}
					Log.i("tttt", "proxy:"+mInfo.getmProxyServer());
					// A profile with an empty SIP number, password and proxy takes the PnP path.
					// In that path, saveFunctionSettings runs here and again inside saveAndApply.
					if(TextUtils.isEmpty(mInfo.getmSipNumber())&&TextUtils.isEmpty(mInfo.getmSipPassword())&&TextUtils.isEmpty(mInfo.getmProxyServer())){
						System.out.println("进行pnp注册..........");
						saveFunctionSettings();
						saveAndApply();//save regsiter settings
						cancelRegister();
						startPnPRegister();
					}else{
						System.out.println("直接注册");
						saveAndApply();//save regsiter settings
						cancelRegister();
						// CHECKED is put into the editor inherited from ManualBase. Nothing in
						// this method commits it.
						editor.putBoolean("CHECKED", true);
						startRegister(configRegisterPara());
				        if(SettingsProfilesActivity.getInstatnce() != null){
				        	Log.i("rkt", " finish, profile.");
				        	((Activity)SettingsProfilesActivity.getInstatnce()).finish();

				        }
					
					}

					
					// On API 17 and above, the settings main screen is finished as well. On the
					// direct path this screen then gets a second finish() call.
					if(Utils.getSDKVersionNumber() >= 17){
				        if(SettingsProfilesActivity.getInstatnce() != null){
				        	Log.i("rkt", " finish, profile.");
				        	((Activity)SettingsProfilesActivity.getInstatnce()).finish();
				        }
				        if(SettingMainActivity.getInstatnce() != null){
				        	((Activity)SettingMainActivity.getInstatnce()).finish();
				        }
					}

				}
			}
		});
		AlertDialog alter = builder.create();
		alter.show();
	}
	
	protected void showStartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.profile_start_content));
		builder.setTitle(getString(R.string.profile_start));
		builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

	
			@Override
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(Utils.checkOnlyUseWifiAndNetw()){
					Toast.makeText(SettingsProfilesActivity.this, getString(R.string.no_wifi_network), Toast.LENGTH_LONG).show();
				}else{
					// Set before the thread starts, so no tap can open another row dialog while
					// the switch is running.
					canClickItem = true;
					// The work runs off the UI thread so that the 2-second sleep in cancelRegister
					// does not freeze the screen. Dialogs raised further down are posted back with
					// runOnUiThread.
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							if(mDbManager != null){
								mDbManager.changeUsingAccount(mInfo.getId());
							}
							Log.i("tttt", "proxy:"+mInfo.getmProxyServer());
							if(TextUtils.isEmpty(mInfo.getmSipNumber())&&TextUtils.isEmpty(mInfo.getmSipPassword())&&TextUtils.isEmpty(mInfo.getmProxyServer())){
								
								// In this thread, the line is always unregistered before the new
								// profile's settings are saved.
								cancelRegister();
								System.out.println("注销后进行pnp注册..........");
								saveAndApply();//save regsiter settings
								startPnPRegister();
								System.out.println("END注销后进行pnp注册..........");
							}else{
								System.out.println("注销后直接注册");
								cancelRegister();
								saveAndApply();//save regsiter settings
								editor.putBoolean("CHECKED", true);
								// The registration state is forced to -1 before registering,
								// whatever value cancelRegister left in it.
								TcServiceCallback.mRegState = -1;
								startRegister(configRegisterPara());
								if(SettingsProfilesActivity.getInstatnce() != null){
						        	Log.i("rkt", " finish, profile.");
						        	((Activity)SettingsProfilesActivity.getInstatnce()).finish();
						        }
							}
							// Same API 17 check as the UI-thread variant: both this screen and
							// SettingMainActivity are finished.
							if(Utils.getSDKVersionNumber() >= 17){
						        if(SettingsProfilesActivity.getInstatnce() != null){
						        	Log.i("rkt", " finish, profile.");
						        	((Activity)SettingsProfilesActivity.getInstatnce()).finish();
						        }
						        if(SettingMainActivity.getInstatnce() != null){
						        	((Activity)SettingMainActivity.getInstatnce()).finish();
						        }
							}
						}
					});
					
					thread.start();
				}
			}
		});
		AlertDialog alter = builder.create();
		alter.show();
	}




	
	/**
	 * setCurrentRegister must run before Settings.saveAndApply, so that the saved register fields
	 * are this profile's. Function settings follow and are saved again inside
	 * saveFunctionSettings.
	 */
	private void saveAndApply() {
		setCurrentRegister();
		Settings.getInstance().saveAndApply(this);
		saveFunctionSettings();
	}




	/**
	 * Applies the function row stored under mInfo's id. A null cursor leaves every setting
	 * unchanged.
	 */
	private void saveFunctionSettings(){
		int id = mInfo.getId();
		Cursor cursor = mDbManager.getFunctionItemCursor(
				id, CallLogDB.COLUMNS_FUNCTION);
		if (cursor!= null) {
			cursor.moveToFirst();
			String alwaysForDesStr = cursor.getString(cursor
					.getColumnIndexOrThrow("alwaysforwarddst"));
			System.out.println("alwaysForDesStr ="+alwaysForDesStr);
			String busyForDesStr = cursor.getString(cursor
					.getColumnIndexOrThrow("busyforwarddst"));
			String noAnswerForDesStr = cursor.getString(cursor
					.getColumnIndexOrThrow("noanswerfordst"));
			String noAnswerForDesTime = cursor.getString(cursor
					.getColumnIndexOrThrow("noanswertime"));
			String dndForDesStr = cursor.getString(cursor
					.getColumnIndexOrThrow("dndforwarddst"));
			// If any of the four forward destinations passes Utils.isInNumberPlan, only the error
			// dialog is shown. None of the function fields, gains or notifications are applied.
			boolean isPlan = false;
			if(alwaysForDesStr != null && Utils.isInNumberPlan(alwaysForDesStr)) {
				Log.i("rk", "always forward dest is in number plan");
				isPlan = true;
			}
			if(busyForDesStr != null && Utils.isInNumberPlan(busyForDesStr)) {
				Log.i("rk", "busy forward dest is in number plan");
				isPlan = true;
			}
			if(noAnswerForDesStr != null && Utils.isInNumberPlan(noAnswerForDesStr)) {
				Log.i("rk", "no answer forward dest is in number plan");
				isPlan = true;
			}
			if(dndForDesStr != null && Utils.isInNumberPlan(dndForDesStr)) {
				Log.i("rk", "dnd forward dest is in number plan");
				isPlan = true;
			}
			if(isPlan) {
				Log.i("rk", "some cfw is in number plan, so return");
            	// The dialog's button handler is empty, so pressing it only closes the dialog.
            	final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsProfilesActivity.this);  
                builder.setTitle(R.string.setting_cfw_error)  
                                .setMessage(R.string.setting_cfw_info)  
                                .setCancelable(true)  
                                .setPositiveButton(R.string.setting_confirm,  
                                        new android.content.DialogInterface.OnClickListener() {  
                                            @Override  
                                            public void onClick(DialogInterface dialog, int which) {  
                                                
                                            }  
                                        });  
                // showStartDialog's worker thread also gets here; the dialog is shown on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog mDialog = builder.create();  
                        mDialog.show();
                    }
                });
			} else {
				// Boolean columns are stored as integers, and only the value 1 counts as on.
				int checkDnd = cursor.getInt(cursor
						.getColumnIndexOrThrow("dnd"));
				Settings.getInstance().setIcmDnd((checkDnd == 1) ? true : false);
				System.out.println("SettingFunctionProfile() setDnd"+((checkDnd == 1) ? true : false));
				int checkCallWaiting = cursor.getInt(cursor
						.getColumnIndexOrThrow("callwaiting"));
				Settings.getInstance().setCallWaiting(
						(checkCallWaiting == 1) ? true : false);
				int checkCallWaitingTone = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("callwaitingtone"));
				Settings.getInstance().setCallWaitingTone(
						(checkCallWaitingTone == 1) ? true : false);
	
				Settings.getInstance().setAlwaysForwardDst(alwaysForDesStr);
				Settings.getInstance().setBusyForwardDst(busyForDesStr);
				Settings.getInstance().setNoAnserForDst(noAnswerForDesStr);
				Settings.getInstance().setNoAnserForTime(noAnswerForDesTime);
				Settings.getInstance().setDndForwardDst(dndForDesStr);
				int dndType = cursor.getInt(cursor
						.getColumnIndexOrThrow("dnd_type"));
				
				Settings.getInstance().setDndType(dndType);
				// dnd_type as SettingFunction writes it: 1 ICM, 2 trunk, 3 both, 0 neither. ICM
				// DND was already set from the dnd column; trunk DND has only this code, so it is
				// switched off for 0 and 1.
				if(dndType == 1 || dndType == 3) {
					Settings.getInstance().setIcmDnd(true);
				}
				Settings.getInstance().setTrunkDnd(dndType == 2 || dndType == 3);
		
				// The four forward type values are copied into Settings unchanged. The
				// notification choice below treats type 3 as not forwarding.
				int alwaysForType = cursor.getInt(cursor
						.getColumnIndexOrThrow("always_for_type"));
				Settings.getInstance().setAlwaysForward(alwaysForType);
				int busyForType = cursor.getInt(cursor
						.getColumnIndexOrThrow("busy_for_type"));
				Settings.getInstance().setBusyForward(busyForType);
				int noAnswerForType = cursor.getInt(cursor
						.getColumnIndexOrThrow("no_answer_for_type"));
				Settings.getInstance().setNoAnserType(noAnswerForType);
				int dndForType = cursor.getInt(cursor
						.getColumnIndexOrThrow("dnd_for_type"));
				Settings.getInstance().setDndForwardType(dndForType);
			
			
			
			
						
				String strConfig = "<Config>";
				 String text = Settings.getInstance().getPhoneNum();
				 strConfig += ("<System_Mobile_Num>"+text+"</System_Mobile_Num>");
				 
				 text = Settings.getInstance().getDisplayName();
				 strConfig += ("<System_Display_Name>"+text+"</System_Display_Name>");
				 strConfig += ("<Line_DisplayName>"+text+"</Line_DisplayName>");
				 
				 text = Settings.getInstance().isCallWaiting() ? "1" : "0";
				 strConfig += ("<System_CallWaiting>"+text+"</System_CallWaiting>");
				 
				 text = Settings.getInstance().isCallWaitingTone() ? "1" : "0";
				 strConfig += ("<System_CallWaitingTone>"+text+"</System_CallWaitingTone>");
		
				 text = Settings.getInstance().getAlwaysForwardDst();
				 strConfig += ("<Line_FwdAlways>"+text+"</Line_FwdAlways>");
				 
				 text = Settings.getInstance().getBusyForwardDst();
				 strConfig += ("<Line_FwdBusy>"+text+"</Line_FwdBusy>");
				 
				 text = Settings.getInstance().getNoAnserForDst();
				 strConfig += ("<Line_FwdNoAnswer>"+text+"</Line_FwdNoAnswer>");
				 
				 text = Settings.getInstance().getNoAnserForTime();
				 strConfig += ("<Line_NoAnswerTime>"+text+"</Line_NoAnswerTime>");
				 
				 text = Settings.getInstance().getDndForwardDst();
				 strConfig += ("<Line_FwdDnd>"+text+"</Line_FwdDnd>");
				 
				 strConfig += ("<System_DND>"+dndType+"</System_DND>");
				 
				 strConfig += ("<Line_FwdAlwaysType>"+alwaysForType+"</Line_FwdAlwaysType>");
				 
				 strConfig += ("<Line_FwdBusyType>"+busyForType+"</Line_FwdBusyType>");
		
				 strConfig += ("<Line_FwdNoAnswerType>"+noAnswerForType+"</Line_FwdNoAnswerType>");
				 
				 strConfig += ("<Line_FwdDndType>"+dndForType+"</Line_FwdDndType>");
				 
				 strConfig += "</Config>";
				 
				 
				 System.out.println("SettingsProfilesActivity"+strConfig);
					// Saved again after the function fields, so they are stored together with the
					// register fields saved earlier.
					Settings.getInstance().saveAndApply(this);
				 
				
				//set mediaenginecore gain.
				
				SharedPreferences.Editor editor = getSharedPreferences("PREF_SETTING", Activity.MODE_PRIVATE).edit();
				
				// The editor declared just above is a local one for PREF_SETTING, separate from
				// the inherited editor that the start paths use.
				int storePlayChooseItem = cursor.getInt(cursor
						.getColumnIndexOrThrow("playgain"));
				int storeMicChooseItem = cursor.getInt(cursor
						.getColumnIndexOrThrow("micgain"));
				String selectedTruckRingtonePath = cursor.getString(cursor
						.getColumnIndexOrThrow("ringtonetrunk"));
				String selectedIcmRingtonePath = cursor.getString(cursor
						.getColumnIndexOrThrow("ringtoneicm"));
				// Closed after the last column read, on the branch that reads them.
				cursor.close();
				editor.putInt("PLAY_GAIN", storePlayChooseItem);
				editor.putInt("MIC_GAIN", storeMicChooseItem);
				
				editor.putString("RING_TONE_TRUNK", selectedTruckRingtonePath);
				editor.putString("RING_TONE_ICM", selectedIcmRingtonePath);
				
				System.out.println("#####RING_TONE_TRUNK selectedTruckRingtonePath = "+ selectedTruckRingtonePath);
				System.out.println("#####RING_TONE_ICM selectedIcmRingtonePath = "+ selectedIcmRingtonePath);
				// commit() writes synchronously and returns whether the write succeeded. The
				// result is only logged.
				boolean result = editor.commit();
				System.out.println("#####result = "+ result);
				
				// The stored values are passed through Utils.getMcGainData and
				// Utils.getPlayGainData, and the results go straight to the media engine.
				float micGain = Utils.getMcGainData(storeMicChooseItem);
				MediaEngineCoreManager.getInstance().SetMicGain(micGain);
				float playGain = Utils.getPlayGainData(storePlayChooseItem);
				MediaEngineCoreManager.getInstance().SetPlayGain(playGain);
				
				NotificationMgr Nmgr = NotificationMgr.getDefault();
				// Chooses one notification in priority order: forwarding, then DND, then busy or
				// no-answer forwarding, then plain registered. For example, dndType 2 with no
				// forward destinations gives type 2. In each condition && binds tighter than ||,
				// so each side of || is a complete test.
				if (Settings.getInstance().isLoggedIn()) {
					if (!TextUtils.isEmpty(Settings.getInstance().getAlwaysForwardDst())&&Settings.getInstance().isAlwaysForward()!=3
							|| (!(Settings.getInstance().getDndForwardType()==3))&&!TextUtils.isEmpty(Settings.getInstance().getDndForwardDst())&&Settings.getInstance().getDndType()>0) {
						Nmgr.updateAlwaysForwardNotification();
						Nmgr.setNotificationType(1);
					}
		
					else if (Settings.getInstance().getDndType()>0) { 
						Nmgr.updatesetDNDNotification();
						Nmgr.setNotificationType(2);
					}
			
					else if (!TextUtils.isEmpty(Settings.getInstance().getBusyForwardDst())&&Settings.getInstance().isBusyForward()!=3
							|| !TextUtils.isEmpty(Settings.getInstance().getNoAnserForDst())&&(!(Settings.getInstance().getNoAnserType()==3))) {
						Nmgr.updateBusyOrNOAnswerForwardNotification();
						Nmgr.setNotificationType(3);
					} else {
						Nmgr.updateRegisterNotification();
						Nmgr.setNotificationType(4);
					}
		
					
				} else {
					// When not logged in, the unregistered notification and type 0 replace any
					// forwarding state.
					Nmgr.updateUnRegisterNotification();
					Nmgr.setNotificationType(0);
				}
				
				
				ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
				// A new map keyed by the current thread's id. On the worker-thread path that id is
				// the worker thread's, not the UI thread's.
				mHashMap = new HashMap<Long, Integer>();
				int resId = PhoneUtils.getNoticationIcon();
				mHashMap.put(Thread.currentThread().getId(),resId);
				codeSubject.updateIcon(mHashMap);
			}
		} 
		
		
	}
	private HashMap<Long, Integer> mHashMap;
	/**
	 * Copies every register field of mInfo into Settings. Ports are stored as decimal strings, and
	 * the phone number first goes through Utils.strip.
	 */
	protected void setCurrentRegister() {
		Settings.getInstance().setPhoneNum(Utils.strip(mInfo.getmMobileName()));
		Settings.getInstance().setDisplayName(mInfo.getmDisplayName());
		Settings.getInstance().setSipOutboundProxy(mInfo.getmBoundProxyServer());
		Settings.getInstance().setSecondProxy(mInfo.getmSecProxyServer());
		Settings.getInstance().setSecondOutboundProxy(mInfo.getmSecBoundProxyServer());
		Settings.getInstance().setPorxyPort(String.valueOf(mInfo.getmProxyServerPort()));
		Settings.getInstance().setOutPort(String.valueOf(mInfo.getmBoundProxyServerPort()));
		Settings.getInstance().setSecondPorxyPort(String.valueOf(mInfo.getmSecProxyServerPort()));
		Settings.getInstance().setSecondOutPort(String.valueOf(mInfo.getmSecBoundProxyServerPort()));
		Settings.getInstance().setSipNumber(mInfo.getmSipNumber());
		Settings.getInstance().setSipPwd(mInfo.getmSipPassword());
		Settings.getInstance().setSipProxy(mInfo.getmProxyServer());
		Settings.getInstance().setInfo(mInfo);
		System.out.println("setCurrentRegister() mInfo="+Settings.getInstance().toString());
		
	}
	/**
	 * The service is started with IGCP_TYPE 0 only when the SIP number is not empty and at least
	 * one of the two proxies is set. For example, number "100", proxy "" and secondary proxy "b"
	 * starts it.
	 */
	protected void startRegister(String mIGCPString) {
		 
		Intent i = new Intent(this, DomainService.class);
		i.putExtra("CONFIG_STR",mIGCPString);
		i.putExtra("SIP_PROXY", mInfo.getmProxyServer());
		i.putExtra("SEC_SIP_PROXY", mInfo.getmSecProxyServer());
		i.putExtra("OUTBOUND_PROXY", mInfo.getmBoundProxyServer());
		i.putExtra("SEC_OUTBOUND_PROXY", mInfo.getmSecBoundProxyServer());
		i.putExtra("EXTRA_TYPE", "SettingRegister");
        
		String mSipNumber = mInfo.getmSipNumber();
        String mSecSipProxy = mInfo.getmSecProxyServer();
        String mSipProxy = mInfo.getmProxyServer();
  
        if(mSipNumber.length() == 0 || mSipProxy.length()+mSecSipProxy.length() == 0){
        	
        }else{
        	i.putExtra("IGCP_TYPE", 0);
    		startService(i);
        }
        
    	// The kill broadcast and the MainActivity start happen whether or not the service was
    	// started above.
    	Intent temp = new Intent("kill");
    	temp.setType("com.obbefen.manual/set");
    	sendBroadcast(temp);
    	
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.putExtra("where", "SettingRegister");
		startActivity(intent);
		
        String mSipPassword = mInfo.getmSipPassword();
        
		// Second case: number and password empty and at least one proxy empty. For example, number
		// "", password "", proxy "p" and secondary "" skip the first start and reach here with
		// IGCP_TYPE 1.
		if (mSipNumber.length() == 0 && mSipPassword.length() == 0 && (mSipProxy.length() == 0 || mSecSipProxy.length() == 0)) {
			
			// When thirdGenState is 1, only the network warning is shown and no service is
			// started.
			if(Utils.thirdGenState == 1)
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);  
                builder.setTitle(null)  
                        .setIcon(android.R.drawable.stat_sys_warning)
                        .setMessage(R.string.setting_network_3g)  
                        .setCancelable(true);
                
                // showStartDialog's worker thread also gets here; the dialog is shown on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                        // The message view exists only after show(), so centring it has to come
                        // after that call.
                        TextView mTv = ((TextView)alertDialog.findViewById(android.R.id.message));
                        mTv.setGravity(Gravity.CENTER);
                    }
                });
			}
			else
			{
	        	// The same intent i is reused, and its IGCP_TYPE extra is set to 1 before the
	        	// service is started.
	        	i.putExtra("IGCP_TYPE", 1);
				startService(i);
			}
		}
	}
    /**
     * Blocks the calling thread for at least 2 seconds because of the sleep below. An interrupt
     * cuts the wait short and goes straight on to IGCPStop.
     */
    protected void cancelRegister() {

		// A line still registered (state 1) is first marked -1 and reported through
		// OnSipRegistrationStateChange(-1, 0), so listeners see it drop before the unregister is
		// sent.
		if(TcServiceCallback.getInstance().mRegState == 1)
		{
			TcServiceCallback.getInstance().mRegState = -1;
			TcServiceCallback.getInstance().OnSipRegistrationStateChange(-1, 0);
		}
		
		System.out.println("cancelRegister debug Unregister Unregister Unregister Unregister(0)");
		TcCallManager.GetInstance().Unregister(0);
		
		// give the unregister time to go out before stopping IGCP
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		
		TcCallManager.GetInstance().IGCPStop(1);
		// The shared contact list is cleared while holding its monitor. Then the SIP phonebook
		// state is reset for the next registration.
		synchronized(TcServiceCallback.tmpContacts)
		{
			Log.i("rk", "clear contacts 2.");
			TcServiceCallback.tmpContacts.clear();
		}
		ProtoPhonebookState.getInstatnce().resetProtocalSipPhonebookState();
	}

    /**
     * Builds the config text for DomainService by plain string concatenation, with no escaping of
     * the values. Proxy host names are not included; startRegister sends them as separate extras.
     * For example, port 5060 appears as <Line_SipProxyPort>5060</Line_SipProxyPort>.
     */
    private String configRegisterPara() {
    	String mIGCPString = "<Config>";
    	mIGCPString = mIGCPString + "<System_Mobile_Num>" + mInfo.getmMobileName() + "</System_Mobile_Num>";                                                                               
    	mIGCPString = mIGCPString + "<System_Display_Name>" + mInfo.getmDisplayName() + "</System_Display_Name>";                                                                         
    	mIGCPString = mIGCPString + "<System_WIFI_MAC>" + Utils.getWifiMac(mContext) + "</System_WIFI_MAC>";                                                                              
    	mIGCPString = mIGCPString + "<Line_Extention>" + mInfo.getmSipNumber() + "</Line_Extention>";                                                                                     
    	mIGCPString = mIGCPString + "<Line_DisplayName>" + mInfo.getmDisplayName() + "</Line_DisplayName>";                                                                               
    	mIGCPString = mIGCPString + "<Line_Password>" + mInfo.getmSipPassword() + "</Line_Password>";                                                             
    	mIGCPString = mIGCPString + "<Line_SipProxyPort>" + mInfo.getmProxyServerPort() + "</Line_SipProxyPort>";                                                                         
    	mIGCPString = mIGCPString + "<Line_SipOutboundPort>" + mInfo.getmBoundProxyServerPort() + "</Line_SipOutboundPort>";                                                             
    	mIGCPString = mIGCPString + "<Line_BKSipProxyPort>" + mInfo.getmSecProxyServerPort() + "</Line_BKSipProxyPort>";                                                                  
    	mIGCPString = mIGCPString + "<Line_BKSipOutboundPort>" + mInfo.getmSecBoundProxyServerPort() + "</Line_BKSipOutboundPort>";
    	return mIGCPString;
    }
 
    /**
     * Shown when the user confirms deleting a profile whose profileusing value is 1. Both buttons
     * only dismiss it, so the row stays.
     */
    protected void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.profile_delete_content));
		builder.setTitle(getString(R.string.profile_delete));
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
					dialog.dismiss();
				
				
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
		
			}
		});
		builder.create().show();
    }


	/**
	 * Gives the RegisterInfo held by Settings this profile's id and name, creating a blank one
	 * when Settings has none. It then stores the id as the active account before sending the two
	 * broadcasts.
	 */
	private void startPnPRegister() {
		// The PnP path always starts with registerNumber at 0.
		TcServiceCallback.registerNumber = 0;
		RegisterInfo registerInfo = Settings.getInstance().getInfo();
		if(registerInfo == null){
			registerInfo = new RegisterInfo();
		}
		registerInfo.setId(mInfo.getId());
		registerInfo.setmProfileName(mInfo.getmProfileName());
		Settings.getInstance().setInfo(registerInfo);
		Settings.getInstance().saveActiveAccount(SettingsProfilesActivity.this, mInfo.getId());
        Intent temp = new Intent("kill");
    	temp.setType("com.obbefen.manual/set");
    	sendBroadcast(temp);
    	
    	// setAction replaces the action given to the constructor, so this broadcast carries
    	// com.obbefen.m51.pnp.
    	temp = new Intent("kills");
    	temp.setAction("com.obbefen.m51.pnp");
    	sendBroadcast(temp);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps a newer instance's reference when an older instance is destroyed after
		// the newer one's onCreate.
		if (instance == this) {
			setInstance(null);
		}
		// The data source is the app's shared one, which the engine's callbacks may be writing to
		// while this screen goes: it stays open.
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries on every resume, so profiles added, edited or deleted elsewhere show up when
		// the user comes back to this list.
		if(mCursorAdapter != null){
			Cursor cursor = mDbManager.getProfileCursor(CallLogDB.COLUMNS_PROFILE_SHOW);
			mCursorAdapter.changeCursor(cursor);
			mCursorAdapter.notifyDataSetChanged();
		}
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
		// HAS_SETTING is cleared and committed through the inherited editor after
		// super.onBackPressed() has already started finishing the screen.
		editor.putString("HAS_SETTING", "");
		editor.commit();
	}
}
