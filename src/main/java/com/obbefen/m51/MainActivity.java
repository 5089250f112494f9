/*
 * The tabbed home screen of the app, which also decides at launch whether the phone can run.
 * onCreate reads the stored login flag and reads the Wi-Fi MAC once. With network or a previous
 * login, plus a known MAC, it starts the background services and may open a registration wizard;
 * otherwise a blocking dialog stops the services and finishes. HomeToIntent and onRestart send the
 * user back to the in-call screen, or to a setting screen recorded under "HAS_SETTING" in the
 * PREFS preferences. initializeUI builds three tabs, setTab chooses one, and the SIP callbacks
 * copy login state and the extension into Settings.
 */
package com.obbefen.m51;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.config.ObbefenLog;
import com.obbefen.contact.ContactList;
import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.InterarrivalService;
import com.obbefen.ip3052.framework.service.NetWorkStatusListenerService;
import com.obbefen.ip3052.framework.service.NetworkListenerService;
import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.DebugActivity;
import com.obbefen.log.MaintainSettings;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.ipcamera.Monitor_webcamActivity;
import com.obbefen.m51.setting.ManualSetPairing;
import com.obbefen.m51.setting.SettingFunction;
import com.obbefen.m51.setting.SettingMainActivity;
import com.obbefen.m51.setting.SettingRegister;
import com.obbefen.m51.setting.ig7200.IGAccountRemovalSettings;
import com.obbefen.m51.setting.ig7200.IGWifiSecuritySettings;
import com.obbefen.m51.setting.ig7200.IpSettings;
import com.obbefen.m51.setting.ig7200.ListIGSettings;
import com.obbefen.m51.setting.profiles.RegisterInfo;
import com.obbefen.m51.setting.profiles.SettingRegisterAndFunction;
import com.obbefen.m51.setting.profiles.SettingRegisterProfile;
import com.obbefen.m51.setting.profiles.SettingsProfilesActivity;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentHelper;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.support.SipStateListener;
import com.obbefen.m51.wizard.ManualHaveFoundHost;
import com.obbefen.m51.wizard.ManualRegForMobile;
import com.obbefen.m51.wizard.ManualRegForWifi;
import com.obbefen.m51.wizard.ManualRegManual;
import com.obbefen.m51.wizard.ManualSetInfo;
import com.obbefen.v2ware.MediaEngineCoreManager;

