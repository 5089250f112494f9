/*
 * Wraps a native call-manager library: the static initializer loads the shared libraries, with the
 * last one picked by TcServiceCallback.appType, and sets up file logging, and a lazily created
 * singleton exposes native commands for setup, call control and gateway configuration. Outbound
 * commands run their native method synchronously on the caller's thread and log a start and end
 * line that share a random id and report elapsed milliseconds; the native status code is logged
 * but not returned. The On* methods take event data, log it and forward it to
 * TcServiceCallback.getInstance(), returning an int status. The in-call flag in Settings is set by
 * makeCall and cleared by endCall, cancelConferenceCall and onCallState when a state of 0 arrives.
 */
package com.obbefen.ip3052.framework.service;

import android.util.Log;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.support.Settings;
import com.obbefen.v2ware.MediaEngineCoreManager;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the call-state listener only to clear the in-call flag in onCallState; GetInstance
 * does the registration.
 */
public class TcCallManager implements TcServiceCallback.ICallStateListener
{
	private static final String TAG = "TcCallManager";
	/**
	 * Single shared instance, created on the first GetInstance call and never reassigned
	 * afterwards in this class.
	 */
	private static TcCallManager mTcCallManager;
	/**
	 * Used by the wrappers only to make the per-call id that pairs a Start log line with its End
	 * line; ids are random, not unique, so two calls can share one.
	 */
	private static final Random random = new Random();
	/**
	 * Single-thread executor created on demand by most wrappers; OpenDoor1 is the only method that
	 * submits work to it, so door requests run one at a time in submission order. destroy shuts it
	 * down and sets it to null so the next wrapper builds a fresh one.
	 */
	private ExecutorService es;
	/**
	 * Starts at 225 and is replaced by the expireTime of each registration callback whose state is
	 * 1; any other state leaves it unchanged.
	 */
	public static int expireTimeFromCM = 225;
	
