/*
 * An Android settings screen for editing one SIP registration profile. On start it opens the
 * call-log data source and reads the launch extras. When an existing profile id is given, it loads
 * that row into the input fields. Pressing Done runs updateRegisterInfo, which validates the
 * fields, builds a RegisterInfo and hands it to Settings. Only when that succeeds does
 * startRegister save the settings, update the profile row, record the HAS_SETTING marker and close
 * the screen. Cancel and Back close the screen; they write the same marker only when the screen
 * was opened from the SettingRegisterAndFunction flow.
 */
package com.obbefen.m51.setting.profiles;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.ManualBase;
import com.obbefen.m51.support.CallLogDB;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;

import java.io.UnsupportedEncodingException;

public class SettingRegisterProfile extends ManualBase{

	public static final int DIALOG_CONNECT_SUCCESS = 12;
	public static final int DIALOG_NEED_DATA = 14;
	public static final int DIALOG_NETWORK_3G = 100;

	private Button backButton, nextButton, cancelButton;
	/**
	 * Input fields of the layout. The four port fields are all looked up with the same view id as
	 * serverPort, so they resolve to the same view.
	 */
	private EditText display_name,phone_number,sip_number,sip_pwd,
	sip_proxy,outbouond_proxy,second_proxy,second_outound,
	sipProxyServerPort,secondProxyServerPort,outboundServerPort,editSecondOutboundPort,//add for server address and port
	editProfileName,//add for profile name
	machineID,serverAddress,serverPort;
	/**
	 * Profile being edited. setProfileInfo fills it from the database, and updateRegisterInfo
	 * replaces it with a new object built from the fields on each Done press.
	 */
	private RegisterInfo info;
	boolean loggedIn, gotExtension;

	/**
	 * Database id of the profile from the launch extras; -1 means no stored row is loaded into the
	 * fields.
	 */
	private int profileId = -1;	
	private String phoneNumber;
	private String sipNumber;
	private String sipPwd;
	private String sipProxy;
	private String outboundProxy;
	private String secondProxy;
	private String secondOuntbound;
	private String sipProxyPort;
	private String outboundPort;
	private String secondServerPort;
	private String secondOutPort;
	private String displayName,sMachineID,sServerAddress,sServerPort;
	/**
	 * Static, so its value is shared by every instance in the process. dealIntent sets it to 5,
	 * and nothing shown sets it back.
	 */
	private static int fromWhere =0;
	private Context mContext;
	private CallLogDataSource mDbManager;
	private String mProfileName="";
	/**
	 * Reset to false at the start of updateRegisterInfo and raised by isConfigurationChange when a
	 * combined server value differs from the one in Settings.
	 */
	private boolean configurationChanged = false ;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The launching intent must carry an extras bundle, because getExtras() is dereferenced
		// directly; a missing "id" falls back to -1.
		profileId = this.getIntent().getExtras().getInt("id", -1);		
		mProfileName = this.getIntent().getExtras().getString("name");
		this.mContext = this;

		// The data source must be open before setProfileInfo queries it at the end of onCreate;
		// onDestroy closes it again.
		mDbManager = CallLogDataSource.getInstance(mContext);
		mDbManager.open();
		dealIntent();
		setContentView(R.layout.act_setting_t_register);

		TextView t = (TextView) findViewById(R.id.setting_basic_txt);
		t.setText(R.string.setting_register);

		backButton = ((Button) this.findViewById(R.id.setting_back));
		backButton.setVisibility(View.GONE);
		nextButton = ((Button) this.findViewById(R.id.setting_next));
		nextButton.setText(R.string.setting_done);
		cancelButton = ((Button) this.findViewById(R.id.setting_cancel));

		System.out.println("SettingRegister profileId= "+profileId);

		editProfileName = (EditText)findViewById(R.id.setting_profile_name);

