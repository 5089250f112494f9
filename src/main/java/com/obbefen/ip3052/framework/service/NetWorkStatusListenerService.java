/*
 * Tracks connectivity while the service is alive and mirrors it into the ErrorCodeSubject
 * singleton. On every connectivity broadcast it checks the mobile and wifi networks. If neither is
 * connected, it sets a no-network message with type 1, adds that message to the history and
 * notifies observers. Otherwise it clears the history and the message, sets type 0 and notifies.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.obbefen.m51.R;
import com.obbefen.m51.errorcode.ErrorCodeSubject;

public class NetWorkStatusListenerService extends Service {

	private static final String TAG = "NetWorkStatusListenerService";

	private BroadcastReceiver mNetworkStateReceiver;
	private ConnectivityManager mConnectMgr;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mConnectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		mNetworkStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// getNetworkInfo returns null for a radio the device lacks. A missing radio
				// counts as not connected.
				NetworkInfo mobNetInfo = mConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = mConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
				ErrorCodeSubject.LongMessage lmsg = new ErrorCodeSubject.LongMessage();
				try {
					// Only mobile and wifi are checked, so a device connected through any other
					// transport is reported as having no network.
					if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())){
						Log.i(TAG, "unconnect ");
						codeSubject.setMessage(getString(R.string.no_network_title));
						codeSubject.setMessageType(1);
						
						lmsg.meaasge = getString(R.string.no_network_title);
						codeSubject.putHistoryMessage(lmsg);
						
						codeSubject.notifyObservers();
					}else{
						Log.i(TAG, "connect ");
						// The history is cleared before the empty message is set, so observers
						// notified next see no stale no-network entry.
						codeSubject.removeHistoryMessage();
						codeSubject.setMessage("");
						codeSubject.setMessageType(0);
						
						codeSubject.notifyObservers();
					}
				} catch (Exception e) {
					// Failures inside ErrorCodeSubject are swallowed; observers may then have been
					// partly updated, and the log records which network info was null.
					e.printStackTrace();
					if (mobNetInfo == null) {
						Log.i(TAG, " mobNetInfo is null.");
					}
					if (wifiNetInfo == null) {
						Log.i(TAG, " wifiNetInfo is null");
					}
				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, intentFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered would throw.
		unregisterReceiver(mNetworkStateReceiver);
		Log.i(TAG, "NetWorkStatusListenerService onDestroy()");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
}