	static {
		// Runs once, when the class is first loaded, so TcServiceCallback.appType must already
		// hold its final value by then; with a value other than 0 or 1 only the four common
		// libraries below load and no app-specific library is loaded.
		Log.i(TAG, "loading Call Manager JNI");
		System.loadLibrary("avutil");
		System.loadLibrary("avcore");
		System.loadLibrary("avcodec");
		System.loadLibrary("swscale");
		
		// Both branches load os_utils before the app-specific library; they differ only in which
		// library name follows.
		if(TcServiceCallback.appType == 0)
		{
			System.loadLibrary("os_utils");
			System.loadLibrary("CM_IP3051");
		}
		else if(TcServiceCallback.appType == 1)			
		{	
			System.loadLibrary("os_utils");
			System.loadLibrary("CM_IP3054"); 
		}
		
		
		
		// 加载要记录Tecom Log的路径
		com.obbefen.log.Logger.init(com.obbefen.log.SaveLogHelper.getTecomlogDirectory().toString());
		// Reads the OPENDEBUG int from the PREFS shared preferences with a default of 0, so
		// ObbefenApp.getAppInstance() must return a live app when the class loads; the value is
		// kept in Utils.opened and passed to Logger.OpenDebug.
		Utils.opened = ObbefenApp.getAppInstance().getSharedPreferences("PREFS", 0).getInt("OPENDEBUG", 0);
		com.obbefen.log.Logger.OpenDebug(Utils.opened);
		// Only the exact value 1 turns Logger.Debug on; 0, 2 or any other stored value leaves it
		// off.
		if (Utils.opened == 1) {
			com.obbefen.log.Logger.Debug = true;
		}else
		{
			com.obbefen.log.Logger.Debug = false;
		}
		Log.i("jdoe", "Logger.Debug:"+com.obbefen.log.Logger.Debug);
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances or register the listener
	 * twice; later calls just return the stored instance.
	 */
	public static synchronized TcCallManager GetInstance() 
	{
		if (mTcCallManager == null) {
			mTcCallManager = new TcCallManager();
			
			// Registration happens only on the call that creates the instance, so the listener is
			// added once.
			TcServiceCallback.addCallSateListener(mTcCallManager);
		}

		return mTcCallManager;
	}

	/**
	 * Calls native Init on the caller's thread and blocks until it returns; the int result is only
	 * logged. The executor is created here if absent, though Init itself does not use it.
	 */
	public void init() 
	{
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		// The random id ties this Start line to the matching End line when several commands
		// interleave in the log; the elapsed time is wall-clock milliseconds from
		// currentTimeMillis.
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->Init() Start, id=" + id + ", thread=" + Thread.currentThread().getName());		
		int result = Init();
		Log.e(TAG, "--->Init() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);
	}

	/**
	 * Runs native Destroy synchronously, then shuts the executor down and drops it; shutdown stops
	 * new submissions but lets any already queued OpenDoor tasks finish.
	 */
	public void destroy() 
	{
		// Creating an executor here guarantees es is non-null for the shutdown call below even
		// when no earlier wrapper ran.
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->Destroy() Start, id=" + id + ", thread=" + Thread.currentThread().getName());
		
		int result = Destroy();
		Log.e(TAG, "--->Destroy() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);		
		es.shutdown();		
		// Clearing the field lets a later wrapper create a new executor; reusing the shut-down one
		// would make OpenDoor1's execute throw RejectedExecutionException.
		es = null;
	}
	/**
	 * Logs the configuration XML in 80-character pieces, then passes the whole string to native
	 * Config; xml_string must not be null, or length() throws before anything reaches native code.
	 */
	public void config(final String xml_string)
	{		
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		int id = random.nextInt();
		long start = System.currentTimeMillis();
		Log.e(TAG, "--->Config() Start, id=" + id + ", thread=" + Thread.currentThread().getName());
		
		// log the config in chunks of 80 characters
		int length = xml_string.length();
		int i = 0;
		int step = 80;
		// One slot per full 80-character piece plus one for the tail. For a 170-character string,
		// len is 2, the loop fills pieces 0-80 and 80-160, and the last slot gets 160-170.
		String[] strs = new String[length/step + 1];
		int len = length/step;
		for(i=0;i<len;i++)
			strs[i] = xml_string.substring(i*step, (i+1)*step);
		// After the loop i equals len, so this fills the final slot. When the length is an exact
		// multiple of 80, say 160, the tail is an empty string and an empty log line is written.
		strs[i] = xml_string.substring(len*step, xml_string.length());
		
		for(i=0;i<strs.length;i++)
			Log.e(">>>", "--->\t" + strs[i]);
		
		// The full unsplit string is sent; the chunking only affects what is logged.
		int result = Config(xml_string);
		Log.e(TAG, "--->Config() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);
	}

	/**
	 * Runs native Start synchronously on the caller's thread; this class does not enforce any
	 * order among init, config and start.
	 */
	public void start() 
	{
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->Start() Start, id=" + id + ", thread=" + Thread.currentThread().getName());
		
		int result = Start();
		Log.e(TAG, "--->Start() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);
	}
	
	/**
	 * Sets the in-call flag before dialing, so the flag reads true even when MakeCall returns a
	 * failure code, since that result is only logged.
	 */
	public void makeCall(final String number) 
	{
		if (es == null) {
			es = Executors.newSingleThreadExecutor();
		}
		Settings.getInstance().setInCall(true);
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->MakeCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());	

		int result = MakeCall(number);
		Log.e(TAG, "--->MakeCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);
	}
	
	/**
	 * Passes number unchanged to native SinglePagingCall; like the other void wrappers, the status
	 * code is logged and then dropped.
	 */
	public void singlePagingCall(final String number)
	{	
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->SinglePagingCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());	
		
		int result = SinglePagingCall(number);
		Log.e(TAG, "--->SinglePagingCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);	
	}
		
	public void allPagingCall()
	{
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->AllPagingCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());	
		
		int result = AllPagingCall();
		Log.e(TAG, "--->AllPagingCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);	
	}
			
	public void voiceMailCall()
	{
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->VoiceMailCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());	
		
		int result = VoiceMailCall();
		Log.e(TAG, "--->VoiceMailCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);	
	}

	/**
	 * Clears the in-call flag before asking native code to end the call, so the flag reads false
	 * even if EndCall fails.
	 */
	public void endCall() 
	{
		Settings.getInstance().setInCall(false);
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->EndCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());				
		
		int result = EndCall();
		Log.e(TAG, "--->EndCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);	
	}	
	
	/**
	 * Like endCall, clears the in-call flag first and then runs native CancelConferenceCall.
	 */
	public void cancelConferenceCall()
	{
		Settings.getInstance().setInCall(false);
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->CancelConferenceCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());			
		
		int result = CancelConferenceCall();
		Log.e(TAG, "--->CancelConferenceCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);			
	}
	
	/**
	 * Leaves the in-call flag untouched; in this class only makeCall sets it to true.
	 */
	public void acceptCall()
	{
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->AcceptCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());			
		
		int result = AcceptCall();
		Log.e(TAG, "--->AcceptCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);			
	}
	
	public void rejectCall()
	{
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->RejectCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());			
		
		int result = RejectCall();
		Log.e(TAG, "--->RejectCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);			
	}
	
	/**
	 * The log shows dtmf cast to char, so 35 prints as # and 48 as 0, while the raw int goes to
	 * native SendDTMF.
	 */
	public void sendDTMF(final int dtmf)
	{
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->SendDTMF() Start, id=" + id + ", thread=" + Thread.currentThread().getName() + ", dtmf=" + (char) dtmf);			
		
		int result = SendDTMF(dtmf);
		Log.e(TAG, "--->SendDTMF() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);			
	}
	
	public void flashCall()
	{
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->FlashCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());			
		
		int result = FlashCall();
		Log.e(TAG, "--->FlashCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);			
	}
	
	public void holdCall()
	{
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->HoldCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());			
		
		int result = HoldCall();
		Log.e(TAG, "--->HoldCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);			
	}
	
	/**
	 * Unlike most wrappers, it neither checks the executor nor logs an id, so its Start and End
	 * lines can only be paired by their order in the log.
	 */
	public void resumeCall()
	{
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->ResumeCall() Start,, thread=" + Thread.currentThread().getName());			
		int result = ResumeCall();
		Log.e(TAG, "--->ResumeCall() End,, time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);			
	}
	
	/**
	 * Same shape as resumeCall, and its Start line also omits the thread name.
	 */
	public void switchCall()
	{
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->SwitchCall() Start ");			
		
		int result = SwitchCall();
		Log.e(TAG, "--->SwitchCall() End , time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);			
	}
	
	/**
	 * Passes the target number unchanged to native TransferCall; the result is logged, not
	 * returned.
	 */
	public void transferCall(final String number)
	{
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->TransferCall() Start, id=" + id + ", thread=" + Thread.currentThread().getName());			
		
		int result = TransferCall(number);
		Log.e(TAG, "--->TransferCall() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);			
		
	}

	public void phonePairingIG() 
	{		
		if (es == null)
			es = Executors.newSingleThreadExecutor();
		
		final int id = random.nextInt();
		final long start = System.currentTimeMillis();
		Log.e(TAG, "--->PhonePairingIG() Start, id=" + id + ", thread=" + Thread.currentThread().getName());			
		
		int result = PhonePairingIG();
		Log.e(TAG, "--->PhonePairingIG() End, id=" + id + ", time taken=" + (System.currentTimeMillis() - start) + ", result=" + result);			
	}
	
	// 设置IG WAN配置信息
	public int SetIGWANIP_J(
					String IG_WAN_Type,						//  IG WAN type
					String IG_Static_IP,					//  IG Static IP
					String IG_Static_Subnetmask,			//  IG Static Subnetmask
					String IG_Static_Gateway_IP,			//  IG Static Gateway IP
					String IG_Static_DNS_1,					//  IG Static DNS 1
					String IG_Static_DNS_2,					//  IG Static DNS 2
					String IG_PPPoE_Username,				//  IG PPPoE Username
					String IG_PPPoE_Password,				//  IG PPPoE PWD
					String IG_Username,						//  IG Username
					String IG_Password						//  IG Password
					) 
	{
		// Builds a flat Config document with one element per argument in this fixed order and
		// returns native SetIGWANIP's result directly, unlike the void wrappers. Values are
		// inserted as given with no escaping, and a null argument becomes the text null.
		StringBuilder sb = new StringBuilder();

		sb	.append("<Config>")		
			.append("<Line_IgWanType>"+IG_WAN_Type+"</Line_IgWanType>")
			.append("<Line_IgStaticIp>"+IG_Static_IP+"</Line_IgStaticIp>")
			.append("<Line_IgStaticSubnetMask>"+IG_Static_Subnetmask+"</Line_IgStaticSubnetMask>")
			.append("<Line_IgStaticGatewayIp>"+IG_Static_Gateway_IP+"</Line_IgStaticGatewayIp>")
			.append("<Line_IgStaticDNS1>"+IG_Static_DNS_1+"</Line_IgStaticDNS1>")
			.append("<Line_IgStaticDNS2>"+IG_Static_DNS_2+"</Line_IgStaticDNS2>")
			.append("<Line_IgPPPoEUsername>"+IG_PPPoE_Username+"</Line_IgPPPoEUsername>")
			.append("<Line_IgPPPoEPassword>"+IG_PPPoE_Password+"</Line_IgPPPoEPassword>")
			.append("<Line_IgUsername>"+IG_Username+"</Line_IgUsername>")
			.append("<Line_IgPassword>"+IG_Password+"</Line_IgPassword>")
			.append("</Config>");

		// Only the WAN type is logged; the addresses and credentials are not written to the log.
		Log.d(TAG, "SetIGWANIP_J() type="+IG_WAN_Type);
		return SetIGWANIP(sb.toString());
	}		
	
	//设置WiFi配置信息
	public int SetIGWiFiSecurity_J(String IG_Wifi_Security_Mode,
								   String IG_Wifi_Key,
								   String IG_Username,
								   String IG_Password)
	{
		// Same pattern as SetIGWANIP_J with four elements, returning native SetIGWiFiSecurity's
		// result to the caller.
		StringBuilder sb = new StringBuilder();

		sb	.append("<Config>")		
			.append("<Line_IgWifiSecurityMode>"+IG_Wifi_Security_Mode+"</Line_IgWifiSecurityMode>")
			.append("<Line_IgWifiKey>"+IG_Wifi_Key+"</Line_IgWifiKey>")
			.append("<Line_IgUsername>"+IG_Username+"</Line_IgUsername>")
			.append("<Line_IgPassword>"+IG_Password+"</Line_IgPassword>")
			.append("</Config>");

		// Logs only the security mode, leaving the key and credentials out of the log.
		Log.d(TAG, "SetIGWiFiSecurity_J() mode="+IG_Wifi_Security_Mode);
		return SetIGWiFiSecurity(sb.toString());
	}
	
	// 在后台线程中开门
	public int OpenDoor1(final String odpNumer, final String odpPassword) 
	{
		Log.i(TAG, "Begin:"+"OpenDoor1(),odpNumber =" + odpNumer+"odpPassword =" +"***");
		int ret = 0;
		if (es == null)
			es = Executors.newSingleThreadExecutor();

		// Queued on the single-thread executor, so OpenDoor runs off the caller's thread, door
		// requests execute one after another, and this method returns before the door call
		// finishes.
		es.execute(new Runnable() 
		{
			@Override
			public void run() 
			{
				OpenDoor(odpNumer, odpPassword);
			}
		});
		Log.i(TAG, "End:"+"OpenDoor1()");
		// Always 0: the native OpenDoor result is discarded inside the task, so the return value
		// cannot tell success from failure.
		return ret;
	}

	/**
	 * Forwards a visual state change to TcServiceCallback and returns its result, then re-applies
	 * the microphone gain when that call changed the call type. Any exception is printed and the
	 * method returns 0 if forwarding threw, or the forwarded result if a later step threw.
	 */
	public int OnVisualStateChange(int state, String number, String displayName, String optionalReason, int optional) 
	{
		int ret = 0;

		Log.i(TAG, "VisualStateChange /state=" + state + " /number=" + number + " /trunkIndex=" + displayName + " /optionalReason=" + optionalReason + " /optional=" + optional);
		
		//处理micGain
		
		try {

			// The snapshot must be taken before forwarding, because the comparison below looks for
			// a callType change made during that forwarded call.
			TcServiceCallback.preCallType = TcServiceCallback.getInstance().callType;
			ret = TcServiceCallback.getInstance().OnVisualStateChange(state, number, displayName, optionalReason, optional);
			Log.i(TAG, "preCallType:"+TcServiceCallback.preCallType+"/callType:"+TcServiceCallback.getInstance().callType);
			
			// Gain is set only on a change of type, so repeated events for the same call type do
			// not reset the microphone.
			if(TcServiceCallback.preCallType !=TcServiceCallback.getInstance().callType)
			{

				float micGain = Utils.getMcGainData();

				// Type 0 gets the stored gain as it is.
				if(TcServiceCallback.getInstance().callType==0)
				{
					Log.i(TAG, "micGain:"+micGain+"/call type:0 Trunk");
					MediaEngineCoreManager.getInstance().SetMic(micGain);
				}
				
				
				
				if(TcServiceCallback.getInstance().callType ==1)
				{
					// Type 1 scales the stored gain by 0.707, so 2.0 becomes about 1.414. Types
					// other than 0 and 1 leave the microphone gain unchanged.
					float tem = (float) (micGain*0.707);
					Log.i(TAG, "micGain float:"+tem+"/call type:1 ICM");
					MediaEngineCoreManager.getInstance().SetMic(tem);
				}

			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	//  回调注册状态
	public int OnSipRegistrationStateChange(int state, int reason, int expireTime) 
	{
		int ret = 0;

		Log.i(TAG, "SipRegistrationStateChange" + state + ":" + reason + "  expireTime:"+expireTime);
		// Only state 1 updates the shared expiry; expireTime is not passed on to
		// TcServiceCallback, so this static field is where the value is kept.
		if(state == 1){
			TcCallManager.expireTimeFromCM = expireTime;
		}

		try {
			// Exceptions from the listener are printed and swallowed; the return value is 0 either
			// way.
			TcServiceCallback.getInstance().OnSipRegistrationStateChange(state, reason);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	//  Message waiting indicator
	public int OnMWIStateChange(int numberNew, int numberNewUrgent, int numberOld, int numberOldUrgent) 
	{
		int ret = 0;
		Log.i(TAG, "MWIStateChange " + "/numberNew=" + numberNew + " /numberNewUrgent=" + numberNewUrgent + " /numberOld=" + numberOld + " /numberOldUrgent=" + numberOldUrgent);
		try {
			TcServiceCallback.getInstance().OnMWIStateChange(numberNew, numberNewUrgent, numberOld, numberOldUrgent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	//  Trunk Indicator
	public int OnTrunkLEDStateChange(int PSTN1, int PSTN2, int PSTN3, int PSTN4) 
	{
		int ret = 0;
		Log.i(TAG, "TrunkLEDStateChange" + " /PSTN1=" + PSTN1 + " /PSTN2=" + PSTN2 + " /PSTN3=" + PSTN3 + " /PSTN4=" + PSTN4);
		try {
			TcServiceCallback.getInstance().OnTrunkLEDStateChange(PSTN1, PSTN2, PSTN3, PSTN4);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}


	//  Play tone
	public int OnPlayTone(int toneId) 
	{
		int ret = 0;
		Log.i(TAG, "OnPlayTone " + "/toneId=" + toneId);
		try {
			TcServiceCallback.getInstance().OnPlayTone(toneId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Receives both rates and discards them: nothing is logged or forwarded, and the result is
	 * always 0.
	 */
	public int OnRTPRxTxRate(int RxRate, int TxRate) 
	{
		int ret = 0;
		
		return ret;
	}

	//  Call Function Button Status
	public int OnCallFunctionButtonStatus(int buttonType, int status) 
	{
		int ret = 0;
		Log.i(TAG, "status =" + status);

		// Not wrapped in try/catch, unlike most callbacks here, so an exception from the listener
		// propagates out of this method.
		TcServiceCallback.getInstance().onCallFunctionButtonStatus(buttonType, status);
		return ret;
	}

	//  反馈协议中的errorCode给UI
	public int OnProtocolErrorInfo(int errorCode) 
	{
		int ret = 0;
		Log.i(TAG, "OnProtocolErrorInfo() errorCode =" + errorCode);

		// No try/catch, so listener exceptions propagate here as well.
		TcServiceCallback.getInstance().OnProtocolErrorInfo(errorCode);
		return ret;
	}

	//Hold时发生的错误信息给UI界面
	public int OnHoldErrorInfo(int errorCode) 
	{
		int ret = 0;
		Log.i(TAG, "OnHoldErrorInfo() errorCode =" + errorCode);

		// No try/catch, so listener exceptions propagate here as well.
		TcServiceCallback.getInstance().OnHoldErrorInfo(errorCode);
		return ret;
	}

	// IG discovery result
	public int OnFoundIG(int result) 
	{
		int ret = 0;
		Log.i(TAG, "OnFoundIG,result:" + result);
		try {
			TcServiceCallback.getInstance().OnFoundIG(result);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// Unregister result
	public int OnUnregisterResult(int result) 
	{
		int ret = 0;
		Log.i(TAG, "onUnregisterResult,result:" + result);
		
		try {
			TcServiceCallback.getInstance().OnUnregisterResult(result);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public int OnUserCallParametersInfo(int callWaiting,
										int callWaitingTone, 
										int DND, 
										int noAnswerForwardTime,
										String noAnswerForward,
										int noAnswerForwardType,
										String DNDForward,
										int DNDForwardType,
										String alwaysForward,
										int alwaysForwardType,
										String busyForward,
										int busyForwardType) 
	{
		int ret = 0;
		Log.i(TAG, "OnUserCallParametersInfo");
		
		try {
			// All twelve settings are forwarded in the order received; none of their values are
			// logged.
			TcServiceCallback.getInstance().OnUserCallParametersInfo(callWaiting, callWaitingTone, DND, noAnswerForwardTime, noAnswerForward, noAnswerForwardType, DNDForward, DNDForwardType, alwaysForward, alwaysForwardType, busyForward, busyForwardType);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	//  PhoneBook
	public int OnPhonebookStateChange(int[] type, 
									  int[] ext,
									  String[] localPhoneNumber,
									  String[] displayName2,
									  String[] extNumber) 
	{
		int ret = 0;
		Log.i(TAG, "PhonebookStateChange");

		try {
			// The arrays are passed through as references, so the receiver sees the same array
			// objects; nothing per entry is logged.
			TcServiceCallback.getInstance().OnPhonebookStateChange(type, ext, localPhoneNumber,displayName2,extNumber);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	//  ODP change
	public int OnODPChange(String[] DisplayName, 
						   String[] ODPNumber,
						   String[] ODPIPInfo,
						   int[]    ODPPort,
						   char[]   ODPPasswordFlag,
						   char[]   ODPStatus,
						   char[]   ODPFailCode) 
	{
		int ret = 0;

		// The loop bound comes from DisplayName, so every other array must be at least as long or
		// the log line throws ArrayIndexOutOfBoundsException before forwarding; a null DisplayName
		// throws NullPointerException. The char arrays are logged as numeric codes, so a char of
		// value 1 prints as 1.
		for (int i = 0; i < DisplayName.length; i++) 
		{
			Log.i(TAG, "OnODPChange()" + 
				"DisplayName =" + DisplayName[i] + ", ODPNumber =" + ODPNumber[i] + ", ODPIPInfo = " + ODPIPInfo[i] + ", ODPPort"
				+ ODPPort[i] + ", ODPPasswordFlag" + String.valueOf((int) ODPPasswordFlag[i]) + ",ODPStatus =" + String.valueOf((int) ODPStatus[i]) + ", ODPFailCode =" + String.valueOf((int) ODPFailCode[i]));
		}

		// No try/catch, so a listener exception propagates to the caller of this method.
		TcServiceCallback.getInstance().OnODPChange(DisplayName, ODPNumber, ODPIPInfo, ODPPort, ODPPasswordFlag, ODPStatus, ODPFailCode);
		return ret;
	}

	//  IPCamera Change
	public int OnIPCameraStateChange(int[] type, 
									 int[] status, 
									 String[] DisplayName,
									 String[] URLInfo) 
	{
		int ret = 0;
		// Same indexing rule as OnODPChange: type, status and URLInfo need at least
		// DisplayName.length entries.
		for (int i = 0; i < DisplayName.length; i++) 
		{
			Log.i(TAG, "OnIPCameraStateChange()" + " Type =" + type[i] + ", status =" + status[i] + ", DisplayName =" + DisplayName[i] + ", URLInfo =" + URLInfo[i]);
		}

		TcServiceCallback.getInstance().OnIPCameraStateChange(type, status, DisplayName, URLInfo);
		return ret;
	}

	//  IG配置信息
	public int OnIGParametersChange(String Authentication_Result,
									String IG_WAN_Type,
									String IG_Static_IP,
									String IG_Static_Subnetmask,
									String IG_Static_Gateway_IP,
									String IG_Static_DNS_1,
									String IG_Static_DNS_2,
									String IG_PPPoE_Username,
									String IG_PPPoE_PWD,
									String IG_Wifi_Security_Mode,
									String IG_Wifi_Key,
									String IG_VPN,
									String IG_Remote_Log) 
	{
		int ret = 0;
		// Forwarded before logging, so the log line appears only if forwarding returns normally;
		// the PPPoE password and Wi-Fi key are written as *** in the log.
		TcServiceCallback.getInstance().OnIGParametersChange(Authentication_Result, 
				IG_WAN_Type, 
				IG_Static_IP, 
				IG_Static_Subnetmask, 
				IG_Static_Gateway_IP, 
				IG_Static_DNS_1, 
				IG_Static_DNS_2, 
				IG_PPPoE_Username, 
				IG_PPPoE_PWD, 
				IG_Wifi_Security_Mode, 
				IG_Wifi_Key,
				IG_VPN,
				IG_Remote_Log);

		Log.i(TAG, 
			"Authentication_Result =" + Authentication_Result + 
			", IG_WAN_Type =" + IG_WAN_Type + 
			", IG_Static_IP =" + IG_Static_IP + 
			", IG_Static_Subnetmask =" + IG_Static_Subnetmask + 
			", IG_Static_Gateway_IP =" + IG_Static_Gateway_IP + 
			", IG_Static_DNS_1 =" + IG_Static_DNS_1 + 
			", IG_Static_DNS_2 = " + IG_Static_DNS_2 + 
			", IG_PPPoE_Username = " + IG_PPPoE_Username +
			", IG_PPPoE_PWD = " + "***" + 
			", IG_Wifi_Security_Mode = " + IG_Wifi_Security_Mode +
			", IG_Wifi_Key = " + "***"+
			", IG_VPN = "+IG_VPN+
			", IG_Remote_Log = " + IG_Remote_Log);
		return ret;
	}

	// IG system info
	public int OnIGSystemInfo(int typeId,int igModel, int meetingroomNumber, String version)
	{
		int ret = 0;
		Log.i("rk", "OnIGSystemInfo, IGType:"+String.valueOf(typeId)+", igModel:"+String.valueOf(igModel)+", meetingroom:"+String.valueOf(meetingroomNumber)+", version:"+version);
		try
		{
			TcServiceCallback.getInstance().OnIGSystemInfo(typeId,igModel, meetingroomNumber, version);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	// IG new version info
	public int OnIGNewVersionInfo(int haveNewVersion, String newVersionInfo, String newVersionReleaseNote)
	{
		int ret = 0;
		Log.i("TcCallManager", "OnIGNewVersionInfo, haveNewVersion:"+String.valueOf(haveNewVersion)+", newVersionInfo:"+newVersionInfo+", newVersionReleaseNote:"+newVersionReleaseNote);
		try
		{
			TcServiceCallback.getInstance().OnIGNewVersionInfo(haveNewVersion, newVersionInfo, newVersionReleaseNote);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public int OnRegisterAccountInfo(String sipUserName,String sipUserPassword,String IGFirstProxyServerIP,int IGFirstProxyServerPort,String IGFirstOutboundProxyServerIP,int IGFirstOutboundProxyServerPort, String IGSecondProxyServerIP,int IGSecondProxyServerPort, String IGSecondOutboundProxyServerIP,int IGSecondOutboundProxyServerPort)
	{
		int ret = 0;
		Log.i("TcCallManager", "OnRegisterAccountInfo, sipUserName:"+sipUserName+", sipUserPassword:"+"***"
				+", IGFirstProxyServerIP:"+IGFirstProxyServerIP+", IGFirstProxyServerPort:"+IGFirstProxyServerPort+", IGFirstOutboundProxyServerIP:"+IGFirstOutboundProxyServerIP
				+", IGFirstOutboundProxyServerPort:"+IGFirstOutboundProxyServerPort
				+", IGSecondProxyServerIP:"+IGSecondProxyServerIP+", IGSecondProxyServerPort"+IGSecondProxyServerPort
				+", IGSecondOutboundProxyServerIP"+IGSecondOutboundProxyServerIP+", IGSecondOutboundProxyServerPort"+IGSecondOutboundProxyServerPort);
		// The real password is forwarded while the log shows ***; there is no try/catch, so
		// listener exceptions propagate.
		TcServiceCallback.getInstance().OnRegisterAccountInfo(sipUserName, sipUserPassword, IGFirstProxyServerIP, IGFirstProxyServerPort, IGFirstOutboundProxyServerIP, IGFirstOutboundProxyServerPort, IGSecondProxyServerIP, IGSecondProxyServerPort, IGSecondOutboundProxyServerIP, IGSecondOutboundProxyServerPort);
		return ret;
	}
	
	public int OnSpecialStatus(int callType, int callStatus)
	{
		int ret = 0;
		// Logs through ObbefenLog with the runtime class name as its tag and forwards without a
		// try/catch.
		ObbefenLog.Log_i(getClass().toString(), "OnSpecialStatus, callType:" + String.valueOf(callType) + " Status:" + String.valueOf(callStatus));
		TcServiceCallback.getInstance().OnSpecialStatus(callType, callStatus);
		return ret;
	}
	
    public int OnSpecialNumber(String externtionStart, String externtionEnd,String pstnStart, String pstnEnd)
    {
    	int ret = 0;
    	Log.i("rk", "OnSpecialNumber, externtionStart:"+externtionStart+", externtionEnd:"+externtionEnd+", pstnStart:"+pstnStart+", pstnEnd:"+pstnEnd);
    	try {
    		// This callback and the three after it return 1 when the listener throws and 0
    		// otherwise, unlike the earlier callbacks that return 0 either way.
    		TcServiceCallback.getInstance().OnSpecialNumber(externtionStart, externtionEnd, pstnStart, pstnEnd);
    	} catch (Exception e) {
    		e.printStackTrace();
    		ret = 1;
    	}
		return ret;
    }
    
    
    public int OnMeetingroomNumber(String meetingroomStartNumber,String meetingroomEndNumber)
    {
    	int ret = 0;
    	Log.i("rk", "OnMeetingroomNumber, meetingroomStartNumber:"+meetingroomStartNumber+", meetingroomEndNumber:"+meetingroomEndNumber);
    	try {
    		TcServiceCallback.getInstance().OnMeetingroomNumber(meetingroomStartNumber, meetingroomEndNumber);
    	} catch (Exception e) {
    		e.printStackTrace();
    		ret = 1;
    	}
		return ret;
    }
    
    public int OnVPNResult(int status, int result)
    {
    	int ret = 0;
    	Log.i("rk", "OnVPNResult, status:"+status+", result:"+result);
    	try {
    		TcServiceCallback.getInstance().OnVPNResult(status, result);
    	} catch (Exception e) {
    		e.printStackTrace();
    		ret = 1;
    	}
		return ret;
    }
    
    public int OnRemoteLogResult(int status, int result)
    {
    	int ret = 0;
    	Log.i("rk", "OnRemoteLogResult, status:"+status+", result:"+result);
    	try {
    		TcServiceCallback.getInstance().OnRemoteLogResult(status, result);
    	} catch (Exception e) {
    		e.printStackTrace();
    		ret = 1;
    	}
		return ret;
    }

    @Override
	public void onCallState(TcServiceCallback.CallState cs) {
		if (cs.state == 0) {
			Settings.getInstance().setInCall(false);
		}
	}
    
	// JNI层的native函数
	private native int Init();

	/**
	 * The private native methods are reached only through the logging wrappers above; the public
	 * ones, including Destroy, Config, Start and MakeCall, which also have wrappers, can be called
	 * directly, skipping the wrappers' logging and in-call flag updates.
	 */
	public native int Destroy();

	/**
	 * Receives the whole XML string that config logs in pieces.
	 */
	public native int Config(String xmlString);

	public native int Start();
	
	public native int EnableTransform(int enable);

	public native int Register(int index);

	public native int SendRegister(int index);

	public native int StopRegister(int index);

	public native int Reregister(int index);

	public native int MakeCall(String number);
	
	private native int SinglePagingCall(String number);
	
	private native int VoiceMailCall();
	
	private native int AllPagingCall();

	/**
	 * Called by the OpenDoor1 task on the executor thread; a direct call runs on the caller's
	 * thread instead and returns its status.
	 */
	public native int OpenDoor(String number, String password);

	private native int EndCall();
	
	public native int ReleaseAndAnswerCall();
	
	public native int EndAllCall();
	
	private native int CancelConferenceCall();

	private native int AcceptCall();
	
	private native int RejectCall();
	
	private native int SendDTMF(int dtmf);
	
	private native int FlashCall();
	
	private native int HoldCall();
	
	private native int ResumeCall();
	
	private native int SwitchCall();
	
	public native int HoldAndAnswerCall();
	
	private native int TransferCall(String number);
	
	public native int ThreeWayConferenceCalll();
	
	private native int PhonePairingIG();
	
	
	public native int CancelCall();
	public native int Unregister(int index);

	public native int LogoutIgSetup(int index);

	public native int SetIGAuthenticate(String username, String password);

	/**
	 * Takes the XML document that SetIGWANIP_J builds.
	 */
	public native int SetIGWANIP(String wanConfig);

	/**
	 * Takes the XML document that SetIGWiFiSecurity_J builds.
	 */
	public native int SetIGWiFiSecurity(String securityConfig);

	public native int SendKeepAlive(int index);

	public native int InquireLiveStatus();

	public native int IGCPStart(int igcpType, String iGCPParam);

	public native int IGCPStop(int igcpType);

	// 重设置IGCP Server
	public native int IgcpSetDefault();

	// 启动IG升级
	public native int StartIGUpgrade();
	
	public native int CheckIGUpgrade(String version);

	public native int SetIGVPN(byte enable);

	public native int SetIGRemoteLog(byte enable);

	/**
	 * count is passed separately from the array, and this class does not check that it matches
	 * removeTable.length.
	 */
	public native int SetIGRemoveTable(String []removeTable,int count);
}
