/*
 * Wraps a native media engine as a lazily created process-wide singleton. Loading the class loads
 * the codec and utility libraries, plus an engine library chosen by TcServiceCallback.appType. The
 * first getInstance call sets up the engine with echo-canceller, gain and jitter settings from
 * Utils, then a timer calls Iterate every 100 ms until releaseMediaEngineResource runs.
 */
package com.obbefen.v2ware;

import android.util.Log;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class MediaEngineCoreManager {

	private static MediaEngineCoreManager _instance = null;
	
	private static final Object key = new Object();

	private final Timer mTimer;

	public static MediaEngineCoreManager getInstance() {
		// Locking on key means concurrent first calls create only one instance.
		synchronized (key) {
			if (_instance == null) {
				_instance = new MediaEngineCoreManager();
			}
			return _instance;
		}
	}

	static {
		System.loadLibrary("avutil");
		System.loadLibrary("avcore");
		System.loadLibrary("avcodec");
		System.loadLibrary("swscale");

		System.loadLibrary("os_utils");
		// Load the media engine library that matches the app variant
		if (TcServiceCallback.appType == 0) {
		    System.loadLibrary("CM_IP3051");
		} else if (TcServiceCallback.appType == 1) {
		    System.loadLibrary("CM_IP3054");		    
		}
	}

	private MediaEngineCoreManager() {
		Log.e(getClass().getSimpleName(), "MediaEngineCoreManager()-->Init()");
		int enableEchoCanceller = 0;
		// Init receives 1 only when the device reports a built-in echo canceller, otherwise 0.
		if (Utils.hasBuiltInEchoCanceller()) {
			enableEchoCanceller = 1;
		}
		float mcGain = Utils.getMcGainData();
    	float pilayGain = Utils.getPlayGainData();
    	Log.i("rk_tst", "init mic gain : " + mcGain);
    	Log.i("rk_tst", "init play gain : " + pilayGain);
		// Init takes only the mic gain; the play gain is applied afterwards through SetPlayGain.
		Init(enableEchoCanceller, mcGain );

    	int jitter_value = Utils.getJitterValue();
		Log.i("rk_tst", "jiiter value : " + jitter_value);
    	SetJitterAudio(jitter_value);
    	SetPlayGain(pilayGain);
		// Drive the native engine every 100 ms
		mTimer = new Timer();
		TimerTask lTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Iterate();
			}
		};
		// With zero delay the first Iterate runs at once on the timer thread, and fixed-rate
		// scheduling catches up on late ticks.
		mTimer.scheduleAtFixedRate(lTask , 0, 100);

	}

	public boolean useSoftvolume() {
		return true;
	}

	public boolean isUserRestriction() {
    	return true;
	}

	public void releaseMediaEngineResource() {
		Log.e(getClass().getSimpleName(), "releaseMediaEngineResource()-->Stop()");
		// Cancelling first stops new Iterate ticks before Stop, though a tick already running may
		// still finish.
		mTimer.cancel();
		Stop();
	}

	private native int Init(int enableEchoCanceller, float mcGain);
	private native int Stop();

	public native int Iterate();
	public native void SendDTMF(char dtmf);
	public native int SetJitterAudio(int jitter);
	public native int SetMic(float gain);
	public native int SetMicGain(float gain);
	public native int SetPlayGain(float gain);
	public native void MuteMIC(int mute);

}
