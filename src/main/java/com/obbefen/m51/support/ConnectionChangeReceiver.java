/*
 * Records connectivity changes as static flags on Utils: overall state through setNewworkState,
 * then wifiState for type 1 (Wi-Fi) and thirdGenState for type 0 (mobile).
 */
package com.obbefen.m51.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obbefen.ip3052.util.Utils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// check which network is available
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
            Utils.setNewworkState(1);
        } else {
            Utils.setNewworkState(0);
        }

        NetworkInfo WIFIinfo = conMgr.getNetworkInfo(1);
		if (WIFIinfo != null) {

			NetworkInfo.State wifi = WIFIinfo.getState();

			// Connecting counts as available, so the flag is set before the link is fully up.
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                Utils.wifiState = 1;
            } else {
                Utils.wifiState = 0;
            }
        } else {
            Utils.wifiState = 0;
        }

        NetworkInfo winfo = conMgr.getNetworkInfo(0);
		if (winfo != null) {

			NetworkInfo.State wimax = winfo.getState();

			// States other than these three, such as SUSPENDED, leave thirdGenState at its
			// previous value.
			if (wimax == NetworkInfo.State.CONNECTED || wimax == NetworkInfo.State.CONNECTING) {
                Utils.thirdGenState = 1;
            }

			if (wimax == NetworkInfo.State.DISCONNECTED) {
                Utils.thirdGenState = 0;
            }
		} else {
            Utils.thirdGenState = 0;
        }

	}
}