public class MainActivity extends BaseActivity implements
		TabHost.OnTabChangeListener, SipStateListener.SipStateChangeListener {
	/**
	 * Assigned only in initializeUI; onResume, setTab and onTabChanged all read it.
	 */
	TabHost tabHost;
	/**
	 * Last extension shown in a toast; null until the first extensionRetrieved, so the first call
	 * always toasts.
	 */
	private String ext;
	/**
	 * Single tab activity told about tab switches; a later setTabChangeListener call replaces the
	 * earlier one.
	 */
	private BaseTabActivity currentTab;
	/**
	 * Registered in onResume and unregistered in onPause, each only when non-null.
	 */
	SipStateListener sipListener;
	/**
	 * Preferences file holding the CHECKED login flag and the HAS_SETTING screen name.
	 */
	public static final String PREFS = "PREFS";
	public static final String CHECKED = "CHECKED";
	/**
	 * Extra whose value is a tab activity's simple class name, read by setTab.
	 */
	public static final String EXTRA_LAUNCH_TAB = "com.astrotek.com.sap.EXTRA_LAUNCH_TAB";
	public static String app_type = "IP3054";
	public static String ring_type_icm = "";
	public static String ring_type_trunk = "";
	/**
	 * Set true by onNewIntent for the incall action; while true, onRestart does not reopen the
	 * stacked call screen.
	 */
	boolean isNewCall = false;

	@Override
	protected int getContentViewId() {
		return 0;
	}

	@Override
	protected boolean delayOnContinueCreate() {
		return false;
	}

	@Override
	protected void onLaunchNewActivity(Intent intent) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added to the shared activity list here and removed again in onDestroy.
		com.obbefen.ip3052.util.Utils.activityList.add(this);
		ObbefenLog.Log_e(getClass().toString(), "MainActivity onCreate()");
		ContactList.setSipDefaultName(getString(R.string.sip_contact_name));
		// Settings is initialised before any of the Settings.getInstance() reads further down.
		Settings.getInstance().init(this);
		MediaEngineCoreManager.getInstance();
		SharedPreferences sp = getSharedPreferences(PREFS,
				Activity.MODE_PRIVATE);
		// Defaults to false when the key was never written, so a first launch counts as not logged
		// in.
		boolean hadLogin = sp.getBoolean(CHECKED, false);
		System.out.println("hadLogin =" + hadLogin);
		// The MAC is read only while ObbefenApp.wifiMac is empty and is then kept there for later
		// launches. If getMacAddress returns null, the field stays empty and the check below takes
		// the exit path.
		if (TextUtils.isEmpty(ObbefenApp.wifiMac)) {
			Log.i("rk_tst", "MainActivity, Mac is null");
			WifiManager wifi = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			DhcpInfo dhcpInfo = wifi.getDhcpInfo();
			// Netmask and gateway are only logged; nothing below uses them.
			int mask = dhcpInfo.netmask;
			int gate = dhcpInfo.gateway;
			Log.i("rk_tst", "dhcp info;" + mask + ":" + gate);
			String netmask = Formatter.formatIpAddress(mask);
			String gateway = Formatter.formatIpAddress(gate);
			Log.i("rk_tst", "dhcp info;" + netmask + ":" + gateway);
			String mac = info.getMacAddress();
			if (mac != null) {
				mac = ObbefenApp.remove(mac);
				// The stored MAC is kept upper-case.
				mac = mac.toUpperCase();
				ObbefenApp.wifiMac = mac;
				Log.i("rk_tst", "wifi mac:" + mac);
			}
		}
		boolean onlyUseWifFunc = false;
		// Wifi-only mode applies only when the setting is on and checkNetworkType returns 1, the
		// same value that sends a first launch to ManualRegForMobile below.
		if (Settings.getInstance().isOnlyUseWifi()
				&& (Utils.checkNetworkType() == 1)) {
			onlyUseWifFunc = true;
			Log.i("rkt", "MainActivity. onlyUseWifFunc = true");
		}
		// Either a passing network check or an earlier login is enough, but a MAC is always
		// required; for example, no network with hadLogin true and a known MAC still takes this
		// branch.
		if ((Utils.checkNetworkInfo() || hadLogin)
				&& !TextUtils.isEmpty(ObbefenApp.wifiMac)) {
			com.obbefen.ip3052.util.Utils.shouldCheckMacIP = false;
			startService(new Intent(this, NetworkListenerService.class));
			// In wifi-only mode DomainService receives EXTRA_TYPE "OnlyUseWifi", as from MaintainSettings.
			if (onlyUseWifFunc) {
				Intent mIntent = new Intent(this, DomainService.class);
				mIntent.putExtra("EXTRA_TYPE", "OnlyUseWifi");
				startService(mIntent);
			} else {// 正常启动
				startService(new Intent(this, DomainService.class));
			}
			startService(new Intent(this, PhoneStateListenerService.class));
			startService(new Intent(this, InterarrivalService.class));
			// Not logged in before: IncomingCallService starts in both sub-branches, but the
			// active account and the wizard are set up only when pairing was not clicked by the
			// user.
			if (hadLogin == false) {
				if (ProtoPhonebookState.getInstatnce().isUserClickParing()) {
					startService(new Intent(this, IncomingCallService.class));
				} else {
					startService(new Intent(this, IncomingCallService.class));
					CallLogDataSource cDb = CallLogDataSource.getInstance(this);
					// The profile count is only printed.
					int cout = cDb.getProfileCount();
					Settings settings = Settings.getInstance();
					int id = Settings.getActiveAccoutId(this);
					// A fresh RegisterInfo carrying only the active account id replaces the one
					// held by Settings.
					RegisterInfo info = new RegisterInfo();
					info.setId(id);
					settings.setInfo(info);
					System.out.println("restart or first enter app has ActiveAccout id =" + id);
					System.out.println("restart or first enter app accout cout =" + cout);
					// A result of 1 opens ManualRegForMobile and 2 opens ManualRegForWifi, each
					// given the account id under "id"; any other value only logs, and no wizard
					// appears.
					int type = Utils.checkNetworkType();
					if (type == 1) {
						Intent mIntent = new Intent(this,
								ManualRegForMobile.class);
						mIntent.putExtra("id", id);
						startActivity(mIntent);
					} else if (type == 2) {
						Intent mIntent = new Intent(this, ManualRegForWifi.class);
						mIntent.putExtra("id", id);
						startActivity(mIntent);
					}else{
						Log.i("rk_tst","MainActivity, onCreate, type == 0");
					}
				}
			} else {
				if (!Utils.checkNetworkStatus() || !Utils.checkNetworkInfo()
						|| onlyUseWifFunc) {//网络不可用或onlyUseWifFunc为true
					startService(new Intent(this, IncomingCallService.class));
				} else {
					Log.i("rk", "network alive!");
					// With the network up and wifi-only off, the incoming-call service runs only
					// for an account Settings reports as logged in.
					if (Settings.getInstance().isLoggedIn()) {
						/* 已登录 */
						startService(new Intent(this, IncomingCallService.class));
					}
				}
				// The stop and the no_wifi_network message (type 0) run 2000 ms later, on the
				// thread that created the Handler, here the main thread.
				if (onlyUseWifFunc) {
					Log.i("rkt", "MainActivity, only use wifi. stop function. start");
					Runnable r = new Runnable() {
						@Override
						public void run() {
							MaintainSettings.stopFunctionOnlyWifi();
							Log.i("rkt", "MainActivity, only use wifi. stop function. end");
							ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
							codeSubject.setMessage(MainActivity.this.getString(R.string.no_wifi_network));
							codeSubject.setMessageType(0);
							codeSubject.notifyObservers();
						}
					};
					Handler handler = new Handler();// 延迟启动
					handler.postDelayed(r, 2000);
				}
			}
			// A launch with the incall action skips HomeToIntent, so it is not redirected to a
			// stacked or saved screen.
			Intent mIntent = getIntent();
			ObbefenLog.Log(getClass().toString(), "BEING:onCreate()");
			ObbefenLog.Log(getClass().toString(),"intent.getAction()" + mIntent.getAction());
			if (!"com.obbefen.m51.action.incall".equals(mIntent.getAction())) {
				HomeToIntent();
			}
			ObbefenLog.Log(getClass().toString(), "END:onCreate()");
		} else {// 无网络或无MAC地址
			// No usable network and no login, or no MAC: HAS_SETTING is cleared so a later
			// onRestart or HomeToIntent reopens nothing, then a dialog that cannot be cancelled is
			// shown.
			Log.i("rk_tst", "no network. so exit.");
			SharedPreferences mSP = getSharedPreferences(PREFS,
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSP.edit();
			editor.putString("HAS_SETTING", "");
			// commit writes synchronously, so the cleared value is stored before the dialog
			// appears.
			editor.commit();
			Dialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.Dialog))
					.setTitle(null)
					.setIcon(android.R.drawable.stat_sys_warning)
					.setCancelable(false).setTitle(R.string.network_failed_title)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog's only button stops IGCP, then all six background
							// services, then closes this screen.
							TcCallManager.GetInstance().IGCPStop(1);
							stopService(new Intent(MainActivity.this, DomainService.class));
							stopService(new Intent(MainActivity.this, NetworkListenerService.class));
							stopService(new Intent(MainActivity.this, PhoneStateListenerService.class));
							stopService(new Intent(MainActivity.this, InterarrivalService.class));
							stopService(new Intent(MainActivity.this, NetWorkStatusListenerService.class));
							stopService(new Intent(MainActivity.this, IncomingCallService.class));
							finish();
						}
					}).create();
			dialog.show();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setTab runs first, so the tab follows EXTRA_LAUNCH_TAB from this intent; setIntent is
		// not called, so getIntent() still returns the launch intent.
		Log.d("km", "MainActivity onNewIntent()");
		setTab(intent);
		Intent mIntent = intent;
		ObbefenLog.Log(getClass().toString(), "BEING:onNewIntent()");

		ObbefenLog.Log(getClass().toString(),"intent.getAction()" + mIntent.getAction());
		if (!"com.obbefen.m51.action.incall".equals(mIntent.getAction())) {
			HomeToIntent();
		}else{
			isNewCall = true;
		}
		ObbefenLog.Log(getClass().toString(), "END:onNewIntent()");
	}

	/**
	 * With a call in progress (mCurrentCallState non-zero), reopens the class named by
	 * HomeToIntentHelper's popped entry, unless it is empty or a transfer dialog is open. A
	 * missing class is only printed. With no call and lineStatus 1, reopens the setting screen
	 * saved in HAS_SETTING.
	 */
	private void HomeToIntent() {
		Intent mIntent = new Intent();
		if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
			String popIntent = HomeToIntentHelper.getInstnace().getPopIntent();
			ObbefenLog.Log_e(getClass().toString(), "StackIntent =" + popIntent);
			Class classname = null;
			try {
				if (!TextUtils.isEmpty(popIntent) && InCallActivity.startTransferDialogExist == false) {
					classname = Class.forName(popIntent);
					mIntent.setClass(MainActivity.this,classname);
					startActivity(mIntent);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		} else if (TcServiceCallback.lineStatus == 1) {
			SharedPreferences mSP = getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
			String isHome = mSP.getString("HAS_SETTING", "");
			Log.i("rk", "new intent is Home:" + isHome);

			// The checks run in order, and each match overwrites the class, so the last name found
			// in the value wins. A value matching none leaves the intent without a component, and
			// the exception from startActivity is swallowed below.
			if (!isHome.equals("")) {// 需要保持状态
				if (isHome.contains("IpSettings")) {
					mIntent.setClass(MainActivity.this, IpSettings.class);
				}
				if (isHome.contains("IGAccountRemovalSettings")) {
					mIntent.setClass(MainActivity.this,IGAccountRemovalSettings.class);
				}
				if (isHome.contains("IGWifiSecuritySettings")) {
					mIntent.setClass(MainActivity.this,IGWifiSecuritySettings.class);
				}
				if (isHome.contains("ListIGSettings")) {
					mIntent.setClass(MainActivity.this, ListIGSettings.class);
				}
				if (isHome.contains("SettingMainActivity")) {
					mIntent.setClass(MainActivity.this,SettingMainActivity.class);
				}
				if (isHome.contains("Monitor_webcamActivity")) {
					mIntent.setClass(MainActivity.this,Monitor_webcamActivity.class);
				}
				try {
					startActivity(mIntent);
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Like HomeToIntent, but the call screen is skipped after an incall onNewIntent. The
	 * saved-screen branch does not need lineStatus 1 and also covers the wizard, profile, debug
	 * and maintenance screens.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("km", "MainActivity onRestart()");
		Intent mIntent = new Intent();
		SharedPreferences mSP = getSharedPreferences(PREFS,Activity.MODE_PRIVATE);
		String isHome = mSP.getString("HAS_SETTING", "");
		Log.i("rk_tst", "is Home:" + isHome);

		if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
			if(isNewCall == false){
				String popIntent = HomeToIntentHelper.getInstnace().getPopIntent();
				ObbefenLog.Log_e(getClass().toString(), "StackIntent =" + popIntent);
				Class classname = null;
				try {
					if (!TextUtils.isEmpty(popIntent) && InCallActivity.startTransferDialogExist == false) {
						classname = Class.forName(popIntent);
						mIntent.setClass(MainActivity.this,classname);
						startActivity(mIntent);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}

		} else if (!isHome.equals("")) {
			// Substring matching with last-match-wins matters here: "SettingRegisterProfile" also
			// contains "SettingRegister", but its later check decides the class; the same holds
			// for "SettingRegisterAndFunction".
			if (isHome.contains("ManualRegForWifi")) {
				mIntent.setClass(MainActivity.this, ManualRegForWifi.class);
			}
			if (isHome.contains("ManualRegManual")) {
				mIntent.setClass(MainActivity.this, ManualRegManual.class);
			}
			if (isHome.contains("ManualHaveFoundHost")) {
				mIntent.setClass(MainActivity.this, ManualHaveFoundHost.class);
			}
			if (isHome.contains("ManualRegForMobile")) {
				mIntent.setClass(MainActivity.this, ManualRegForMobile.class);
			}
			if (isHome.contains("ManualSetInfo")) {
				mIntent.setClass(MainActivity.this, ManualSetInfo.class);
			}
			if (isHome.contains("SetPairing")) {
				mIntent.setClass(MainActivity.this, ManualSetPairing.class);
			}
			if (isHome.contains("SettingRegister")) {
				mIntent.setClass(MainActivity.this, SettingRegister.class);
			}
			if (isHome.contains("IpSettings")) {
				mIntent.setClass(MainActivity.this, IpSettings.class);
			}
			if (isHome.contains("IGAccountRemovalSettings")) {
				mIntent.setClass(MainActivity.this,
						IGAccountRemovalSettings.class);
			}
			if (isHome.contains("IGWifiSecuritySettings")) {
				mIntent.setClass(MainActivity.this,
						IGWifiSecuritySettings.class);
			}
			if (isHome.contains("ListIGSettings")) {
				mIntent.setClass(MainActivity.this, ListIGSettings.class);
			}
			if (isHome.contains("SettingMainActivity")) {
				mIntent.setClass(MainActivity.this, SettingMainActivity.class);
			}
			if (isHome.contains("Monitor_webcamActivity")) {
				mIntent.setClass(MainActivity.this,
						Monitor_webcamActivity.class);
			}
			if (isHome.contains("SettingRegisterAndFunction")) {
				mIntent.setClass(MainActivity.this,
						SettingRegisterAndFunction.class);
			}
			if (isHome.contains("SettingsProfilesActivity")) {
				mIntent.setClass(MainActivity.this,
						SettingsProfilesActivity.class);
			}
			if (isHome.contains("SettingRegisterProfile")) {
				mIntent.setClass(MainActivity.this,
						SettingRegisterProfile.class);
			}
			if (isHome.contains("DebugActivity")) {
				mIntent.setClass(MainActivity.this, DebugActivity.class);
			}
			if (isHome.contains("MaintainSettings")) {
				mIntent.setClass(MainActivity.this, MaintainSettings.class);
			}
			if (isHome.contains("SettingFunction")) {
				mIntent.setClass(MainActivity.this, SettingFunction.class);
			}
			startActivity(mIntent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_set:
			Intent intent = new Intent().setClass(this,SettingMainActivity.class);
			startActivity(intent);
			break;
		// finish() only schedules the close, so the unregister, IGCP stop and service stops after
		// it still run in this call.
		case R.id.menu_exit:
			/* 退出注销操作 */
			Settings.getInstance().saveAndApply(this);
			this.finish();
			TcCallManager.GetInstance().Unregister(0);
			TcCallManager.GetInstance().IGCPStop(1);
			stopService(new Intent(this, DomainService.class));
			stopService(new Intent(this, NetworkListenerService.class));
			stopService(new Intent(this, PhoneStateListenerService.class));
			stopService(new Intent(this, InterarrivalService.class));
			stopService(new Intent(this, NetWorkStatusListenerService.class));
			stopService(new Intent(this, IncomingCallService.class));
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (sipListener != null) {
			sipListener.unregister();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		com.obbefen.ip3052.util.Utils.activityList.remove(this);
		// Closes the call-log data source shared through CallLogDataSource.getInstance.
		CallLogDataSource.getInstance(MainActivity.this).close();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i("NetWorkStatusListenerService", "onResume()");

		ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
		// No network: the no_network_title message is posted with type 1 and also stored as a
		// history entry before observers are notified.
		if (!PhoneUtils.isNetworkAvailable(this)) {// 没网络
			Log.i("NetWorkStatusListenerService", "isUnNetworkAvailable()");
			ErrorCodeSubject.LongMessage lmsg = new ErrorCodeSubject.LongMessage();
			codeSubject.setMessage(this.getString(R.string.no_network_title));
			codeSubject.setMessageType(1);
			lmsg.meaasge = this.getString(R.string.no_network_title);
			codeSubject.putHistoryMessage(lmsg);
			codeSubject.notifyObservers();
		}
		// The shouldFinish flag is used once: this screen finishes and the flag is reset, so the
		// next launch is not closed too.
		if (Settings.getInstance().shouldFinish()) {
			finish();
			ObbefenLog.Log_e(getClass().toString(), "MainActivity finish()");
			Settings.getInstance().setShouldFinish(false);
		}
		if (sipListener != null) {
			sipListener.register(this);
		}
		// initializeUI adds only tabs 0 to 2, so a current index of 3 is moved to the contacts
		// tab.
		if (tabHost.getCurrentTab() == 3) {
			tabHost.setCurrentTab(1);
		}
	}

	/*
	 * 设置标签页
	 * 
	 * @see com.obbefen.m51.BaseActivity#initializeUI()
	 */
	@Override
	protected void initializeUI() {
		// Tabs are cleared first, so a repeated call does not duplicate them; the order of addTab
		// gives dialer 0, contacts 1 and call log 2, which setTab relies on.
		Resources res = getResources();
		tabHost = getTabHost();
		if (tabHost != null) {
			tabHost.clearAllTabs();
			Intent intent = new Intent().setClass(this, DialerActivity.class);
			TabHost.TabSpec spec = tabHost
					.newTabSpec(getString(R.string.tab_dialer))
					.setIndicator(getString(R.string.tab_dialer),
							res.getDrawable(R.drawable.ic_tab_dialer))
					.setContent(intent);
			tabHost.addTab(spec);
			intent = new Intent().setClass(this, ContactsActivity.class);
			spec = tabHost
					.newTabSpec(getString(R.string.tab_contacts))
					.setIndicator(getString(R.string.tab_contacts),
							res.getDrawable(R.drawable.ic_tab_contacts))
					.setContent(intent);
			tabHost.addTab(spec);
			intent = new Intent().setClass(this, CallLogActivity.class);
			spec = tabHost
					.newTabSpec(getString(R.string.tab_history))
					.setIndicator(getString(R.string.tab_history),
							res.getDrawable(R.drawable.ic_tab_history))
					.setContent(intent);
			tabHost.addTab(spec);
			// Adjust margin
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tabHost.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			tabHost.setLayoutParams(lp);
			// Each indicator loses its margins and gets fixed padding, the tab background and the
			// tab_height dimension as its height.
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				RelativeLayout v = (RelativeLayout) tabHost.getTabWidget().getChildAt(i);
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) v.getLayoutParams();
				params2.setMargins(0, 0, 0, 0);
				v.setLayoutParams(params2);
				v.setPadding(2, 4, 2, 2);
				v.setBackgroundResource(R.color.tab_bg);
				v.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.tab_height);
			}
			// Colours the titles once before the listener is attached; the tab id is ignored, so
			// null is accepted.
			onTabChanged(null);
			tabHost.setOnTabChangedListener(this);
			setTab(getIntent());
		}
	}

	/**
	 * Defaults to contacts (1); a missing extra or an unknown name keeps 1, for example
	 * "CallLogActivity" gives 2 and "Foo" gives 1.
	 */
	private void setTab(Intent intent) {
		String extra = null;
		if(intent.getExtras() == null){
			extra = null;
		}else{
			extra = intent.getExtras().getString(EXTRA_LAUNCH_TAB);
		}
		
		int current = 1;
		if (extra != null) {
			if (extra.equals(DialerActivity.class.getSimpleName())) 
				current = 0;
			else if ( extra.equals(ContactsActivity.class.getSimpleName())) 
				current = 1;
			else if (extra.equals(CallLogActivity.class.getSimpleName())) 
				current = 2;
		}
		tabHost.setCurrentTab(current);
	}

	/*
	 * 切换效果
	 * 
	 * @see
	 * android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String tabId) {
		// The selected tab's title gets tab_txt_selected and every other title gets
		// tab_txt_normal, then the registered tab activity is told.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			if (i == tabHost.getCurrentTab())
				tv.setTextColor(getResources().getColor(R.color.tab_txt_selected));
			else
				tv.setTextColor(getResources().getColor(R.color.tab_txt_normal));
		}
		if (currentTab != null) {
			currentTab.tabChanged();
		}
	}

	public void setTabChangeListener(BaseTabActivity tabActivity) {
		currentTab = tabActivity;
	}

	@Override
	public void loggedIn() {
		Log.e(getClass().getSimpleName(), "loggedIn()");
		// Copies the SIP login state into Settings, where onCreate's isLoggedIn check reads it.
		Settings.getInstance().setLoggedIn(true);
	}

	@Override
	public void loggedOut() {
		Log.e(getClass().getSimpleName(), "loggedOut()");
		Settings.getInstance().setLoggedIn(false);
	}

	@Override
	public void extensionRetrieved(String extension) {
		// The extension argument is not used; Settings' current extension is compared with the
		// cached one, so the toast appears only when it changes. For example null then "201"
		// toasts once, and a second "201" does nothing.
		if (ext == null || !ext.equals(Settings.getInstance().getExtension())) {
			ext = Settings.getInstance().getExtension();
			// Posted with runOnUiThread, so the toast is shown on the UI thread whichever thread
			// calls this.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String msg = getString(R.string.setting_extension_num)
							+ Settings.getInstance().getExtension();
					Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}
}
