/*
 * Handles three custom broadcast actions that keep a SIP client alive. The timer action records
 * whether alarms can be used, holds a partial wake lock and a Wi-Fi lock, and then either re-sends
 * the registration or, when not registered, rebuilds the proxy settings off the main thread and
 * pushes them as an XML config. The keepalive action holds the locks briefly around a keepalive
 * send, and the wakelock action drops them. The locks and system managers are static fields, so
 * they outlive any one receiver object, and a release in one delivery undoes an acquire from an
 * earlier one.
 */
package com.obbefen.m51;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.support.ReduceBattery;
import com.obbefen.m51.support.Settings;

public class ActionBroadCast extends BroadcastReceiver {
	private static final String TAG = "ActionBroadCast";
	/**
	 * Static so the same lock instances survive across receiver instances; created lazily by
	 * accquireWakeLock and null until the first timer or keepalive broadcast.
	 */
	private static WakeLock wl;
	private static PowerManager pm;
	private static WifiManager wifiManager;
	private static WifiLock wifiLock;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "onReceive...");
		final Context ctx = context;
		String action = intent.getAction();

		if (action.equals("com.obbefen.m51.wakelock")) {
			// Releases whatever accquireWakeLock took in an earlier delivery; before any acquire
			// both static fields are null and nothing happens.
			releaseLock(wl, wifiLock);
		}

		if (action.equals("com.obbefen.m51.time")) {
			Log.i(TAG, "onReceive, com.obbefen.m51.time");
			// 加锁 放锁的地方
			//alarm
			if (ReduceBattery.getInstance().getUseAlarmState() == 0) {
				// Reached only while the alarm state is 0: the receipt time is stored and
				// checkCanUseAlarm picks 1 or 2, so later timer broadcasts skip this block.
				ReduceBattery.getInstance().setReceiveAlarm(System.currentTimeMillis());
				boolean ret = ReduceBattery.getInstance().checkCanUseAlarm();
				if (ret) {
					ReduceBattery.getInstance().setUseAlarmState(1);
				} else {
					ReduceBattery.getInstance().setUseAlarmState(2);
				}
				// The decided state is written with a synchronous commit under
				// CAN_USE_BATTERY_STATE in PREFS, so it is stored before the wake lock is taken.
				SharedPreferences sp = ObbefenApp.getAppInstance().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				int tmp = ReduceBattery.getInstance().getUseAlarmState();
				editor.putInt("CAN_USE_BATTERY_STATE", tmp);
				editor.commit();
			}
			// Taken before any network work; in this branch the locks stay held afterwards, since
			// sending the register or the config does not release them here.
			accquireWakeLock(ctx);

			//check registered or not
			if (TcServiceCallback.getInstance().mRegState == 0 || TcCallManager.expireTimeFromCM <= 0) {
				// Either the callback reports no registration or the expiry from the call manager
				// is not positive, so the periodic SIP timer is cancelled before a fresh config is
				// attempted.
				Log.i(TAG, "sip registered failed. cancel sip timer");
				IncomingCallService.cancelSipRegister();
				if (Utils.checkNetworkStatus()) {
					Log.i(TAG, "register failed, resolve dns and config.");
					// Proxy resolution does DNS lookups, so it runs on a new thread rather than
					// the receiver's thread; it stops early when checkOnlyUseWifiAndNetw returns
					// true.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(Utils.checkOnlyUseWifiAndNetw()){
								return;
							}
							pollConfig(0);
						}
					}).start();
				} else {
					// With no network nothing further runs for this broadcast, so the locks are
					// released at once.
					releaseLock(wl, wifiLock);
				}
			} else {
				if (Utils.checkNetworkStatus()) {
					// Still registered: only re-register, and only when the network is up.
					TcCallManager.GetInstance().SendRegister(0); // register
				}
			}
		}

		if (action.equals("com.obbefen.m51.keepalive")) {
			Log.i(TAG, "onReceive, com.obbefen.m51.keepalive");
			// 加锁 放锁的地方
			accquireWakeLock(ctx);
			TcCallManager.GetInstance().SendKeepAlive(0); // keepalive
			// The Handler binds to the looper of the thread running onReceive and releases both
			// locks 100 ms after the keepalive is handed off.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					releaseLock(wl, wifiLock);
				}
			}, 100);
		}

	}

	/**
	 * 加锁
	 * 
	 * @param cx
	 *            上下文
	 */
	protected void accquireWakeLock(Context cx) {
		Log.i(TAG, "accquire wake lock. begin");
		// System services are fetched once and cached in static fields; the Context only matters
		// on the first call.
		if (null == pm) {
			pm = (PowerManager) cx.getSystemService(Context.POWER_SERVICE);
		}
		if (null == wl) {
			wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IP305X");
			// Not reference counted, so repeated acquire calls count as one hold and a single
			// release drops it; this is what lets releaseLock undo several acquisitions.
			wl.setReferenceCounted(false);
		}
		if (null == wifiManager) {
			wifiManager = (WifiManager) cx.getSystemService(Context.WIFI_SERVICE);
		}
		// On creation the Wi-Fi lock is acquired here and again just below; with reference
		// counting off this still amounts to one hold.
		if(null != wifiManager && null == wifiLock){
			wifiLock = wifiManager.createWifiLock("IP305X");
			wifiLock.setReferenceCounted(false);
			wifiLock.acquire();
		}
		
		if(null != wifiLock){
			wifiLock.acquire();
		}
		
		wl.acquire();
		Log.i(TAG, "accquire wake lock. end");
	}

	/**
	 * 放锁
	 */
	protected void releaseLock(WakeLock wl, WifiLock wifiLock) {
		Log.i(TAG, "releaseLock");
		if (null != wl) {
			wl.release();
		}
		if (null != wifiLock) {
			wifiLock.release();
		}

		Log.i(TAG, "releaseLock. end");
	}
	/**
	 * Derives the primary and backup proxy/outbound pairs, resolving names through
	 * Utils.getIpFromDomain, then hands one XML block to the call manager. Outbound fields end up
	 * as addresses when resolution works, while proxy fields may keep their names.
	 */
	private void pollConfig(int ext)
	{
		String sipNumber = Settings.getInstance().getSipNumber();
		String sipPwd = Settings.getInstance().getSipPwd();
		String sipProxy = Settings.getInstance().getSipProxy();
		String outboundProxy = Settings.getInstance().getSipOutboundProxy();
		String secondProxy = Settings.getInstance().getSecondProxy();
		String secondOuntbound = Settings.getInstance().getSecondOutboundProxy();
		// Primary proxy given as an address: an empty outbound copies it; an outbound given as a
		// name is resolved, and if that fails it falls back to the proxy address.
		if(Utils.isIp(sipProxy))
		{
			if(TextUtils.isEmpty(outboundProxy))
				outboundProxy = sipProxy;
			else if(!Utils.isIp(outboundProxy))
			{
				outboundProxy = Utils.getIpFromDomain(outboundProxy);
				if(TextUtils.isEmpty(outboundProxy))
					outboundProxy = sipProxy;
			}
		}
		// Exclusive with the block above because sipProxy is not changed there. Example: proxy
		// given as a name and outbound empty, so the name is resolved into outbound while sipProxy
		// keeps the name; if the lookup fails outbound gets a fixed literal address.
		if(!Utils.isIp(sipProxy))
		{
			if(TextUtils.isEmpty(outboundProxy))
			{
				String tmp = sipProxy;
				outboundProxy = Utils.getIpFromDomain(sipProxy);
				if(TextUtils.isEmpty(outboundProxy))
				{
					sipProxy = tmp;
					outboundProxy = "192.168.1.1";
				}
				else
				{
					sipProxy = tmp;
				}
			}
			else if(!Utils.isIp(outboundProxy))
			{
				outboundProxy = Utils.getIpFromDomain(outboundProxy);
				if(TextUtils.isEmpty(outboundProxy))
				{
					outboundProxy = "192.168.1.1";
				}
			}
		}
		// Backup pair: whenever a needed lookup fails, both backup fields are cleared to empty.
		// With only an outbound given, it also fills the missing proxy, using its original text if
		// it was a name while outbound holds the resolved address.
		if(TextUtils.isEmpty(secondProxy))
		{
			if(!TextUtils.isEmpty(secondOuntbound))
			{
				if(Utils.isIp(secondOuntbound))
					secondProxy = secondOuntbound;
				else
				{
					String tmp = secondOuntbound;
					secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
					if(TextUtils.isEmpty(secondOuntbound))
					{
						secondProxy = "";
						secondOuntbound = "";
					}
					else
						secondProxy = tmp;
				}
			}
		}
		else
		{
			if(Utils.isIp(secondProxy))
			{
				if(TextUtils.isEmpty(secondOuntbound))
					secondOuntbound = secondProxy;
				else if(!Utils.isIp(secondOuntbound))
				{
					secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
					if(TextUtils.isEmpty(secondOuntbound))
					{
						secondOuntbound = "";
						secondProxy = "";
					}
				}
			}
			else
			{
				// Backup proxy given as a name with no outbound: the name is resolved into
				// outbound and the proxy keeps its name, as in the primary case.
				if(TextUtils.isEmpty(secondOuntbound))
				{
					String tmp = secondProxy;
					secondProxy = Utils.getIpFromDomain(secondProxy);
					if(TextUtils.isEmpty(secondProxy))
					{
						secondOuntbound = "";
						secondProxy = "";
					}
					else
					{
						secondOuntbound = secondProxy;
						secondProxy = tmp;
					}
				}
				else if(!Utils.isIp(secondOuntbound))
				{
					secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
					if(TextUtils.isEmpty(secondOuntbound))
					{
						secondOuntbound = "";
						secondProxy = "";
					}
				}
			}
		}
		String fProxyPort = Settings.getInstance().getProxyPort();
		String sProxyPort = Settings.getInstance().getSecondProxyPort();
		String fOutboundPort = Settings.getInstance().getOutPort();
		String sOutboundPort = Settings.getInstance().getSecondOutPort();
		// Values go in as plain text inside fixed tags, primary lines first and backup (BK) lines
		// after; ports come straight from Settings unchanged.
		String strConfig = "<Config>";
		strConfig += "<Line_Extention>"+sipNumber+"</Line_Extention>";
		strConfig += "<Line_Password>"+sipPwd+"</Line_Password>";
		strConfig += "<Line_SipProxy>"+sipProxy+"</Line_SipProxy>";
		strConfig += "<Line_SipProxyPort>"+fProxyPort+"</Line_SipProxyPort>";
		strConfig += "<Line_SipOutboundProxy>"+outboundProxy+"</Line_SipOutboundProxy>";
		strConfig += "<Line_SipOutboundPort>"+fOutboundPort+"</Line_SipOutboundPort>";
		strConfig += "<Line_BKSipProxy>"+secondProxy+"</Line_BKSipProxy>";
		strConfig += "<Line_BKSipProxyPort>"+sProxyPort+"</Line_BKSipProxyPort>";
		strConfig += "<Line_BKSipOutboundProxy>"+secondOuntbound+"</Line_BKSipOutboundProxy>";
		strConfig += "<Line_BKSipOutboundPort>"+sOutboundPort+"</Line_BKSipOutboundPort>";
		strConfig += "</Config>";
		
		// Nothing is sent when the number or password is empty, or when both proxies are empty,
		// which includes a backup cleared by a failed lookup above.
		if (sipNumber.length() == 0 || sipPwd.length() == 0 || (sipProxy.length() == 0 && secondProxy.length() == 0)) {
			return;
		}
		// the password is masked in the log
		Log.i(TAG, strConfig.replace("<Line_Password>" + sipPwd + "</Line_Password>", "<Line_Password>***</Line_Password>"));
		TcCallManager.GetInstance().Config(strConfig);
	}
}