		// limit the profile name to 32 UTF-8 bytes
		editProfileName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Snapshot of the whole text after the edit, which afterTextChanged measures.
				temp = editProfileName.getText().toString();
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	    			
			}
			public void afterTextChanged(Editable s) {			
				selectionStart = editProfileName.getSelectionStart();
				selectionEnd = editProfileName.getSelectionEnd();
				int strsize = 32;
				try {
					// The limit counts UTF-8 bytes, not characters. For example, 31 ASCII bytes
					// plus a typed two-byte character gives 33 bytes, so that character is
					// removed. If encoding failed, strsize would stay at 32, which does not
					// trigger the trim.
					strsize = temp.toString().getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if (strsize > 32) {
					try {
						// Removes the single character just before the cursor, assumed to be the
						// one just typed. setText re-enters this watcher, which measures the
						// shorter text again.
						s.delete(selectionStart-1, selectionEnd); 
						int tempSelection = selectionEnd;	
						editProfileName.setText(s);
						editProfileName.setSelection(tempSelection);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		phone_number = (EditText)findViewById(R.id.setting_phone_number);
		display_name = (EditText)findViewById(R.id.setting_phone_name);
		// filter the display name and limit it to 32 UTF-8 bytes
		display_name.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change is passed through Utils.StringFilter. When the result differs, the
				// field is rewritten and the cursor moves to the end, and the filtered text is
				// what gets measured.
				String editable = display_name.getText().toString();  
				String str = Utils.StringFilter(editable.toString());  
				if(!editable.equals(str)){  
					display_name.setText(str);  
					display_name.setSelection(str.length());  
				} 
				temp = str;
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void afterTextChanged(Editable s) {			
				selectionStart = display_name.getSelectionStart();
				selectionEnd = display_name.getSelectionEnd();
				int strsize = 32;
				try {
					strsize = temp.toString().getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if (strsize > 32) {
					s.delete(selectionStart-1, selectionEnd);    
					int tempSelection = selectionEnd;	
					display_name.setText(s);
					// The selection is clamped to the new length, because deleting a character can
					// leave the old end position past the end of the text.
					display_name.setSelection(Math.min(tempSelection, display_name.length()));
				}
			}
		});
		sip_number = (EditText)findViewById(R.id.setting_sip_number_input);
		sip_pwd = (EditText)findViewById(R.id.setting_sip_pwd_input);
		sip_proxy = (EditText)findViewById(R.id.setting_sip_proxy_input);
		outbouond_proxy = (EditText)findViewById(R.id.setting_sip_outbound_proxy_input);
		second_proxy = (EditText)findViewById(R.id.setting_sip_second_proxy_input);
		second_outound = (EditText)findViewById(R.id.setting_sip_second_outbound_proxy_input);
		//add for server address and port start 
		sipProxyServerPort = (EditText)findViewById(R.id.setting_server_port_input);
		secondProxyServerPort = (EditText)findViewById(R.id.setting_server_port_input);
		outboundServerPort = (EditText)findViewById(R.id.setting_server_port_input);
		editSecondOutboundPort = (EditText)findViewById(R.id.setting_server_port_input);//add for server address and port end

		// Registration is saved only when updateRegisterInfo returns true; on false the validation
		// dialog is already showing.
		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (updateRegisterInfo()){
					startRegister();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish() does not stop this method, so dealCancelIntent still commits its marker
				// afterwards.
				finish();
				dealCancelIntent();
			}
		});
		// Must run before setProfileInfo, which writes into machineID, serverAddress and
		// serverPort; those views are only looked up here.
		initM51ServerInfo();
		if (profileId != -1) {
			setProfileInfo(profileId);
		}
	}

	/**
	 * Looks up the machine-ID, server-address and server-port fields and records their initial
	 * layout text.
	 */
	private void initM51ServerInfo() {
		machineID = (EditText)findViewById(R.id.setting_machine_id_input);
		sMachineID = machineID.getText().toString();

		serverAddress = (EditText)findViewById(R.id.setting_server_address_input);
		sServerAddress = serverAddress.getText().toString();

		serverPort = (EditText)findViewById(R.id.setting_server_port_input);
		sServerPort = serverPort.getText().toString();
	}

	private void setProfileInfo(int id){

		// Expects the query to return the row for this id; moveToNext positions the cursor on the
		// first row before the column reads.
		Cursor cursor = mDbManager.getProfileItemCursor(id,CallLogDB.COLUMNS_PROFILE);
		System.out.println("cursor ="+cursor.getCount()) ;
		cursor.moveToNext();
		mProfileName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		int UsingType = cursor.getInt(cursor.getColumnIndexOrThrow("profileusing"));
		String DisplayName = cursor.getString(cursor.getColumnIndexOrThrow("displayname"));
		String MobileName = cursor.getString(cursor.getColumnIndexOrThrow("phonenumber"));
		String SipNumber = cursor.getString(cursor.getColumnIndexOrThrow("sipaccount"));
		String SipPassword = cursor.getString(cursor.getColumnIndexOrThrow("sippassword"));
		String ProxyServer = cursor.getString(cursor.getColumnIndexOrThrow("sipproxyserver"));
		String BoundProxyServer = cursor.getString(cursor.getColumnIndexOrThrow("sipoutboundproxyserver"));
		String SecProxyServer = cursor.getString(cursor.getColumnIndexOrThrow("secondarysipproxyserver"));
		String SecBoundProxyServer = cursor.getString(cursor.getColumnIndexOrThrow("secondarysipboundproxyserver"));
		// The stored port columns are spelled "prot", and these exact names must match the table
		// schema or getColumnIndexOrThrow throws.
		int ProxyServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("sipproxyserverprot"));
		int BoundProxyServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("sipoutboundproxyserverprot"));
		int SecProxyServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("secondarysipproxyserverprot"));
		int SecBoundProxyServerPort = cursor.getInt(cursor.getColumnIndexOrThrow("secondarysipboundproxyserverprot"));		  
		// All values are copied out before the cursor is closed, so the code below uses only local
		// variables.
		cursor.close();
		info = new RegisterInfo(mProfileName,UsingType,DisplayName,MobileName,SipNumber,SipPassword,
				ProxyServer,ProxyServerPort,BoundProxyServer,BoundProxyServerPort,
				SecProxyServer,SecProxyServerPort,SecBoundProxyServer, SecBoundProxyServerPort);

		info.setId(id);

		editProfileName.setText(mProfileName);
		phone_number.setText(MobileName);
		display_name .setText(DisplayName);
		sip_number.setText(SipNumber);
		sip_pwd.setText(SipPassword);
		sip_proxy.setText(ProxyServer);
		outbouond_proxy.setText(BoundProxyServer);
		second_proxy.setText(SecProxyServer);
		second_outound.setText(SecBoundProxyServer);

		//add for server address and port start
		sipProxyServerPort.setText(String.valueOf(info.getmProxyServerPort()));
		secondProxyServerPort.setText(String.valueOf(info.getmSecProxyServerPort()));
		outboundServerPort.setText(String.valueOf(info.getmBoundProxyServerPort()));
		editSecondOutboundPort.setText(String.valueOf(info.getmSecBoundProxyServerPort()));
		//add for server address and port end

		//add for sip_proxy
		serverPort.setText(String.valueOf(info.getmProxyServerPort()));
		// The stored primary proxy string is split into machine ID and server with the Utils
		// helpers. updateRegisterInfo joins them back with combineServerInfo, so both directions
		// must agree on the format.
		String address = ProxyServer;
		machineID.setText(Utils.getMachineID(address));
		serverAddress.setText(Utils.getMachineServer(address));
	}

	/**
	 * Relies on updateRegisterInfo having just run: it sets info and passes it to Settings before
	 * this saves and writes the profile row for profileId.
	 */
	protected void startRegister() {
		Settings.getInstance().saveAndApply(this);
		mDbManager.UpdateProfile(info,profileId,0);
		// editor comes from ManualBase; the marker takes effect only after commit().
		editor.putString("HAS_SETTING", "SettingRegisterAndFunction");
		Log.i("rk", "ManualBase->"+this.getLocalClassName());
		editor.commit();
		this.finish(); 
	}

	/**
	 * Reads every field and returns false, with a dialog shown, when the registration data is only
	 * partly filled. Otherwise it builds a fresh RegisterInfo, gives it to Settings and returns
	 * true.
	 */
	protected boolean updateRegisterInfo() {
		System.out.println("updateRegisterInfo()");
		//配置改变
		configurationChanged = false;
		boolean result = false;
		String phone = phone_number.getText().toString();
		phoneNumber = Utils.strip(phone);
		String displayName = display_name.getText().toString();
		sipNumber = sip_number.getText().toString();
		sipPwd = sip_pwd.getText().toString();

		sMachineID = machineID.getText().toString();
		sServerAddress = serverAddress.getText().toString();
		sServerPort = serverPort.getText().toString();

		sipProxy = sip_proxy.getText().toString();
		// All four proxy values are built from the same machine ID and server-address pair. Each
		// is then compared with the value currently in Settings to update configurationChanged.
		sipProxy = Utils.combineServerInfo(sMachineID,sServerAddress);
		String str = Settings.getInstance().getSipProxy();
		isConfigurationChange(sipProxy, str);

		outboundProxy = outbouond_proxy.getText().toString();
		outboundProxy = Utils.combineServerInfo(sMachineID,sServerAddress);
		str = Settings.getInstance().getSipOutboundProxy();
		isConfigurationChange(outboundProxy, str);

		secondProxy = second_proxy.getText().toString();
		secondProxy = Utils.combineServerInfo(sMachineID,sServerAddress);
		str = Settings.getInstance().getSecondProxy();
		isConfigurationChange(secondProxy, str);

		secondOuntbound = second_outound.getText().toString();
		secondOuntbound = Utils.combineServerInfo(sMachineID,sServerAddress);
		str = Settings.getInstance().getSecondOutboundProxy();
		isConfigurationChange(secondOuntbound, str);
		//add for server address and port start
		sipProxyPort = sipProxyServerPort.getText().toString();
		outboundPort = outboundServerPort.getText().toString();
		secondServerPort = secondProxyServerPort.getText().toString();
		secondOutPort = editSecondOutboundPort.getText().toString();
		//add for server address and port end

		// once any of sip number, pwd, machine id or server address is given, all of them are needed
		if(sipNumber.length()!=0 || sipPwd.length()!=0 || sMachineID.length()!=0 || sServerAddress.length()!=0 ){
			Log.i("rk", "if single cast,sip number, pwd, first proxy,  all needed");
			if(sipNumber.length()==0 || sipPwd.length()==0 || sMachineID.length()==0 || sServerAddress.length()==0){
				showDialog(DIALOG_NEED_DATA);
				System.out.println("updateRegisterInfo()show dialog");
				if(TextUtils.isEmpty(sipNumber)){sip_number.setText(Settings.getInstance().getSipNumber());}
				if(TextUtils.isEmpty(sipPwd)){sip_pwd.setText(Settings.getInstance().getSipPwd());}
				if(TextUtils.isEmpty(sipProxy)){sip_proxy.setText(Settings.getInstance().getSipProxy());}
				String address = Settings.getInstance().getSipProxy();
				// Empty machine-ID and server fields are refilled by splitting the saved primary
				// proxy, the same way setProfileInfo does.
				if(TextUtils.isEmpty(sMachineID)){machineID.setText(Utils.getMachineID(address));}
				if(TextUtils.isEmpty(sServerAddress)){serverAddress.setText(Utils.getMachineServer(address));}
				return result;}
		}
		Log.i("rk_tst", "=============");
		System.out.println("updateRegisterInfo()if(info == null && profileId == -1)");
		info = new RegisterInfo();

		String profileName =editProfileName.getText().toString();
		// An empty profile-name field falls back to the name from the launch extras or the loaded
		// row.
		if(!TextUtils.isEmpty(profileName)){
			info.setmProfileName(profileName);
		}else{
			info.setmProfileName(mProfileName);
		}
		info.setmDisplayName(displayName);
		info.setmMobileName(phoneNumber);
		info.setmSipNumber(sipNumber);
		info.setmSipPassword(sipPwd);
		info.setmProxyServer(sipProxy);
		info.setmBoundProxyServer(outboundProxy);
		info.setmSecProxyServer(secondProxy);
		info.setmSecBoundProxyServer(secondOuntbound);
		//add for server address and port start
		if(TextUtils.isEmpty(sipProxyPort)){
			info.setmProxyServerPort(0);
		}else{
			info.setmProxyServerPort(Integer.valueOf(sipProxyPort));
		}

		if(TextUtils.isEmpty(outboundPort)){
			info.setmBoundProxyServerPort(0);
		}else{
			info.setmBoundProxyServerPort(Integer.valueOf(outboundPort));
		}

		if(TextUtils.isEmpty(secondServerPort)){
			info.setmSecProxyServerPort(0);
		}else{
			info.setmSecProxyServerPort(Integer.valueOf(secondServerPort));
		}

		if(TextUtils.isEmpty(secondOutPort)){
			info.setmSecBoundProxyServerPort(0);
		}else{
			info.setmSecBoundProxyServerPort(Integer.valueOf(secondOutPort));
		}

		// Keeps the launch id, so -1 stays -1 when no stored profile was loaded.
		info.setId(profileId);
		Settings.getInstance().setInfo(info);
		System.out.println("updateRegisterInfo() info ="+info.toString());

		return true;
	}
	//judge config property changed
	private void isConfigurationChange(String sipProxy, String str) {
		if(sipProxy != null && str != null){
			if(!sipProxy.equals(str)){				
				configurationChanged = true;
			}
		}

		if((sipProxy == null && str != null) || (sipProxy != null && str == null)){
			configurationChanged = true;
		}
	}

	/**
	 * Only when opened from SettingRegisterAndFunction (fromWhere 5) does cancelling record the
	 * same HAS_SETTING marker that a successful save writes.
	 */
	protected void dealCancelIntent() {
		switch (fromWhere) {
		case 5:
			editor.putString("HAS_SETTING", "SettingRegisterAndFunction");
			Log.i("rk", "ManualBase->"+this.getLocalClassName());
			editor.commit();
			break;
		}			
	}
	/**
	 * Maps the "From_Where" extra to fromWhere; any other value, or no extra, leaves the static
	 * value unchanged.
	 */
	private void dealIntent()
	{
		String from = null;
		Intent in = this.getIntent();
		if (in != null)
			from = in.getStringExtra("From_Where");

		if (from != null) {
			if (from.equals("SettingRegisterAndFunction")) {
				fromWhere = 5;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Back behaves like Cancel: it closes the screen and, for fromWhere 5, commits the HAS_SETTING
	 * marker.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		switch (fromWhere) {
		case 5:
			editor.putString("HAS_SETTING", "SettingRegisterAndFunction");
			Log.i("rk", "ManualBase->"+this.getLocalClassName());
			editor.commit();
			break;
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_NEED_DATA:
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(R.string.setting_required_info)
			.setMessage(R.string.setting_required_info_phone)
			.setCancelable(true)
			.setPositiveButton(R.string.setting_confirm,
					new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) {
					// Dismissed rather than removed, so the same dialog instance is shown again on
					// the next failed validation.
					dismissDialog(DIALOG_NEED_DATA);
				}
			});
			dialog = build.create();
			break;
		case DIALOG_NETWORK_3G: 
			AlertDialog.Builder net3g = new AlertDialog.Builder(this);
			net3g.setTitle(null)
			.setIcon(android.R.drawable.stat_sys_warning)
			.setMessage(R.string.setting_network_3g)

			.setCancelable(true);
			dialog = net3g.create();
			break;
		default:
			throw new IllegalArgumentException("Invalid dialog ID=" + id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Closes the data source opened in onCreate; failures on close are ignored, so destruction
		// always completes.
		super.onDestroy();
		try {
			if(mDbManager!=null){
				mDbManager.close();
			}
		} catch (Exception e) {
			//do nothing
		}

	}
}
