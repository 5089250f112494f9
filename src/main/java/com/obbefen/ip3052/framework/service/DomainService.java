/*
 * Runs as a long-lived Android service that boots the calling engine behind TcCallManager, feeds
 * it XML configuration strings and restarts its registration when the user's settings, the
 * Wi-Fi-only option or the network change. onCreate starts the companion services, registers this
 * instance as a TcServiceCallback listener and runs startRunnable on a worker thread. After that,
 * onStartCommand dispatches on the EXTRA_TYPE extra to regRunnable (through a single-thread
 * executor), onlyUseWifiRunnable or networkChangeRunnable. Each of these paths turns the primary
 * and backup proxy pairs into outbound addresses, builds the <Config> XML and then calls config
 * followed by IGCPStart. Engine callbacks that arrive on other threads become Handler messages, so
 * status text and toasts are produced on the service's creating thread. Registration changes
 * update the notification icon through ErrorCodeSubject, and proximity readings are fanned out to
 * Interface listeners.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.util.Interface;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.IncomingCallService;
import com.obbefen.m51.R;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.support.Settings;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * onCreate registers this instance for all seven callback interfaces, so the engine reports line
 * status, special status, protocol and hold errors, account resets and VPN and remote-log results
 * here.
 */
public class DomainService extends Service implements TcServiceCallback.IResetAccount,
		TcServiceCallback.ILineStatus_alarm, TcServiceCallback.IOnSpecialStatus,
		TcServiceCallback.IProtocolErrorInfoListener, TcServiceCallback.IHoldErrorInfoListener,
		TcServiceCallback.IVPNResult, TcServiceCallback.IRemoteLogResult {

	private static final String TAG = "DomainService: ";
	/**
	 * These values are used as Message.what codes for mErrorCodeHandle, and each one selects its
	 * own error_code_* string resource.
	 */
	public static final int ERROR_CODE_MESSAGE_1 = 400;
	public static final int ERROR_CODE_MESSAGE_2 = 403;
	public static final int ERROR_CODE_MESSAGE_3 = 404;
	public static final int ERROR_CODE_MESSAGE_4 = 481;
	public static final int ERROR_CODE_MESSAGE_5 = 486;
	public static final int ERROR_CODE_MESSAGE_6 = 488;
	public static final int ERROR_CODE_MESSAGE_7 = 603; // call declined
	public static final int ERROR_CODE_MESSAGE_8 = 408; // time out
	/**
	 * Sent only to mErrorCodeHoldHandle; any other hold code reaching that handler takes its
	 * default branch instead.
	 */
	public static final int ERROR_CODE_HOLD_MESSAGE = 900;

	public static final int REGISTER_STATUS_CHANGE = 1000;
	/**
	 * VPN_SET_SUCCESSFUL through REMOTE_LOG_SET_FAILED are result codes that onVPNResult and
	 * onRemoteLogResult post to mErrorCodeHandle, and they lie outside the 4xx/6xx protocol codes
	 * in its switch.
	 */
	public static final int VPN_SET_SUCCESSFUL = 1000;
	public static final int VPN_SET_FAILED = 1001;
	public static final int REMOTE_LOG_SET_SUCCESSFUL = 1010;
	public static final int REMOTE_LOG_SET_FAILED = 1011;

	/**
	 * beforeStatus holds the last line status for which registerStatusChange ran; because it
	 * starts at 0, a first callback reporting 0 does not refresh the icon.
	 */
	int beforeStatus = 0;
	int currentStatus = 0;
	/**
	 * This map is rebuilt on every status change and holds a single entry: the calling thread id
	 * mapped to the notification icon resource.
	 */
	private HashMap<Long, Integer> mHashMap;
	private ErrorCodeSubject codeSubject;
	/**
	 * When this is still false at the end of startRunnable, a retry thread keeps re-sending the
	 * login config until it turns true or the line registers.
	 */
	public static boolean firstConfiDNSOK = true;

	private SensorManager sm;
	private SensorEventListener mySensorListener;
	private Sensor mySensor;
	/**
	 * Copied from the IGCP_TYPE extra; regRunnable applies the config and starts the engine only
	 * when this is 0 or 1.
	 */
	int IGCPType;
	/**
	 * Optional extra XML from the NetworkListenerService intent, appended inside <Config> by
	 * networkChangeRunnable; when it is null, nothing is appended.
	 */
	private String networkChangeString;

	/**
	 * Written only inside regExecutor tasks and then rewritten in place by setProxyOutBoundPara;
	 * strConfig holds the caller's opening XML, which regRunnable extends and closes.
	 */
	private String strConfig, sipProxy, outboundProxy, secSipProxy,
			secOutboundProxy;
	/**
	 * A single worker thread runs SettingRegister requests one after another, so two quick
	 * settings changes cannot interleave their writes to the proxy fields.
	 */
	private final ExecutorService regExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Static, so it is shared by every instance; onCreate sets it true and onDestroy sets it
	 * false, which ends the pollRunnable loop after its current sleep.
	 */
	private static boolean isRunning = true;

	public static void setRunning(boolean isRunning) {
		DomainService.isRunning = isRunning;
	}

	/**
	 * Both the message and its type are set on the shared ErrorCodeSubject before notifyObservers,
	 * so the notification carries this code; every caller here passes type 0.
	 */
	private void notifyMessage(String errorCode, int msgType) {

		codeSubject.setMessage(errorCode);
		codeSubject.setMessageType(msgType);
		codeSubject.notifyObservers();
	}

	/**
	 * receive error code
	 */
	private Handler mErrorCodeHandle = new Handler() {

		// The Handler is created without a Looper, so it binds to the thread that constructs the
		// service, and engine callbacks from other threads land here. Each protocol code fetches
		// its string, pushes it to ErrorCodeSubject and passes it to showErrorCodeToast.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String errorCode = null;

			// Output the error code to the status notification.
			switch (msg.what) {
			// Bad Request
			case ERROR_CODE_MESSAGE_1:
				errorCode = getString(R.string.error_code_400);
				notifyMessage(errorCode, 0);
				showErrorCodeToast(getString(R.string.error_code_400));
				break;
			// Forbidden
			case ERROR_CODE_MESSAGE_2:
				errorCode = getString(R.string.error_code_403);
				notifyMessage(errorCode, 0);
				showErrorCodeToast(getString(R.string.error_code_403));
				break;
			// Not Found
			case ERROR_CODE_MESSAGE_3:
				errorCode = getString(R.string.error_code_404);
				notifyMessage(errorCode, 0);
				showErrorCodeToast(getString(R.string.error_code_404));
				break;
			// Call Leg Transaction Does Not Exist
			case ERROR_CODE_MESSAGE_4:
				errorCode = getString(R.string.error_code_481);
				notifyMessage(errorCode, 0);
				showErrorCodeToast(getString(R.string.error_code_481));
				break;

			// Busy Here
			case ERROR_CODE_MESSAGE_5:
				errorCode = getString(R.string.error_code_486);
				notifyMessage(errorCode, 0);
				showErrorCodeToast(getString(R.string.error_code_486));
				break;

			// Not Acceptable Here
			case ERROR_CODE_MESSAGE_6:
				errorCode = getString(R.string.error_code_488);
				notifyMessage(errorCode, 0);
				showErrorCodeToast(getString(R.string.error_code_488));
				break;
			case ERROR_CODE_MESSAGE_7:
				errorCode = getString(R.string.error_code_603);
				notifyMessage(errorCode, 0);
				showErrorCodeToast(getString(R.string.error_code_603));
				break;
			// Timeout
			case ERROR_CODE_MESSAGE_8:
				errorCode = getString(R.string.error_code_408);
				notifyMessage(errorCode, 0);
				showErrorCodeToast(getString(R.string.error_code_408));
				break;
			// The VPN and remote-log results skip ErrorCodeSubject and only show a short toast.
			case VPN_SET_SUCCESSFUL:
				Toast.makeText(DomainService.this, getString(R.string.vpn_setting_suc), Toast.LENGTH_SHORT).show();
				break;
			case VPN_SET_FAILED:
				Toast.makeText(DomainService.this, getString(R.string.vpn_setting_fail), Toast.LENGTH_SHORT).show();
				break;
			case REMOTE_LOG_SET_SUCCESSFUL:
				Toast.makeText(DomainService.this, getString(R.string.remote_log_setting_suc), Toast.LENGTH_SHORT).show();
				break;
			case REMOTE_LOG_SET_FAILED:
				Toast.makeText(DomainService.this, getString(R.string.remote_log_setting_fail), Toast.LENGTH_SHORT).show();
				break;
			// Codes that are not listed here, for example 500, are dropped without any
			// notification.
			default:
				break;
			}
		}
	};
	private Handler mErrorCodeHoldHandle = new Handler() {

		// Hold errors only update ErrorCodeSubject; unlike mErrorCodeHandle, this handler never
		// calls showErrorCodeToast.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String errorCode = null;

			switch (msg.what) {

			// Hold failed
			case ERROR_CODE_HOLD_MESSAGE:
				errorCode = getString(R.string.error_code_900);
				notifyMessage(errorCode, 0);
				break;

			default:
				// Unknown hold codes are appended as a number to the generic text; for example,
				// what=905 yields the error_code_900_else string followed by "905".
				errorCode = getString(R.string.error_code_900_else) + msg.what;
				notifyMessage(errorCode, 0);

				break;
			}

		}
	};

	/**
	 * The loop keeps going while the service is running and the network is up, and ends on the
	 * first check where either is false.
	 */
	Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			while (isRunning && Utils.checkNetworkStatus()) {
				try {
					// 1000 * 60 * 3 = 180000 ms, so a re-poll is attempted at most every three
					// minutes.
					Thread.sleep(1000 * 60 * 3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				Log.i("rk_poll", "DomainService: pollRunnable......");
				// The config is re-sent only while mRegState is 0, the network is up and
				// checkOnlyUseWifiAndNetw is false; any other registration state just waits for
				// the next round.
				if (TcServiceCallback.getInstance().mRegState == 0
						&& Utils.checkNetworkStatus()
						&& !Utils.checkOnlyUseWifiAndNetw()) {
					pollConfig(0);
				}
			}

		}
	};

	Runnable onlyUseWifiRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i("rkt", "DomainService: onlyUseWifiRunnable......");

			// networkChangeConfig returns only the inner elements, so the <Config> root is added
			// around them here before the string is handed to config.
			String strConfig = networkChangeConfig();

			strConfig = "<Config>" + strConfig;
			strConfig += "</Config>";
			Log.i("rkt", "DomainService: onlyUseWifiRunnable...config");
			TcCallManager.GetInstance().config(strConfig);

			Log.i("rkt", "DomainService: onlyUseWifiRunnable...IGCP start 0");
			TcCallManager.GetInstance().IGCPStart(0,
					getString(R.string.app_version));
		}
	};

	Runnable networkChangeRunnable = new Runnable() {
		@Override
		public void run() {
			Log.i("rk", "DomainService: networkChangeRunnable......");

			// The engine is stopped with IGCPStop(1) and given one second before the new config is
			// applied and IGCPStart(0) is issued, so the restart begins from a stopped state.
			TcCallManager.GetInstance().IGCPStop(1);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			String strConfig = networkChangeConfig();
			strConfig = "<Config>" + strConfig;

			// The extra XML is placed after the proxy and account elements and before the closing
			// tag.
			if (networkChangeString != null) {
				strConfig += networkChangeString;
			}
			strConfig += "</Config>";

			Log.i("rk", "DomainService: networkChangeRunnable...config");
			TcCallManager.GetInstance().config(strConfig);

			Log.i("rk", "DomainService: networkChangeRunnable...IGCP start 0");
			TcCallManager.GetInstance().IGCPStart(0,
					getString(R.string.app_version));

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * This runs on regExecutor after the onStartCommand task has copied the intent extras into the
	 * fields; it must not be run before those fields are set.
	 */
	Runnable regRunnable = new Runnable() {
		@Override
		public void run() {

			// The proxy pair is normalised before the values are written into the XML, so the
			// outbound elements carry the resolved addresses.
			setProxyOutBoundPara();
			strConfig += "<Line_SipProxy>" + sipProxy + "</Line_SipProxy>";
			strConfig += "<Line_SipOutboundProxy>" + outboundProxy
					+ "</Line_SipOutboundProxy>";
			strConfig += "<Line_BKSipProxy>" + secSipProxy
					+ "</Line_BKSipProxy>";
			strConfig += "<Line_BKSipOutboundProxy>" + secOutboundProxy
					+ "</Line_BKSipOutboundProxy>";
			// strConfig must already contain the opening <Config> and its other elements; this
			// step only appends the proxies and closes the root.
			strConfig += "</Config>";

			// Types 0 and 1 differ only in the mode passed to IGCPStart; any other value leaves
			// the engine untouched, and config is not applied.
			if (IGCPType == 0) {
				Log.i("rk", "regRunnable...config");
				TcCallManager.GetInstance().Config(strConfig);
				Log.i("rk", "IGCPStart...0");
				TcCallManager.GetInstance().IGCPStart(0,
						getString(R.string.app_version));
			}

			if (IGCPType == 1) {
				Log.i("rk", "regRunnable...config");
				TcCallManager.GetInstance().Config(strConfig);
				Log.i("rk", "IGCPStart...1");
				TcCallManager.GetInstance().IGCPStart(1,
						getString(R.string.app_version));
			}
		}

	};

	/**
	 * This runs on its own thread from onCreate, so the engine startup and the DNS-based retry
	 * work stay off the thread that runs the service callbacks.
	 */
	Runnable startRunnable = new Runnable() {
		@Override
		public void run() {

			// Settings must be initialised before IncomingCallService.initLoginData and the other
			// Settings reads below.
			if (!Settings.getInstance().isInited()) {
				Settings.getInstance().init(ObbefenApp.getAppInstance());
			}

			// Order matters: init, then the login data, then Utils.CONFIG, then the transform
			// flag, and only then Start.
			TcCallManager.GetInstance().init();

			TcCallManager.GetInstance().config(
					IncomingCallService.initLoginData());
			TcCallManager.GetInstance().config(Utils.CONFIG);

			// EnableTransform
			SharedPreferences preferences = getSharedPreferences(
					"PREF_SETTING", MODE_PRIVATE);
			// If the preference is missing, it defaults to 1, so the transform is on; any stored
			// value other than 1 turns it off.
			int ret = preferences.getInt("EN_DE_CODE_SIP", 1);
			if (1 == ret) {
				TcCallManager.GetInstance().EnableTransform(1);
			} else {
				TcCallManager.GetInstance().EnableTransform(0);
			}

			TcCallManager.GetInstance().Start();

			// getInstance is called for its effect only, and the returned reference is not kept.
			MediaEngineCoreManager.getInstance();

			SharedPreferences prefs = getSharedPreferences("PREFS",
					MODE_PRIVATE);
			boolean checked = prefs.getBoolean("CHECKED", false);
			// IGCPStart(0) is issued at startup only when the CHECKED preference is true.
			if (checked) {
				TcCallManager.GetInstance().IGCPStart(0,
						getString(R.string.app_version));
			}

			if (!firstConfiDNSOK) {

				// Retry the login configuration until DNS resolves or the line registers
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The loop ends when firstConfiDNSOK becomes true or mRegState reaches 1;
						// nothing in this class sets the flag, so otherwise only registration
						// stops it.
						while (!firstConfiDNSOK) {
							if (TcServiceCallback.getInstance().mRegState == 1) {
								break;
							}

							Log.i("rk",
									"domain service, sovle dns again.");

							if (Utils.checkNetworkStatus()
									&& !firstConfiDNSOK) {
								// The login config is re-sent only while the network is up and
								// mRegReason is not -1; in other rounds the loop just sleeps.
								if (TcServiceCallback.getInstance().mRegReason != -1) {

									TcCallManager.GetInstance().config(
											IncomingCallService
													.initLoginData());
								}

							}

							try {
								// The loop waits 4000 ms between attempts.
								Thread.sleep(1000 * 4);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}
				}).start();
			}
		}
	};

	/**
	 * An account reset is answered with a full pollConfig(1), which also sends the call-waiting
	 * settings.
	 */
	Runnable accountResetRunnable = new Runnable() {
		@Override
		public void run() {

			pollConfig(1);
		}

	};

	/**
	 * Companion services are started before this service registers its callbacks, and isRunning is
	 * set to true again in case an earlier instance was destroyed.
	 */
	@Override
	public void onCreate() {

		// all services are started here
		startService(new Intent(this, IncomingCallService.class));
		startService(new Intent(this, NetWorkStatusListenerService.class));
		startService(new Intent(this, NetworkListenerService.class));
		startService(new Intent(this, InterarrivalService.class));
		startService(new Intent(this, PhoneStateListenerService.class));

		codeSubject = ErrorCodeSubject.getInstance();

		NotificationMgr.getDefault().initStatus();
		super.onCreate();
		isRunning = true;
		TcServiceCallback.addLineStatus_alarm(this);
		TcServiceCallback.addSpecialStatus(this);
		TcServiceCallback.addIProtocolErrorInfoListener(this);
		TcServiceCallback.addIHoldErrorInfoListener(this);
		TcServiceCallback.setIResetAccount(this);
		TcServiceCallback.setIVPNResult(this);
		TcServiceCallback.setIRemoteLogResult(this);
		// initSensors creates sm and the listener, so it has to run before registerListener or sm
		// would still be null.
		initSensors();
		sm.registerListener(mySensorListener, mySensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		// Engine startup is handed to a new thread so that onCreate returns without waiting for
		// it.
		new Thread(startRunnable).start();
	}

	/**
	 * This method rewrites the four proxy fields in place. For the primary pair, an IP proxy with
	 * an empty outbound copies itself into the outbound, and a domain outbound is resolved,
	 * falling back to the proxy if that fails. For a domain proxy with an empty outbound, the
	 * proxy's resolved address becomes the outbound and the proxy keeps its domain name. When
	 * resolution fails, a fixed literal address is used instead, so the primary outbound is never
	 * left empty.
	 */
	protected void setProxyOutBoundPara() {

		// register/outbounds ip/ip
		if (Utils.isIp(sipProxy)) {
			if (TextUtils.isEmpty(outboundProxy)) {
				outboundProxy = sipProxy;
			} else if (!Utils.isIp(outboundProxy)) {
				outboundProxy = Utils.getIpFromDomain(outboundProxy);
				if (TextUtils.isEmpty(outboundProxy)) {
					outboundProxy = sipProxy;
				}
			}
		}

		// register/outbounds domain/domain
		if (!Utils.isIp(sipProxy)) {
			if (TextUtils.isEmpty(outboundProxy)) {
				String tmp = sipProxy;
				outboundProxy = Utils.getIpFromDomain(sipProxy);
				if (TextUtils.isEmpty(outboundProxy)) {
					sipProxy = tmp;
					outboundProxy = "192.168.1.1";
				} else {
					sipProxy = tmp;
				}
			} else if (!Utils.isIp(outboundProxy)) {
				outboundProxy = Utils.getIpFromDomain(outboundProxy);
				if (TextUtils.isEmpty(outboundProxy)) {
					outboundProxy = "192.168.1.1";
				}
			}
		}

		// secondProxy
		if (TextUtils.isEmpty(secSipProxy)) {
			if (!TextUtils.isEmpty(secOutboundProxy)) {
				if (Utils.isIp(secOutboundProxy)) {
					secSipProxy = secOutboundProxy;
				} else {
					String tmp = secOutboundProxy;
					secOutboundProxy = Utils.getIpFromDomain(secOutboundProxy);
					if (TextUtils.isEmpty(secOutboundProxy)) {
						secOutboundProxy = "";
						secSipProxy = "";
					} else {
						secSipProxy = tmp;
					}
				}
			}

		}
		// secondProxy/outbound ip/ip
		else if (Utils.isIp(secSipProxy)) {
			// For the backup pair, any failed lookup clears both the proxy and the outbound to "",
			// so the engine is never given half of a backup pair.
			if (TextUtils.isEmpty(secOutboundProxy)) {
				secOutboundProxy = secSipProxy;
			} else if (!Utils.isIp(secOutboundProxy)) {
				secOutboundProxy = Utils.getIpFromDomain(secOutboundProxy);
				if (TextUtils.isEmpty(secOutboundProxy)) {
					secOutboundProxy = "";
					secSipProxy = "";
				}
			}
		}
		// sec register/outbounds domain/domain
		else if (TextUtils.isEmpty(secOutboundProxy)) {
			// For a domain backup proxy with no outbound, the resolved address becomes the
			// outbound and the proxy keeps its name; if the lookup fails, both are cleared.
			String tmp = secSipProxy;
			secSipProxy = Utils.getIpFromDomain(secSipProxy);
			if (TextUtils.isEmpty(secSipProxy)) {
				secOutboundProxy = "";
				secSipProxy = "";
			} else {
				secOutboundProxy = secSipProxy;
				secSipProxy = tmp;
			}
		} else if (!Utils.isIp(secOutboundProxy)) {
			secOutboundProxy = Utils.getIpFromDomain(secOutboundProxy);
			if (TextUtils.isEmpty(secOutboundProxy)) {
				secOutboundProxy = "";
				secSipProxy = "";
			}
		}
	}

	/**
	 * setRunning(false) lets pollRunnable exit once it wakes up. shutdown() still lets queued
	 * SettingRegister tasks run, but it rejects new ones.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		setRunning(false);
		regExecutor.shutdown();
		TcServiceCallback.delSpecialStatus(this);
		TcServiceCallback.setMessageListener(null);
		TcServiceCallback.setVmPageNumberListener(null);
		TcServiceCallback.setSpecialStatusListener(null);
		TcServiceCallback.delIProtocolErrorInfoListener(this);
		TcServiceCallback.delIHoldErrorInfoListener(this);
		TcServiceCallback.setIResetAccount(null);
		TcServiceCallback.setIVPNResult(null);
		TcServiceCallback.setIRemoteLogResult(null);
		sm.unregisterListener(mySensorListener);
		ObbefenLog.Log(getClass().toString(), "BEGIN:clean");
		NotificationMgr.getDefault().cancelVoiceMailNotification();
		NotificationMgr.getDefault().clean();
		ObbefenLog.Log(getClass().toString(), "END:clean");
		Log.i(TAG, "DomainService onDestroy()");
	}

	/**
	 * A null intent, which happens on a sticky restart, leaves type null, and then no branch runs.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);

		String type = null;
		if (intent != null) {
			type = intent.getStringExtra("EXTRA_TYPE");
		}

		if (type != null && type.equals("SettingRegister")) {
			final String config = intent.getStringExtra("CONFIG_STR");
			final String proxy = intent.getStringExtra("SIP_PROXY");
			final String secProxy = intent.getStringExtra("SEC_SIP_PROXY");
			final String outbound = intent.getStringExtra("OUTBOUND_PROXY");
			final String secOutbound = intent.getStringExtra("SEC_OUTBOUND_PROXY");
			final int igcpType = intent.getIntExtra("IGCP_TYPE", 0);

			Log.i("ActionBroadCast", "user change parameters. cancel sip timer");
			IncomingCallService.cancelSipRegister();

			// The extras are copied into the fields on the executor thread just before regRunnable
			// reads them, so requests are applied one at a time in arrival order.
			regExecutor.execute(new Runnable() {
				@Override
				public void run() {
					strConfig = config;
					sipProxy = proxy;
					secSipProxy = secProxy;
					outboundProxy = outbound;
					secOutboundProxy = secOutbound;
					IGCPType = igcpType;
					regRunnable.run();
				}
			});
		}

		// The Wi-Fi-only and network-change paths each first cancel the pending SIP register timer
		// and then rebuild the config on a new thread.
		if (type != null && type.equals("OnlyUseWifi")) {
			Log.i("rkt", "DomainService...only use wifi changed, can use wifi");
			
			IncomingCallService.cancelSipRegister();
			new Thread(onlyUseWifiRunnable).start();
		}

		if (type != null && type.equals("NetworkListenerService")) {
			Log.i("rk", "DomainService...start network change configuration.");
			// This is stored in a field and not passed to the thread, so networkChangeRunnable
			// reads whatever value the field holds when it runs.
			networkChangeString = intent.getStringExtra("EXTRA_CONFIG");
			
			Log.i("ActionBroadCast", "network changed. cancel sip timer");
			IncomingCallService.cancelSipRegister();
			new Thread(networkChangeRunnable).start();

		}

		// START_STICKY asks the system to recreate the service after it is killed, which can
		// deliver a null intent.
		return START_STICKY;
	}

	/**
	 * Binding is not supported, so clients interact with this service only through startService
	 * intents.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	private void initSensors() {
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The proximity sensor is the only sensor used; each change writes
		// Interface.proxSensorNear and then calls every registered IProxSensorListener.
		mySensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mySensorListener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				boolean sLastProximitySensorValueNearby = PhoneUtils
						.isProximitySensorNearby(event);
				Interface.proxSensorNear = sLastProximitySensorValueNearby;
				for (Interface.IProxSensorListener l : Interface.getProxSensorListener()) {
					l.onProximitySensorChanged(sLastProximitySensorValueNearby);
				}
			}
		};

	}

	/**
	 * method of get wiFiMac
	 * */
	public String getWifiMac() {
		String str = "";
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wifi.getConnectionInfo();
		str = info.getMacAddress();
		// When WifiInfo reports an address, it is returned without separators and with its letters
		// in upper case; when it reports null, the value saved in Settings is used instead.
		if (str != null) {
			str = remove(str);
			str.toUpperCase();

		} else {
			str = Settings.getInstance().getWifiMac();
		}
		return str;
	}

	/**
	 * method of remove the split ":" or "." in the wiFiMac address.
	 * */
	public static String remove(String str) {
		// Drops every ':' and '.' and upper-cases ASCII lowercase letters by subtracting 32, so
		// "a4:5e:60" becomes "A45E60"; other characters pass through unchanged. Null input throws.
		StringBuilder sb = new StringBuilder();
		char c = ':';
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch != c && ch != '.') {
				if (ch >= 'a' && ch <= 'z')
					ch -= 32;
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * The lock is the DomainService class object, so status callbacks from different threads
	 * update the logged-in flag and the status fields one at a time.
	 */
	@Override
	public void onLineStatus_alarm(int status) {
		synchronized (DomainService.class) {
			Log.e("login", "11111 Begin:update status =====");
			Log.i("login", "mRegisterhandle thread id = "
					+ Thread.currentThread().getId());
			Log.i("login", ">>>>>>>>>>>>>>>>>>>>>>state =" + status);
			boolean loggedIn = false;
			// Only status 1 counts as logged in; every other value marks the line as logged out.
			if (status == 1) {
				loggedIn = true;
			}
			Settings.getInstance().setLoggedIn(loggedIn);
			currentStatus = status;

			Log.i("login", "beforeStatus =" + beforeStatus);
			Log.i("login", "currentStatus =" + currentStatus);

			// The icon is refreshed only on a transition: a sequence of 0, 1, 1, 0 calls
			// registerStatusChange twice.
			if (beforeStatus != currentStatus) {
				Log.i("login", "status change!!!");

				registerStatusChange();
			}
			Log.e("login", "44444END:update status =====");

		}

	}

	private void registerStatusChange() {
		PhoneUtils.updateStatus();

		int resId = PhoneUtils.getNoticationIcon();

		// The map is keyed by the id of the thread that handled the callback, and ErrorCodeSubject
		// receives a new map each time.
		mHashMap = new HashMap<Long, Integer>();
		mHashMap.put(Thread.currentThread().getId(), resId);

		ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
		codeSubject.updateIcon(mHashMap);

		// beforeStatus is updated last, after the icon update, so the next callback compares its
		// status against this one.
		beforeStatus = currentStatus;
	}

	@Override
	public void gainSpecialStatus(int callType2, int callStatus) {

		ObbefenLog.Log(getClass().toString(), "gainSpecialStatus() callType2 ="
				+ callType2);

		ObbefenLog.Log(getClass().toString(), "gainSpecialStatus() callStatus ="
				+ callStatus);

		// With call type 4, status 1 sets the full state to 1 and refreshes the voice-mail
		// notification, but only while lineStatus is 1. Status 2 sets it to 2 and refreshes
		// without checking the line.
		if (callType2 == 4 && callStatus == 1) {
			if (TcServiceCallback.getInstance().lineStatus == 1) {

				ObbefenLog.Log(getClass().toString(),
						"updateVoicMailNotification()");

				NotificationMgr.getDefault().setFull(1);
				NotificationMgr
						.getDefault()
						.updateVoicMailNotification(
								TcServiceCallback.getInstance().mNumberNew,
								TcServiceCallback.getInstance().mMessageCount);
			}
		} else if (callType2 == 4 && callStatus == 2) {
			NotificationMgr.getDefault().setFull(2);
			NotificationMgr
					.getDefault()
					.updateVoicMailNotification(
							TcServiceCallback.getInstance().mNumberNew,
							TcServiceCallback.getInstance().mMessageCount);
		} else {
			// For any other call type or status, a positive full state is reset to -1, but only
			// while the line status is 1.
			if (TcServiceCallback.getInstance().lineStatus == 1) {
				if (NotificationMgr.getDefault().isFull() > 0) {
					NotificationMgr.getDefault().setFull(-1);
				}
			}
		}
	}

	static public String getUserAgent() {

		// The result has the form "name,version,mac", using ObbefenApp.wifiMac as it stands at the
		// time of the call.
		String userAgent = getAppName() + "," + getAppVersion() + ","
				+ ObbefenApp.wifiMac;
		return userAgent;
	}

	static public String getAppName() {
		// appType 1 yields "IP3054", and every other value yields "M51".
		String appName = TcServiceCallback.appType == 1 ? "IP3054"
				: TcServiceCallback.appType == 0 ? "M51"
						: "M51";
		return appName;
	}

	static public String getAppVersion() {
		String appVersion = ObbefenApp.getAppInstance().getString(
				R.string.app_version);

		return appVersion;
	}

	/**
	 * This applies the same proxy rules as setProxyOutBoundPara but works on local copies read
	 * from Settings, so the fields used by regRunnable are left untouched.
	 */
	private String networkChangeConfig() {
		String sipProxy = Settings.getInstance().getSipProxy();
		String outboundProxy = Settings.getInstance().getSipOutboundProxy();
		String secondProxy = Settings.getInstance().getSecondProxy();
		String secondOuntbound = Settings.getInstance().getSecondOutboundProxy();

		if (Utils.isIp(sipProxy)) {
			if (TextUtils.isEmpty(outboundProxy)) {
				outboundProxy = sipProxy;
			} else if (!Utils.isIp(outboundProxy)) {
				outboundProxy = Utils.getIpFromDomain(outboundProxy);
				if (TextUtils.isEmpty(outboundProxy)) {
					outboundProxy = sipProxy;
				}
			}
		}

		if (!Utils.isIp(sipProxy)) {
			if (TextUtils.isEmpty(outboundProxy)) {
				String tmp = sipProxy;
				outboundProxy = Utils.getIpFromDomain(sipProxy);
				if (TextUtils.isEmpty(outboundProxy)) {
					sipProxy = tmp;
					// When the primary domain cannot be resolved, the same fixed literal outbound
					// is used here as in setProxyOutBoundPara.
					outboundProxy = "192.168.1.1";
				} else {
					sipProxy = tmp;
				}
			} else if (!Utils.isIp(outboundProxy)) {
				outboundProxy = Utils.getIpFromDomain(outboundProxy);
				if (TextUtils.isEmpty(outboundProxy)) {
					outboundProxy = "192.168.1.1";
				}
			}
		}

		// secondProxy
		if (TextUtils.isEmpty(secondProxy)) {
			if (!TextUtils.isEmpty(secondOuntbound)) {
				if (Utils.isIp(secondOuntbound)) {
					secondProxy = secondOuntbound;
				} else {
					String tmp = secondOuntbound;
					secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
					if (TextUtils.isEmpty(secondOuntbound)) {
						secondOuntbound = "";
						secondProxy = "";
					} else {
						secondProxy = tmp;
					}
				}
			}

		}
		// secondProxy/outbound ip/ip
		else if (Utils.isIp(secondProxy)) {
			if (TextUtils.isEmpty(secondOuntbound)) {
				secondOuntbound = secondProxy;
			} else if (!Utils.isIp(secondOuntbound)) {
				secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
				if (TextUtils.isEmpty(secondOuntbound)) {
					secondOuntbound = "";
					secondProxy = "";
				}
			}
		}
		// sec register/outbounds domain/domain
		else if (TextUtils.isEmpty(secondOuntbound)) {
			String tmp = secondProxy;
			secondProxy = Utils.getIpFromDomain(secondProxy);
			if (TextUtils.isEmpty(secondProxy)) {
				secondOuntbound = "";
				secondProxy = "";
			} else {
				secondOuntbound = secondProxy;
				secondProxy = tmp;
			}
		} else if (!Utils.isIp(secondOuntbound)) {
			secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
			if (TextUtils.isEmpty(secondOuntbound)) {
				secondOuntbound = "";
				secondProxy = "";
			}
		}

		String fProxyPort = Settings.getInstance().getProxyPort();
		String sProxyPort = Settings.getInstance().getSecondProxyPort();
		String fOutboundPort = Settings.getInstance().getOutPort();
		String sOutboundPort = Settings.getInstance().getSecondOutPort();

		// Only the inner elements are built here; callers add the <Config> root around them, and
		// the port and account values come straight from Settings.
		String strConfig = "";
		strConfig += "<Line_SipProxy>" + sipProxy + "</Line_SipProxy>";
		strConfig += "<Line_SipProxyPort>" + fProxyPort + "</Line_SipProxyPort>";
		strConfig += "<Line_SipOutboundProxy>" + outboundProxy
				+ "</Line_SipOutboundProxy>";
		strConfig += "<Line_SipOutboundPort>" + fOutboundPort + "</Line_SipOutboundPort>";
		strConfig += "<Line_BKSipProxy>" + secondProxy + "</Line_BKSipProxy>";
		strConfig += "<Line_BKSipProxyPort>" + sProxyPort + "</Line_BKSipProxyPort>";
		strConfig += "<Line_BKSipOutboundProxy>" + secondOuntbound
				+ "</Line_BKSipOutboundProxy>";
		strConfig += "<Line_BKSipOutboundPort>" + sOutboundPort + "</Line_BKSipOutboundPort>";
		strConfig += "<Line_Extention>" + Settings.getInstance().getSipNumber() + "</Line_Extention>";
		strConfig += "<Line_Password>" + Settings.getInstance().getSipPwd()	+ "</Line_Password>";
		return strConfig;
	}

	/**
	 * Builds a complete <Config> document from Settings, using the same proxy rules, and applies
	 * it with IGCPStart(0). Type 0 is the periodic poll; type 1 also appends the call-waiting
	 * flags.
	 */
	private void pollConfig(int type) {
		String phoneNumber = Settings.getInstance().getPhoneNum();
		String displayName = Settings.getInstance().getDisplayName();
		String sipNumber = Settings.getInstance().getSipNumber();
		String sipPwd = Settings.getInstance().getSipPwd();
		String sipProxy = Settings.getInstance().getSipProxy();
		String outboundProxy = Settings.getInstance().getSipOutboundProxy();
		String secondProxy = Settings.getInstance().getSecondProxy();
		String secondOuntbound = Settings.getInstance().getSecondOutboundProxy();
		
		if (Utils.isIp(sipProxy)) {
			if (TextUtils.isEmpty(outboundProxy)) {
				outboundProxy = sipProxy;
			} else if (!Utils.isIp(outboundProxy)) {
				outboundProxy = Utils.getIpFromDomain(outboundProxy);
				if (TextUtils.isEmpty(outboundProxy)) {
					outboundProxy = sipProxy;
				}
			}
		}

		if (!Utils.isIp(sipProxy)) {
			if (TextUtils.isEmpty(outboundProxy)) {
				String tmp = sipProxy;
				outboundProxy = Utils.getIpFromDomain(sipProxy);
				if (TextUtils.isEmpty(outboundProxy)) {
					sipProxy = tmp;
					outboundProxy = "192.168.1.1";
				} else {
					sipProxy = tmp;
				}
			} else if (!Utils.isIp(outboundProxy)) {
				outboundProxy = Utils.getIpFromDomain(outboundProxy);
				if (TextUtils.isEmpty(outboundProxy)) {
					outboundProxy = "192.168.1.1";
				}
			}
		}

		// secondProxy
		if (TextUtils.isEmpty(secondProxy)) {
			if (!TextUtils.isEmpty(secondOuntbound)) {
				if (Utils.isIp(secondOuntbound)) {
					secondProxy = secondOuntbound;
				} else {
					String tmp = secondOuntbound;
					secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
					if (TextUtils.isEmpty(secondOuntbound)) {
						secondOuntbound = "";
						secondProxy = "";
					} else {
						secondProxy = tmp;
					}
				}
			}

		}
		// secondProxy/outbound ip/ip
		else if (Utils.isIp(secondProxy)) {
			if (TextUtils.isEmpty(secondOuntbound)) {
				secondOuntbound = secondProxy;
			} else if (!Utils.isIp(secondOuntbound)) {
				secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
				if (TextUtils.isEmpty(secondOuntbound)) {
					secondOuntbound = "";
					secondProxy = "";
				}
			}
		}
		// sec register/outbounds domain/domain
		else if (TextUtils.isEmpty(secondOuntbound)) {
			String tmp = secondProxy;
			secondProxy = Utils.getIpFromDomain(secondProxy);
			if (TextUtils.isEmpty(secondProxy)) {
				secondOuntbound = "";
				secondProxy = "";
			} else {
				secondOuntbound = secondProxy;
				secondProxy = tmp;
			}
		} else if (!Utils.isIp(secondOuntbound)) {
			secondOuntbound = Utils.getIpFromDomain(secondOuntbound);
			if (TextUtils.isEmpty(secondOuntbound)) {
				secondOuntbound = "";
				secondProxy = "";
			}
		}

		String fProxyPort = Settings.getInstance().getProxyPort();
		String sProxyPort = Settings.getInstance().getSecondProxyPort();
		String fOutboundPort = Settings.getInstance().getOutPort();
		String sOutboundPort = Settings.getInstance().getSecondOutPort();

		// Unlike networkChangeConfig, this config also carries the mobile number, display name and
		// Wi-Fi MAC.
		String strConfig = "<Config>";
		strConfig += "<System_Mobile_Num>" + phoneNumber + "</System_Mobile_Num>";
		strConfig += "<System_Display_Name>" + displayName + "</System_Display_Name>";
		strConfig += "<System_WIFI_MAC>" + getWifiMac() + "</System_WIFI_MAC>";
		strConfig += "<Line_Extention>" + sipNumber + "</Line_Extention>";
		strConfig += "<Line_Password>" + sipPwd + "</Line_Password>";
		strConfig += "<Line_SipProxy>" + sipProxy + "</Line_SipProxy>";
		strConfig += "<Line_SipProxyPort>" + fProxyPort + "</Line_SipProxyPort>";
		strConfig += "<Line_SipOutboundProxy>" + outboundProxy	+ "</Line_SipOutboundProxy>";
		strConfig += "<Line_SipOutboundPort>" + fOutboundPort + "</Line_SipOutboundPort>";
		strConfig += "<Line_BKSipProxy>" + secondProxy + "</Line_BKSipProxy>";
		strConfig += "<Line_BKSipProxyPort>" + sProxyPort + "</Line_BKSipProxyPort>";
		strConfig += "<Line_BKSipOutboundProxy>" + secondOuntbound + "</Line_BKSipOutboundProxy>";
		strConfig += "<Line_BKSipOutboundPort>" + sOutboundPort + "</Line_BKSipOutboundPort>";
		// Each boolean becomes "1" or "0"; for example, call waiting on and tone off give
		// <System_CallWaiting>1</System_CallWaiting><System_CallWaitingTone>0</System_CallWaitingTone>.
		if (type == 1) {
			String callWaiting;

			if (Settings.getInstance().isCallWaiting()) {
				callWaiting = "1";
			} else {
				callWaiting = "0";
			}

			String callWaitingTone;

			if (Settings.getInstance().isCallWaitingTone()) {
				callWaitingTone = "1";
			} else {
				callWaitingTone = "0";
			}
			strConfig += "<System_CallWaiting>" + callWaiting + "</System_CallWaiting>";
			strConfig += "<System_CallWaitingTone>" + callWaitingTone + "</System_CallWaitingTone>";
		}

		strConfig += "</Config>";

		// Nothing is sent when the extension or password is empty or when both proxies are empty,
		// and a backup pair whose lookup failed counts as empty here.
		if (sipNumber.length() == 0 || sipPwd.length() == 0 || (sipProxy.length() == 0 && secondProxy.length() == 0)) {

			
		} else {
			Log.i("rk", TAG + "pollConfig...config");
			TcCallManager.GetInstance().Config(strConfig);

			Log.i("rk", TAG + "IGCPStart...0");
			TcCallManager.GetInstance().IGCPStart(0,
					getString(R.string.app_version));
		}
	}

	/**
	 * The protocol error code becomes the Message.what value, so only the codes listed in
	 * mErrorCodeHandle produce a notification.
	 */
	public void OnProtocolError(int errorCode) {

		mErrorCodeHandle.sendEmptyMessage(errorCode);

	}

	/**
	 * pollConfig(1) runs on a new thread because it may block on DNS lookups and the WifiManager
	 * call.
	 */
	@Override
	public void onResetAccount() {
		Log.i("rk",
				"DomainService...IG7200 reset account,we configure XML.");
		new Thread(accountResetRunnable).start();
	}

	protected void showErrorCodeToast(String reason) {
	}

	/**
	 * Hold errors go to their own handler, and codes other than 900 are shown with the numeric
	 * suffix.
	 */
	@Override
	public void OnHoldError(int errorCode) {
		Log.e("hold", "OnHoldErrorerrorCode");
		mErrorCodeHoldHandle.sendEmptyMessage(errorCode);
	}

	/**
	 * Only result 1 (success) and result 0 (failure) are reported; other results and the status
	 * argument are ignored. The same applies to onRemoteLogResult.
	 */
	@Override
	public void onVPNResult(int status, int result) {
		if (1 == result) {
			mErrorCodeHandle.sendEmptyMessage(VPN_SET_SUCCESSFUL);
		} else if (0 == result) {
			mErrorCodeHandle.sendEmptyMessage(VPN_SET_FAILED);
		}
	}

	@Override
	public void onRemoteLogResult(int status, int result) {
		if (1 == result) {
			mErrorCodeHandle.sendEmptyMessage(REMOTE_LOG_SET_SUCCESSFUL);
		} else if (0 == result) {
			mErrorCodeHandle.sendEmptyMessage(REMOTE_LOG_SET_FAILED);
		}
	}

}
