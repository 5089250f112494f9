/*
 * Watches connectivity changes and rebuilds the SIP registration around them. onCreate creates a
 * Handler and registers two receivers: this class's own receiver and a ConnectionChangeReceiver.
 * The own receiver ignores the first broadcast, enforces the wifi-only setting, and cancels any
 * pending re-login on each change. A loss of connectivity posts resetRunnable at once, and a
 * restored network posts runnable after 3 s. runnable ends any active call, marks the registration
 * as 0 and, if the network is up, unregisters and calls startLogin. startLogin gathers the IP
 * address, netmask and gateway into an XML fragment and hands it to DomainService. Registration
 * and call state are shared through static and singleton fields of TcServiceCallback.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;

import com.obbefen.ip3052.util.Utils;
import com.obbefen.log.MaintainSettings;
import com.obbefen.m51.support.ConnectionChangeReceiver;
import com.obbefen.m51.support.Settings;

public class NetworkListenerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs on the main thread, so every runnable posted here runs on the main thread
		// as well.
		mHandler = new Handler();
		initWIFI3GNetwork();
		initNetWorkState();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending runnable or resetRunnable so that no re-login runs after the service
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		unregisterReceiver(mReceiver);
		unregisterReceiver(networkReceiver);
		Log.i(TAG, "NetworkListenerService onDestroy()");
	}

	/**log tag*/
	public static final String TAG = "NetworkListenerService";
	/** network receiver*/
	private BroadcastReceiver networkReceiver;
	public boolean shouldRun = true;

	private Handler mHandler;
	
	private BroadcastReceiver mReceiver;
	private IntentFilter mIntentFilter;

	/**refresh SIP Network connection*/
	private Runnable runnable = new Runnable() {
		public void run() {
			
			Log.i("rkt", "android.net.conn.CONNECTIVITY_CHANGE: re-configure");
			// When the registration state is 1, the current call is ended according to its state:
			// 1 is cancelled, 3 is rejected and any other non-zero state ends all calls. The state
			// is then set to 0, which lets the next block re-login in this same pass.
			if (TcServiceCallback.mRegState == 1) {
				
				try {
					if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
						
						if(TcServiceCallback.getInstance().mCurrentCallState == 1){
							TcCallManager.GetInstance().CancelCall();
						}else if(TcServiceCallback.getInstance().mCurrentCallState == 3){
							TcCallManager.GetInstance().rejectCall();
						}else{
							TcCallManager.GetInstance().EndAllCall();
						}
						
					}
					TcServiceCallback.mRegState = 0;
					TcServiceCallback.getInstance().OnSipRegistrationStateChange(0, -2);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			if (TcServiceCallback.mRegState == 0) {
				if (Utils.checkNetworkStatus()) {

					// connected the net.
					if(Build.MANUFACTURER.equals("HTC") && Build.MODEL.startsWith("HTC Incredible S")) {
						Log.i("rk", "process network changed for HTC Incredible S.");
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								TcCallManager.GetInstance().Unregister(0);
								startLogin();
							}
						}, 2000);

					} else {
						TcCallManager.GetInstance().Unregister(0);
						Log.i("rk", "other smart phones.");
						startLogin();
					}
					
					Log.i("rk", "android.net.conn.CONNECTIVITY_CHANGE: CONNECTED");
				} else {
					/** disconnected. do nothing */
					Log.i("rk", "android.net.conn.CONNECTIVITY_CHANGE: DISCONNECTED");
				}

			}
			// From state -1 the login runs without a preceding Unregister.
			if (TcServiceCallback.mRegState == -1) {
				if (Utils.checkNetworkStatus()) {
					// connected the net.
					startLogin();
					Log.i("rk","android.net.conn.CONNECTIVITY_CHANGE: CONNECTED 2");
				}
			}

		}
	};
	/**
	 * Unlike runnable, this notifies the registration change before ending the call, and it never
	 * starts a new login.
	 */
	private Runnable resetRunnable = new Runnable() {
		public void run() {
			Log.i("rkt", "android.net.conn.CONNECTIVITY_CHANGE:reset sip.");
			// reset sip register state.
			if (TcServiceCallback.mRegState == 1) {
				try {
					TcServiceCallback.mRegState = 0;
					TcServiceCallback.getInstance().OnSipRegistrationStateChange(0, -2);
					if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
						if(TcServiceCallback.getInstance().mCurrentCallState == 1){
							TcCallManager.GetInstance().CancelCall();
						}else if(TcServiceCallback.getInstance().mCurrentCallState == 3){
							TcCallManager.GetInstance().rejectCall();
						}else{
							TcCallManager.GetInstance().EndAllCall();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * getNetworkInfo must run first: it fills ObbefenApp.netmask and ObbefenApp.gateway, which are
	 * read below.
	 */
	private synchronized void startLogin() {

		/** SIP register info*/
		String config = "";
		// Must run before the concatenation below, which reads the netmask and gateway that it
		// stores. The result looks like
		// "<IPAddress>a</IPAddress><IPSubnetMask>m</IPSubnetMask><IPGateway>g</IPGateway>".
		getNetworkInfo();
		String strIP = getIP();

		config += "<IPAddress>" +strIP + "</IPAddress>";
		config += "<IPSubnetMask>" +ObbefenApp.netmask + "</IPSubnetMask>";
		config += "<IPGateway>" + ObbefenApp.gateway + "</IPGateway>";
		Intent intent = new Intent(NetworkListenerService.this,DomainService.class);
		// EXTRA_TYPE carries this class's TAG, which identifies to DomainService where the config
		// came from.
		intent.putExtra("EXTRA_TYPE", NetworkListenerService.TAG);
		intent.putExtra("EXTRA_CONFIG", config);
		startService(intent);
	}

	private  String getIP() {
		String ip;

		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		android.net.NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if(wifi!=null && wifi.isAvailable()){

			/** WifiManager class gives the entire wifi information*/
			WifiManager myWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();

			int ipAddress = myWifiInfo.getIpAddress();
			// formatIpAddress expects the int in the byte order WifiInfo uses, so the dotted form
			// comes out in the right order.
			ip = Formatter.formatIpAddress(ipAddress);
			Log.i("rk", "NetworkListenerService,WiFi address is: "+ip);

			if(ip.equalsIgnoreCase("0.0.0.0"))
			{
				Log.i("rk", "NetworkListenerService,WiFi address is 0, so ask data network");
				ip = Utils.getLocalIpAddress();
				Log.i("rk", "NetworkListenerService,mobile data 2:"+ip);
			}
		}else if(mobile!=null && mobile.isAvailable()){

			ip = Utils.getLocalIpAddress();
			Log.i("rk", "NetworkListenerService,mobile data:"+ip);
		}else{

			ip = Utils.getLocalIpAddress();
			if(ip==null){
				ip = "";
			}
			Log.i("rk", "NetworkListenerService, not wifi and 3g, other network or no network."+ip);
		}
		return ip;
	}

	public void getNetworkInfo(){
		WifiManager wifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi.getDhcpInfo();

		int mask = dhcpInfo.netmask;
		int gate = dhcpInfo.gateway;
		Log.i("rk", "starglogin,dhcp info;" + mask+":" + gate);
		ObbefenApp.netmask = Formatter.formatIpAddress(mask);
		ObbefenApp.gateway= Formatter.formatIpAddress(gate);
		Log.i("rk", "starglogin,dhcp info;" + ObbefenApp.netmask+":" + ObbefenApp.gateway);
	}

	public void initWIFI3GNetwork()
	{
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("rkt", "receive network change broadcast");
				// CONNECTIVITY_ACTION is sticky, so registering delivers the current state at
				// once, and that first delivery is skipped. The flag is static, so only the first
				// broadcast in the process is skipped, not the first one after each service
				// recreation.
				if(isFirstBroadcast){
					Log.i("rkt", "the first network change broadcast. return.");
					isFirstBroadcast = false;
					return;
				}
				if(Settings.getInstance().isOnlyUseWifi()){
					// With the wifi-only setting on and a non-wifi network, the receiver stops the
					// feature and returns before any reset or re-login is scheduled.
					if(Utils.checkNetworkType() != 2){
						Log.i("rkt", "network changed. but only use wifi and the network is not wifi.");
						// only use wifi but connect use non-wifi
						MaintainSettings.stopFunctionOnlyWifi();
						return; 
					}
				}
				String action = intent.getAction();
				boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if(action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)){
					// Cancelling first debounces bursts of broadcasts, so a single re-login runs 3
					// s after the last one.
					mHandler.removeCallbacks(runnable);
					if (noConnectivity) {
						Log.i("rkt", "network:" + noConnectivity);
						mHandler.post(resetRunnable);
					} else {
						Log.i("rkt", "network:" + noConnectivity);
						mHandler.postDelayed(runnable, 3000);
					}
				}
			}
		};
		registerReceiver(mReceiver, mIntentFilter);
	}

	private static boolean isFirstBroadcast = true;
	public void initNetWorkState()
	{
		// This second receiver is independent of mReceiver and is not subject to the
		// first-broadcast skip or the wifi-only check.
		networkReceiver = new ConnectionChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentFilter);
	}
}
