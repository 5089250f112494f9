/*
 * Background service that keeps a SIP line registered and routes incoming calls to the right
 * screen. onCreate attaches the service to the TcServiceCallback listener hub, takes a Wi-Fi
 * multicast lock, watches the cellular call state and calls onLoginState(0, 0) to arm the first
 * re-registration timer. onStartCommand either finishes one-time setup or drives a looping
 * ringtone player. Login-state callbacks reschedule re-registration and 25 s keep-alives, choosing
 * AlarmManager or an in-process handler and timer according to ReduceBattery, and push forwarding
 * settings after a successful login. Call-state callbacks open the incoming-call screen unless a
 * cellular call is under way, and onDestroy undoes every registration and exits the app.
 */
package com.obbefen.m51;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obbefen.config.Config;
import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.framework.service.DomainService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.odp.OdpIncomingActivity;
import com.obbefen.m51.support.BatteryTimer;
import com.obbefen.m51.support.ReduceBattery;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.widget.ContactItem;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.util.TimerTask;

/**
 * Implements five TcServiceCallback listener interfaces; onCreate and onStartCommand attach it to
 * the hub and onDestroy detaches all of them again.
 */
public class IncomingCallService extends Service implements
		TcServiceCallback.ILoginListener, TcServiceCallback.ICallStateListener,
		TcServiceCallback.IMessageListener,TcServiceCallback.IVmPageNumberListener,TcServiceCallback.IIGSetStatusListener{
	/**
	 * Intent extra key read by onStartCommand: one of the four values below selects a ringtone
	 * action, and a missing extra selects first-start setup.
	 */
	public static final String EXTRA_AUDIO = "com.astrotek.sip.audio";
	public static final String EXTRA_INCOMING_AUDIO = "incoming_audio_start";
	public static final String EXTRA_STOP_AUDIO = "stop_audio";
	public static final String EXTRA_PAUSE_AUDIO = "pause_audio";
	public static final String EXTRA_RESUME_AUDIO = "resume_audio";
	/**
	 * Latest and previous call-state codes from onCallState; preState stays -1 until the first
	 * callback.
	 */
	private int state;
	private int preState = -1;
	/**
	 * True from the moment the cellular line rings or goes off-hook until it returns to idle;
	 * onCallState rejects incoming SIP calls while it is set.
	 */
	private boolean isSystemPhoneCallConnecting = false;

	/**
	 * Looping ringtone player owned by onStartCommand; null before the first ring request and
	 * after a stop.
	 */
	private MediaPlayer mp;

	private TelephonyManager mTelephonyMgr;

	/**
	 * Static, so it outlives a service instance; it makes onStartCommand register listeners only
	 * once until onDestroy clears it.
	 */
	public static boolean serviceRunning;
	/**
	 * Last activity intent handed to message 100; reused when a later message 100 carries no
	 * object.
	 */
	Intent intent = null;
	/**
	 * Reset to the localized SIP contact label on every call-state callback.
	 */
	public static String unknowName = "";

	/**
	 * Acquired in allowMulticast during onCreate and released in onDestroy.
	 */
	private WifiManager.MulticastLock multicastLock;
	
	private BroadcastReceiver mReceiver;
	
	/**
	 * Static so cancelSipRegister can reach the re-registration alarm without a service instance;
	 * the sip pair drives re-registration and the alive pair the repeating keep-alive broadcasts.
	 */
	public static AlarmManager sipAm;
	public static AlarmManager aliveAm;
	public static PendingIntent sipPi = null;
	public static PendingIntent alivePi = null;
	/**
	 * Used in place of the keep-alive alarm when the ReduceBattery alarm state is 1; cancelled and
	 * nulled in onDestroy.
	 */
	private BatteryTimer aliveTimer;
	
	/**
	 * Login state seen by the previous onLoginState call, compared with the current one to detect
	 * a 0 to 1 change; it starts at 0, so the first successful login after creation counts as that
	 * change.
	 */
	private int wakePreState;
	private int wakeCurState;

	/**
	 * Used in place of the re-registration alarm when the handler path is active: it broadcasts
	 * the same time action the sipPi alarm delivers, but without naming a receiver class.
	 */
	private Runnable regTimeRun = new Runnable() {

		@Override
		public void run() {			
			Intent intent = new Intent();
			intent.setAction("com.obbefen.m51.time");
			IncomingCallService.this.sendBroadcast(intent);
			Log.i("ActionBroadCast", "no reduce battery..send sip wakelock broadcaset.");
			
		}
	};
	/**
	 * Created with the service on the main thread, so callbacks from other threads post here to
	 * start activities and show toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Keeps starting the stored incoming intent every 10 ms until
			// IncomingActivity.isIntent turns true; a message carrying an Intent replaces the
			// stored one, and with neither an object nor a stored intent it only reschedules.
			case 100:
				if (msg.obj != null || intent != null ) {
					Log.d("bugkm", "intent = "+intent);
					if (msg.obj != null) {
						intent = (Intent) msg.obj;
					} 
					startActivity(intent);
				}
				if (!IncomingActivity.isIntent) {
					mHandler.sendEmptyMessageDelayed(100, 10);
				}
				
				break;
			// Messages 101 and 102 come from IGSetStatus: a nonzero mode shows the failure text,
			// mode 0 the success text.
			case 101:
				Toast.makeText(IncomingCallService.this,IncomingCallService.this.getString(R.string.login_failed_reason_3),Toast.LENGTH_LONG).show();
				break;
			case 102:
				Toast.makeText(ObbefenApp.getAppInstance(),R.string.ig_wifi_security_success,Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Gateway status, voicemail count and voicemail page listeners are attached here;
		// registration and call-state listeners wait for onStartCommand.
		TcServiceCallback.addIGSetStatus(this);
		ObbefenLog.Log(getClass().toString(), ">>> IncomingCallService.onCreate()");
		TcServiceCallback.setMessageListener(this);
		TcServiceCallback.setup(getApplicationContext());		
		// A synthetic failed login with reason 0: it arms the first re-registration timer, cancels
		// any keep-alive alarm and sets shouldSendDNDCFW, so the forwarding settings are sent on
		// the first real login.
		onLoginState(0, 0);		
		
		// Allow receiving multicast packets
		allowMulticast();
		TcServiceCallback.setVmPageNumberListener(this);
		// Cellular call state feeds isSystemPhoneCallConnecting and can end a ringing phone call
		// during a SIP call.
		EndCallListener callListener = new EndCallListener();
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTelephonyMgr.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter intentfilter = new IntentFilter();
		// local language changed broadcast
		intentfilter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		intentfilter.addAction("start_imcoming_activity");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				 if (intent != null) {
					String action = intent.getAction();
					 // local language changed: refresh the notification texts
					if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
						IncomingCallService.this.upDateStatusIcon();
						 NotificationMgr.getDefault().updateVoicMailNotification(
								TcServiceCallback.getInstance().mNumberNew,TcServiceCallback.getInstance().mMessageCount);	
					} else if ("start_imcoming_activity".equals(action)) {
						Log.d("km","start_incoming activity");
						// Only intents with no component, or with a component in this package, are
						// started, and the package is pinned to this app before launching.
						String ownPackage = context.getPackageName();
						ComponentName component = intent.getComponent();
						if (component != null && !ownPackage.equals(component.getPackageName())) {
							return;
						}
						intent.setPackage(ownPackage);
						context.startActivity(intent);
					}    
					
				}
			}
		};
		
		// Unregistered as the first teardown step in onDestroy.
		registerReceiver(mReceiver, intentfilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		ObbefenLog.Log(getClass().toString(),
				"onStartCommand  onStartCommand  onStartCommand");
		Log.e(getClass().getSimpleName(),
				">>> IncomingCallService.onStartCommand, Settings.getSettings().isLoggedIn()=="
						+ Settings.getInstance().isLoggedIn()
						+ (intent == null ? ""
								: ", EXTRA_AUDIO="
										+ intent.getStringExtra(EXTRA_AUDIO)));

		// A null intent, as delivered after a sticky restart, or one without the audio extra takes
		// the setup branch.
		String audioExtra = null;
		if (intent != null) {
			audioExtra = intent.getStringExtra(EXTRA_AUDIO);
		}
		if (audioExtra == null) {
			// Setup runs once per service lifetime: serviceRunning stays true until onDestroy, so
			// repeated start commands do not add the listeners twice.
			if (!serviceRunning) {
				if (!Settings.getInstance().isInited()) {
					Settings.getInstance().init(this);
				}
				
				try {
					TcServiceCallback.addRegListener(this);
					TcServiceCallback.addCallSateListener(this);

				} catch (Exception e) {
					e.printStackTrace();
				}
				serviceRunning = true;
			}
		} else if (audioExtra.equals(EXTRA_INCOMING_AUDIO)) {
			ObbefenLog.Log_e(getClass().toString(),
					"incomingCallService play()");
			if (mp != null) {
				// Any earlier player is released first so a second ring request does not leave two
				// loops playing.
				mp.release();
			}
			mp = MediaPlayer.create(this, R.raw.ringing);
			mp.setLooping(true);
			try {
				mp.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} else if (audioExtra.equals(EXTRA_STOP_AUDIO)) {
			ObbefenLog.Log_e(getClass().toString(),
					"incomingCallService stop()");
			if (mp != null) {
				// A released player cannot be reused, so the field is nulled and a later resume
				// finds nothing to start.
				mp.stop();
				mp.release();
				mp = null;
			}
		} else if (audioExtra.equals(EXTRA_PAUSE_AUDIO)) {
			ObbefenLog.Log_e(getClass().toString(),
					"incomingCallService pause()");
			// Pause and resume act only on an existing player and check isPlaying first, so a
			// repeated pause or resume changes nothing.
			if (mp != null && mp.isPlaying()) {
				Log.e(getClass().getSimpleName(), ">>> Pausing audio");
				mp.pause();
			}
		} else if (audioExtra.equals(EXTRA_RESUME_AUDIO)) {
			ObbefenLog.Log_e(getClass().toString(),
					"incomingCallService resume()");
			if (mp != null && !mp.isPlaying()) {
				Log.e(getClass().getSimpleName(), ">>> Resuming audio");
				mp.start();
			}
		}
		// START_STICKY makes the system recreate the service after it is killed and call this
		// method with a null intent, which lands in the setup branch.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		TcServiceCallback.delIGSetStatus(this);
		ObbefenLog.Log_e(getClass().toString(), ">>> IncomingCallService.onDestroy()");
		
		serviceRunning = false;
		
		// Both alarms are cancelled so no re-registration or keep-alive broadcast fires after the
		// service is gone.
		if (sipAm !=null && sipPi != null) {
			Log.i("ActionBroadCast","onDestroy.sip am cancel.");
			sipAm.cancel(sipPi);
		}
		
		if (aliveAm != null && alivePi != null) {
			Log.i("ActionBroadCast","onDestroy.alive am cancel.");
			aliveAm.cancel(alivePi);
		}
		
		// Line unregistration, media engine release, listener removal and the multicast lock
		// release share one try, so the first exception skips every later step in it.
		try {
			TcServiceCallback.delAllLineStatus();
			TcCallManager.GetInstance().Unregister(0);
			MediaEngineCoreManager.getInstance().releaseMediaEngineResource();
			TcServiceCallback.delRegListener(this);
			TcServiceCallback.delCallStateListener(this);
			TcServiceCallback.setMessageListener(null);
			TcServiceCallback.setVmPageNumberListener(null);
			TcServiceCallback.setSpecialStatusListener(null);

			multicastLock.release();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally part runs whatever happened above: it stops handler-driven
			// re-registration and the keep-alive timer, clears the notifications and exits the
			// app.
			mHandler.removeCallbacks(regTimeRun);
			if (aliveTimer != null) {
				aliveTimer.cancel();
				aliveTimer = null;
			}
			ObbefenLog.Log(getClass().toString(), "BEGIN:clean");
			NotificationMgr.getDefault().cancelVoiceMailNotification();
			NotificationMgr.getDefault().clean();
			ObbefenLog.Log(getClass().toString(), "END:clean");
			Utils.exitAPP();
		}

	}
	
	private int count;

	/**
	 * Set by initLoginData when no Wi-Fi MAC or no IP address is available; reset to false at the
	 * start of each call.
	 */
	public static boolean shouldExit = false;

	/**
	 * Builds a Config XML string element by element from the current network state and Settings,
	 * and records in shouldExit and DomainService.firstConfiDNSOK whether inputs were missing or a
	 * proxy name failed to resolve. Values are concatenated without escaping.
	 */
	public static String initLoginData() {
		shouldExit = false;
		DomainService.firstConfiDNSOK = true;
		String configString = "<Config>";
		// An empty app-wide MAC is filled from Settings; if Settings has none either, shouldExit
		// is raised but the empty element is still written.
		if (ObbefenApp.wifiMac.equals("") || ObbefenApp.wifiMac.length() == 0) {
			ObbefenApp.wifiMac = Settings.getInstance().getWifiMac();
		    if (ObbefenApp.wifiMac.equals("") || ObbefenApp.wifiMac.length() == 0) {
		    	shouldExit = true;    
		    }
		}
		configString += "<System_WIFI_MAC>" + ObbefenApp.wifiMac
				+ "</System_WIFI_MAC>";
		configString += "<IPSubnetMask>" + ObbefenApp.netmask
				+ "</IPSubnetMask>";
		configString += "<IPGateway>" + ObbefenApp.gateway + "</IPGateway>";
		// A null or empty IP also raises shouldExit; a null IP is written as the text null by
		// string concatenation.
		String ip = Utils.getIP();
	    if (ip == null) {
	    shouldExit = true;
	    }
	    if (ip != null && (ip.equals("") || ip.length() == 0)) {
	    	shouldExit = true;
	    }
		configString += "<IPAddress>" + ip
				+ "</IPAddress>";
		configString += "<System_Mobile_Num>"
				+ Settings.getInstance().getPhoneNum()
				+ "</System_Mobile_Num>";
		configString += "<System_Display_Name>"
				+ Settings.getInstance().getDisplayName()
				+ "</System_Display_Name>";

		configString += "<Line_Extention>"
				+ Settings.getInstance().getSipNumber()
				+ "</Line_Extention>";
		configString += "<Line_DisplayName>"
				+ Settings.getInstance().getDisplayName()
				+ "</Line_DisplayName>";
		
			// When Utils.checkOnlyUseWifiAndNetw() is true, a fixed literal is sent instead of the
			// stored SIP password.
			if (Utils.checkOnlyUseWifiAndNetw()) {
				configString += "<Line_Password>com.obbefen.ip3051</Line_Password>";
			} else {
				configString += "<Line_Password>"
						+ Settings.getInstance().getSipPwd()
						+ "</Line_Password>";
			}
		// ret records DNS failures while the proxy pairs are normalised; any false clears
		// DomainService.firstConfiDNSOK after both pairs are done.
		boolean ret = true;
		String prox1 = Settings.getInstance().getSipProxy();
		String outprox1 = Settings.getInstance().getSipOutboundProxy();
		String prox2 = Settings.getInstance().getSecondProxy();
		String outprox2 = Settings.getInstance().getSecondOutboundProxy();
		
		// Primary pair: the proxy is always written as configured, while the outbound proxy is
		// turned into an IP. An empty outbound copies an IP proxy, and a failed lookup of a named
		// outbound falls back to the proxy and marks ret false.
		if (Utils.isIp(prox1)) {
			if (TextUtils.isEmpty(outprox1)) {
				outprox1 = prox1;
			} else if (!Utils.isIp(outprox1)) {
				outprox1 = Utils.getIpFromDomain(outprox1);
				if (TextUtils.isEmpty(outprox1)) {
					outprox1 = prox1;
					ret = false;
				}
			}
		}
		
		if (!Utils.isIp(prox1)) {
			if (TextUtils.isEmpty(outprox1)) {
				String ipadd = Utils.getIpFromDomain(prox1);
				if (TextUtils.isEmpty(ipadd)) {
					outprox1 = "192.168.1.1";
				} else {
					outprox1 = ipadd;
				}
			} else if (!Utils.isIp(outprox1)) {
				outprox1 = Utils.getIpFromDomain(outprox1);
				if (TextUtils.isEmpty(outprox1)) {
					outprox1 = "192.168.1.1";
					ret = false;
				}
			}
		
		} 
	
		// Backup pair with no proxy: an IP outbound doubles as the proxy, while a named outbound
		// keeps its name as proxy and its resolved IP as outbound. Every failed lookup on the
		// backup pair empties both values rather than falling back.
		if (TextUtils.isEmpty(prox2)) {
			if (!TextUtils.isEmpty(outprox2)) {
				if (Utils.isIp(outprox2)) { 
					prox2 = outprox2;
				} else {
					String ipDns = outprox2;
					outprox2 = Utils.getIpFromDomain(outprox2);
					if (TextUtils.isEmpty(outprox2)) {
						outprox2 = "";
						prox2 = "";
						ret = false;
					} else {
						prox2 = ipDns;
					}
				}
			}
		} else {
			if (Utils.isIp(prox2)) {
				if (TextUtils.isEmpty(outprox2)) {
					outprox2 = prox2;
				} else if (!Utils.isIp(outprox2)) {
					outprox2 = Utils.getIpFromDomain(outprox2);
					if (TextUtils.isEmpty(outprox2)) {
						outprox2 = "";
						prox2 = "";
						ret = false;
					}
				}
			} else {
				// A named backup proxy with no outbound is resolved for the outbound and kept by
				// name as the proxy, the same split as the primary pair.
				if (TextUtils.isEmpty(outprox2)) {
					String ipDns = prox2;
					prox2 = Utils.getIpFromDomain(prox2);
					if (TextUtils.isEmpty(prox2)) {
						outprox2 = "";
						prox2 = "";
						ret = false;
					} else {
						outprox2 = prox2;
						prox2 = ipDns;
					}
				} else if (!Utils.isIp(outprox2)) {
					outprox2 = Utils.getIpFromDomain(outprox2);
					if (TextUtils.isEmpty(outprox2)) {
						outprox2 = "";
						prox2 = "";
						ret = false;
					}
				}
			} 
		} 
		if (!ret) {
			DomainService.firstConfiDNSOK = false;
		}
			
		configString += "<Line_SipProxy>" + prox1
				+ "</Line_SipProxy>";
		configString += "<Line_SipProxyPort>"
				+ Settings.getInstance().getProxyPort()
				+ "</Line_SipProxyPort>";
		
		configString += "<Line_SipOutboundProxy>"
				+ outprox1 + "</Line_SipOutboundProxy>";
		configString += "<Line_SipOutboundPort>"
				+ Settings.getInstance().getOutPort()
				+ "</Line_SipOutboundPort>";

		configString += "<Line_BKSipProxy>"
				+ prox2 + "</Line_BKSipProxy>";
		configString += "<Line_BKSipProxyPort>"
				+ Settings.getInstance().getSecondProxyPort()
				+ "</Line_BKSipProxyPort>";
		configString += "<Line_BKSipOutboundProxy>"
				+ outprox2 + "</Line_BKSipOutboundProxy>";
		configString += "<Line_BKSipOutboundPort>"
				+ Settings.getInstance().getSecondOutPort()
				+ "</Line_BKSipOutboundPort>";
		
		// A second IPAddress element is appended with a fresh Utils.getIP() reading.
		configString += "<IPAddress>" + Utils.getIP()
				+ "</IPAddress>";
		
		 if (Settings.getInstance().isPairing()) {
		  configString += "<System_IG_Pairing>" + 1 + "</System_IG_Pairing>";
		 } else {
		  configString += "<System_IG_Pairing>" + 0 + "</System_IG_Pairing>";
		 }
		
		// Forwarding, DND and call-waiting settings; the two call-waiting flags are written as 1
		// or 0, the other values as the getters return them.
		StringBuilder sb = new StringBuilder();
		sb.append("<Line_FwdDnd>");
		sb.append(Settings.getInstance().getDndForwardDst());
		sb.append("</Line_FwdDnd>");
		sb.append("<System_CallWaiting>");
		sb.append(Settings.getInstance().isCallWaiting()?"1":"0");
		sb.append("</System_CallWaiting>");
		sb.append("<System_CallWaitingTone>");
		sb.append(Settings.getInstance().isCallWaitingTone()?"1":"0");
		sb.append("</System_CallWaitingTone>");
		sb.append("<Line_FwdAlways>");
		sb.append(Settings.getInstance().getAlwaysForwardDst());
		sb.append("</Line_FwdAlways>");
		sb.append("<Line_FwdBusy>");
		sb.append(Settings.getInstance().getBusyForwardDst());
		sb.append("</Line_FwdBusy>");
		sb.append("<Line_FwdNoAnswer>");
		sb.append(Settings.getInstance().getNoAnserForDst());
		sb.append("</Line_FwdNoAnswer>");
		sb.append("<Line_NoAnswerTime>");
		sb.append(Settings.getInstance().getNoAnserForTime());
		sb.append("</Line_NoAnswerTime>");
		sb.append("<System_DND>");
		sb.append(Settings.getInstance().getDndType());
		sb.append("</System_DND>");
		sb.append("<Line_FwdDndType>");
		sb.append(Settings.getInstance().getDndForwardType());
		sb.append("</Line_FwdDndType>");
		
		sb.append("<Line_FwdAlwaysType>");
		sb.append(Settings.getInstance().isAlwaysForward());
		sb.append("</Line_FwdAlwaysType>");
		sb.append("<Line_FwdBusyType>");
		sb.append(Settings.getInstance().isBusyForward());
		sb.append("</Line_FwdBusyType>");
		sb.append("<Line_FwdNoAnswerType>");
		sb.append(Settings.getInstance().getNoAnserType());
		sb.append("</Line_FwdNoAnswerType>");
		
		configString += sb.toString();
	
		configString += "<System_UserAgent>" +  getUserAgent() + "</System_UserAgent>";
		// The SIP keep-alive value of 25 matches the 25 s keep-alive period used in onLoginState.
		configString += "<Line_SipKeepAliveTime>25</Line_SipKeepAliveTime>";
		configString += "<Line_IgcpKeepAliveTime>0</Line_IgcpKeepAliveTime></Config>";
		return configString;

	}
	
	
	/**
	 * Comma-separated app name, version string resource and Wi-Fi MAC; an empty MAC leaves a
	 * trailing comma.
	 */
	public static String getUserAgent() {
		String userAgent = "";
		userAgent = getAppName() + "," + getAppVersion() + ","+ ObbefenApp.wifiMac;	
		return userAgent;
	}
	
	public static String getAppName() {
		// appType 1 selects one name; every other value, 0 included, gets the other.
		return TcServiceCallback.appType == 1 ? "IP3054" : ( (TcServiceCallback.appType == 0) ? "M51" : "M51");
	}
	
	public static String getAppVersion() {
		String version = ObbefenApp.getAppInstance().getString(R.string.app_version);
		return version;
	}
	/**
	 * Raised on every failed login and cleared when the forwarding config is sent, so the settings
	 * go out once after each return from failure to success.
	 */
	public static boolean shouldSendDNDCFW = true; 
	/**
	 * Polls the live status every 3 s while the line is registered and no phonebook has arrived;
	 * it stops by not reposting once either condition fails.
	 */
	private Runnable askPhonebookRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!ProtoPhonebookState.getInstatnce().hasGetPhonebook()
					&& TcServiceCallback.mRegState == 1) {
				Log.i("rkt", "IncomingCallService, login 1, aquireLivestatus again after 3000ms.");
				TcCallManager.GetInstance().InquireLiveStatus();
				mHandler.postDelayed(askPhonebookRunnable, 3000);
			}
		}
	};
	
	/**
	 * Cancels only the re-registration alarm; the handler path and the keep-alive alarm are left
	 * running.
	 */
	static public void cancelSipRegister() {
		if (sipAm !=null && sipPi != null) {
			Log.i("ActionBroadCast","cancelSipRegister.sip am cancel.");
			sipAm.cancel(sipPi);
		}
	}
	
	/**
	 * True as soon as one cached contact is online; an empty list gives false.
	 */
	private boolean getPhonebookState () {
		for (ContactItem item:TcServiceCallback.tmpContacts) {
			if (item.isOnLine()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onLoginState(int state,int reason) {
		
		// Reasons -1 and -2 skip rescheduling re-registration; every other reason, including the 0
		// passed from onCreate, rearms it.
		if (reason != -2 && reason != -1) {
			// ReduceBattery alarm state 1 uses the in-process handler and BatteryTimer instead of
			// AlarmManager, cancelling any alarm left from the other mode first.
			if (ReduceBattery.getInstance().getUseAlarmState() == 1) {
				if (sipAm !=null && sipPi != null) {
					Log.i("ActionBroadCast","onDestroy.sip am cancel.");
					sipAm.cancel(sipPi);
				}	
				// Re-registers 10 s before the expiry reported by the call manager: an expiry of
				// 3600 gives 3590 s, while any expiry of 10 or less falls back to 120 s.
				int expire = TcCallManager.expireTimeFromCM-10;
				if (TcCallManager.expireTimeFromCM-10 <=0) {
					expire= 120;
				}
				// Removing first keeps only one pending re-registration.
				mHandler.removeCallbacks(regTimeRun);
				mHandler.postDelayed(regTimeRun, expire*1000);
				
				if (aliveAm != null && alivePi != null) {
					Log.i("ActionBroadCast","1 . alive am cancel.");
					aliveAm.cancel(alivePi);
				}
				if (aliveTimer == null) {
					aliveTimer = new BatteryTimer();
				}
				TimerTask beatTask = new TimerTask() {
					
					@Override
					public void run() {
						if (TcServiceCallback.getInstance().mRegState == 1) {
							Log.i("ActionBroadCast","1 . send keep alive 25s.");
				        	TcCallManager.GetInstance().SendKeepAlive(0);
						}
						
					}
				};
				Log.i("ActionBroadCast","1 . schedule alive action 25s.");
				// Scheduled with 25L and 25000L, the same 25000 used as the keep-alive alarm
				// period; the task sends a keep-alive only while mRegState is 1.
				aliveTimer.schedule(beatTask, 25L, 25000L);
			} else {
				Log.i("ActionBroadCast","start Alarm." );
				// Alarm mode: an exact wake-up alarm delivers the time action to ActionBroadCast;
				// alarm state 0 first records the start time in ReduceBattery.
				sipAm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				long now = System.currentTimeMillis();
				
				if (ReduceBattery.getInstance().getUseAlarmState() == 0) {
					ReduceBattery.getInstance().setStartAlarm(now);
				}
				Intent intent = new Intent(this,ActionBroadCast.class);
				intent.setAction("com.obbefen.m51.time");
				// FLAG_CANCEL_CURRENT replaces any earlier sipPi; alivePi uses the same request
				// code but a different action, so the two never replace each other.
				sipPi =  PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				
				// Without a network no alarm is set, but the wakelock broadcast below is still
				// sent.
				if (Utils.checkNetworkStatus()) {
					Log.i("ActionBroadCast","set sip register time. state:" + state);
					int expire = TcCallManager.expireTimeFromCM-10;
					if (TcCallManager.expireTimeFromCM-10 <=0) {
						expire= 120;
					}
					
					sipAm.set(AlarmManager.RTC_WAKEUP, now+expire*1000, sipPi);
				} else {
					Log.i("ActionBroadCast","network not alive, don't start Alarm." );
				}
				
				
				Intent wakeIntent = new Intent();
				wakeIntent.setAction("com.obbefen.m51.wakelock");
				this.sendBroadcast(wakeIntent);
				Log.i("ActionBroadCast","send wakelock broadcaset.");
			}
		}
		
		// The repeating keep-alive alarm starts only on a 0 to 1 change and stops on any state 0;
		// other state values leave it as it is.
		wakeCurState = state;
		if (wakeCurState == 1 && wakePreState == 0) {
			Log.i("ActionBroadCast","start keep alvie alarm.");
			aliveAm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			long now = System.currentTimeMillis();	
			Intent wakeIntent = new Intent(this,ActionBroadCast.class);
			wakeIntent.setAction("com.obbefen.m51.keepalive");
			alivePi =  PendingIntent.getBroadcast(this, 0, wakeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			// Inexact repeating alarm, first due now and then about every 25 s; the system may
			// shift or batch deliveries.
			aliveAm.setInexactRepeating(AlarmManager.RTC_WAKEUP, now, 25000L, alivePi);
		} 
		wakePreState = wakeCurState;
		if (wakeCurState == 0 && aliveAm != null && alivePi != null) {
			Log.i("ActionBroadCast","alive am cancel.");
			aliveAm.cancel(alivePi);
		}
		
		Log.e("IncomingCallService", "onLoginState: " + state );
		if (state == 0) { // Login failed
			// Forgets the phonebook and re-arms both the live-status request and the forwarding
			// push for the next successful login.
			ProtoPhonebookState.getInstatnce().setPhonebook(false);
			TcServiceCallback.aquireLiveStatus = true;
			shouldSendDNDCFW=true;
		} else if (state == 1) { // Login OK
			// ask for the live status until the phonebook has been received
			if (TcServiceCallback.aquireLiveStatus 
					|| !ProtoPhonebookState.getInstatnce().hasGetPhonebook()) {
				TcServiceCallback.getInstance();
				// Live-status polling starts only when lineStatus is 1, and any pending poll is
				// removed first so a repeated login does not start two chains.
				if (TcServiceCallback.lineStatus == 1) {
					Log.i("rk","IncomingCallService, login 1, aquireLivestatus.");
					TcServiceCallback.aquireLiveStatus = false;
					mHandler.removeCallbacks(askPhonebookRunnable);
					mHandler.postDelayed(askPhonebookRunnable, 3000);
	
				}
				
			}

			// Unlike initLoginData, this config also carries System_DNDType with the same
			// getDndType value and omits the network, account and proxy elements.
			if(shouldSendDNDCFW){
				shouldSendDNDCFW =false;
				StringBuilder sb = new StringBuilder();
				sb.append("<Config>");
				sb.append("<System_DND>");
				sb.append(Settings.getInstance().getDndType());
				sb.append("</System_DND>");
				sb.append("<Line_FwdDnd>");
				sb.append(Settings.getInstance().getDndForwardDst());
				sb.append("</Line_FwdDnd>");
				sb.append("<System_CallWaiting>");
				sb.append(Settings.getInstance().isCallWaiting()?"1":"0");
				sb.append("</System_CallWaiting>");
				sb.append("<System_CallWaitingTone>");
				sb.append(Settings.getInstance().isCallWaitingTone()?"1":"0");
				sb.append("</System_CallWaitingTone>");
				sb.append("<Line_FwdAlways>");
				sb.append(Settings.getInstance().getAlwaysForwardDst());
				sb.append("</Line_FwdAlways>");
				sb.append("<Line_FwdBusy>");
				sb.append(Settings.getInstance().getBusyForwardDst());
				sb.append("</Line_FwdBusy>");
				sb.append("<Line_FwdNoAnswer>");
				sb.append(Settings.getInstance().getNoAnserForDst());
				sb.append("</Line_FwdNoAnswer>");
				sb.append("<Line_NoAnswerTime>");
				sb.append(Settings.getInstance().getNoAnserForTime());
				sb.append("</Line_NoAnswerTime>");
				sb.append("<System_DNDType>");
				sb.append(Settings.getInstance().getDndType());
				Log.i("rkt","DND type:" + Settings.getInstance().getDndType());
				sb.append("</System_DNDType>");
				sb.append("<Line_FwdDndType>");
				sb.append(Settings.getInstance().getDndForwardType());
				sb.append("</Line_FwdDndType>");
				
				sb.append("<Line_FwdAlwaysType>");
				sb.append(Settings.getInstance().isAlwaysForward());
				sb.append("</Line_FwdAlwaysType>");
				sb.append("<Line_FwdBusyType>");
				sb.append(Settings.getInstance().isBusyForward());
				sb.append("</Line_FwdBusyType>");
				sb.append("<Line_FwdNoAnswerType>");
				sb.append(Settings.getInstance().getNoAnserType());
				sb.append("</Line_FwdNoAnswerType>");
				sb.append("</Config>");
				
				TcCallManager.GetInstance().config(sb.toString());
				
				Log.i("rk", "login successed.------" + sb.toString());

				System.out.println("IncomingCallService config str " + sb.toString());
			}
		}
	}
	
	
	/**
	 * Refreshes the localized names of three system entries, then picks one status notification by
	 * priority: always or DND forwarding (type 1), DND alone (2), busy or no-answer forwarding
	 * (3), plain registered (4), or not logged in (0). Each forwarding counts only with a
	 * non-empty destination and a type other than 3, and DND forwarding also needs a DND type
	 * above 0.
	 */
	private void upDateStatusIcon() {
		ObbefenApp.sysResBroad.setDisplayName(getString(R.string.broadcast));
		ObbefenApp.sysResVoice.setDisplayName(getString(R.string.messagebox));
		ObbefenApp.sysResIpCamera.setDisplayName(getString(R.string.ipcamera_contacts));
		NotificationMgr Nmgr = NotificationMgr.getDefault();			
		if (Settings.getInstance().isLoggedIn()) {
			if ((!TextUtils.isEmpty(Settings.getInstance().getAlwaysForwardDst())
					&& Settings.getInstance().isAlwaysForward() != 3)
					|| (Settings.getInstance().getDndForwardType() != 3
					&& !TextUtils.isEmpty(Settings.getInstance()
							.getDndForwardDst()) && Settings.getInstance()
							.getDndType() > 0)) {
							Nmgr.updateAlwaysForwardNotification();
							Nmgr.setNotificationType(1);
			} else if (Settings.getInstance().getDndType() > 0) {
				Nmgr.updatesetDNDNotification();
				Nmgr.setNotificationType(2);
			} else if ( (!TextUtils.isEmpty(Settings.getInstance().getBusyForwardDst()) && Settings.getInstance().isBusyForward() != 3)
					|| (!TextUtils.isEmpty(Settings.getInstance().getNoAnserForDst()) && Settings.getInstance().getNoAnserType() != 3)) {
				Nmgr.updateBusyOrNOAnswerForwardNotification();
				Nmgr.setNotificationType(3);
			} else {
				Nmgr.updateRegisterNotification();
				Nmgr.setNotificationType(4);
			} 
		} else {
			Nmgr.updateUnRegisterNotification();
			Nmgr.setNotificationType(0);
		}
	}

	@Override
	public void onCallState(TcServiceCallback.CallState cs) {
		// Config.TC_VISUAL_STATES is indexed by the raw state, so the state code must lie inside
		// that array.
		Log.e("tst", "===> Call State: " + Config.TC_VISUAL_STATES[cs.state] + "\n" + cs);
		preState = state;
		state = cs.state;
		unknowName = getString(R.string.sip_contact_name);
		switch (cs.state) {
		case 3:// incoming call
			// While a cellular call rings or is active the SIP call is rejected; otherwise a
			// screen opens only when optionReason is empty.
			if (isSystemPhoneCallConnecting) {
				TcCallManager.GetInstance().rejectCall();
			} else {
				if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("")) {
					Intent i = new Intent();
					i.setAction("start_imcoming_activity");
					// The ODP check reads the caller number kept in TcServiceCallback, while the
					// contact lookup uses cs.number; cs.number + "" turns a null number into the
					// text null.
					int odpid = PhoneUtils.checkOdpNumber(TcServiceCallback.getInstance().mCallerNumber);
					String[] contactDetail = Utils.getContactInfo(cs.number + "", this);
					// ODP callers get OdpIncomingActivity with avatar -1; other callers get
					// IncomingActivity with the contact's second field parsed as a long avatar.
					if (odpid >-1) {
						i.putExtra("odpid",odpid);
						i.putExtra("com.astrotek.com.sap.CALL_NUMBER", cs.number + "");
						i.putExtra("com.astrotek.com.sap.CALLEE", contactDetail[0]);
						i.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
						i.putExtra("com.astrotek.com.sap.AVATAR", -1);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setClass(this, OdpIncomingActivity.class);
						startActivity(i);
					} else {
						Log.e("tst", "EBGIN:=======@@@@@IncomingActivity"+contactDetail[0]);
						i.putExtra("com.astrotek.com.sap.CALLEE", contactDetail[0]);
						i.putExtra("com.astrotek.com.sap.CALL_NUMBER", cs.number + "");
						i.putExtra("com.astrotek.com.sap.AVATAR", Long.parseLong(contactDetail[1]));
						i.putExtra("com.astrotek.com.sap.CALL_TYPE_INCOMING", true);
						// With no number, the display name from the call state replaces the
						// contact name.
						if (TextUtils.isEmpty(cs.number)) {
							
							i.putExtra("com.astrotek.com.sap.CALLEE", cs.diaplayname);
						}
						
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setClass(this, IncomingActivity.class);
						try {
							startActivity(i);
							Log.e("tst", "END:=======@@@@@IncomingActivity");
						} catch (Exception e) {
							Log.d("km","e =" + e.getMessage());
						}
						
					}
				}
				
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Returns the number, the first PhoneLookup match's display name or else the number itself,
	 * and that contact's id or "-1".
	 */
	public String[] getCallInfoByNumber(String number) {
		String[] s = new String[] {"", "", "-1"};
		Uri personUri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		s[0] = number;
		Cursor pCur = this
				.getContentResolver()
				.query(personUri,
						new String[] { ContactsContract.PhoneLookup._ID,ContactsContract.PhoneLookup.DISPLAY_NAME }, null,
						null, null);
		if (pCur.getCount() > 0) {
			pCur.moveToFirst();
			int nameFieldColumnIndex = pCur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
			int _idcolumn = pCur.getColumnIndex(ContactsContract.PhoneLookup._ID);
			s[1] = pCur.getString(nameFieldColumnIndex);
			s[2] = pCur.getLong(_idcolumn)+"";
		}
		if (s[1].equalsIgnoreCase("")) {
			s[1] = s[0];
		}
		pCur.close();
		return s;
	}

	private void allowMulticast() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Held for the service's lifetime so the Wi-Fi stack passes multicast packets to the app;
		// onDestroy releases it.
		multicastLock = wm.createMulticastLock("multicast.obbefen");
		multicastLock.acquire();
	}
	@Override
	public void updateMessageCount(int numberNew, int sum) {
		
		ObbefenLog.Log(getClass().toString(),
				">>>>>>>>>>>>>>>>>>>numberNew =" + numberNew);
		// Also re-shown with the cached counts when the device configuration changes.
		NotificationMgr.getDefault().updateVoicMailNotification(numberNew, sum);
	}

    @Override
    public void gainVmPageNumber(String vmStartNumber,String vmEndNumberString,String pageNumber,String pageEnd,String page) {
        // Nothing is stored unless the start, end and page numbers are all present; pageEnd and
        // page are then stored as given, even when empty.
        if (!TextUtils.isEmpty(vmStartNumber)
                && !TextUtils.isEmpty(vmEndNumberString)
                && !TextUtils.isEmpty(pageNumber)) {
            Settings.getInstance().setStringValue("vmStartNumber", vmStartNumber);
            Settings.getInstance().setStringValue("vmEndNumber", vmEndNumberString);
            Settings.getInstance().setStringValue("page_number", pageNumber);

            Settings.getInstance().setStringValue("page_number_end", pageEnd);
            Settings.getInstance().setStringValue("page", page);   
        } 
    }

	@Override
	public void IGSetStatus(String status, int mode) {
		// Handed to mHandler so the toast is shown on its thread, whatever thread delivers this
		// callback.
		if(mode==0){
           mHandler.sendEmptyMessage(102);
		}else{
		  mHandler.sendEmptyMessage(101);
		}
	}

	/**
	 * Tracks the cellular line: ringing or off-hook sets isSystemPhoneCallConnecting and idle
	 * clears it.
	 */
	class EndCallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// Handset is still ringing
				isSystemPhoneCallConnecting = true;
				// end the system call while a SIP call is in progress
				if (TcServiceCallback.getInstance().mCurrentCallState != 0) {

					// A cellular call that rings during an active SIP call (mCurrentCallState not
					// 0) is ended through TelecomManager.endCall; exceptions such as a missing
					// permission are caught and only printed.
					try {
						TelecomManager tm = (TelecomManager) getSystemService(TELECOM_SERVICE);
						tm.endCall();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				isSystemPhoneCallConnecting = true;
				break;
			// Returning to idle clears the flag, so incoming SIP calls open their screen again.
			case TelephonyManager.CALL_STATE_IDLE:
				if (isSystemPhoneCallConnecting) {
					isSystemPhoneCallConnecting = false;
				}

				break;
			}
		}

	}
  
}
