/*
 * Listens to the system telephony call state and reconciles it with the current SIP call held in
 * TcServiceCallback. Each state change is recorded in the static MobilePhoneState. When a system
 * call rings during a SIP call, an outgoing SIP call (state 1) is cancelled and an incoming one
 * (state 3) is rejected. Any other SIP call is either held or, for broadcast, voicemail and
 * meeting-room numbers, ended with a toast. When the system call returns to idle after such a
 * hold, and the SIP call is in state 4, 5 or 6, MainActivity is brought to the front. The listener
 * is registered in onCreate and removed in onDestroy.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PhoneStateListenerService extends Service  {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Kept for the Toast shown from the listener callback.
		mContext = this;
		initPhoneStateListener();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tm != null && mPhoneStateListener != null) {
			// LISTEN_NONE stops all callbacks to this listener before the reference is dropped.
			tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			mPhoneStateListener = null;
		}
		Log.i(TAG, "PhoneStateListenerService onDestroy()");
	}

	/**log tag*/
	public static final String TAG = "PhoneStateListenerService";
	/** telephony manager*/
	TelephonyManager tm;
	private TcPhoneStateListener mPhoneStateListener;
	public Context mContext;
	
	/**
	 *  mobile call status
	 *  1:mobile is calling
	 */
	public static int MobilePhoneState = 0;
	/**
	 * Set only when this class puts a SIP call on hold, and cleared on every idle state, so
	 * MainActivity is reopened at most once per hold.
	 */
	private static  boolean isHeld = false;
	
	private void initPhoneStateListener()
	{
		tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new TcPhoneStateListener();
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Uses reflection to fetch the hidden getITelephony method; it throws NoSuchMethodException
	 * when the TelephonyManager class lacks it.
	 */
	public ITelephony getITelephony(TelephonyManager tmg) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException,
	InvocationTargetException {
		//通过系统的TelephonyManager getITelephony()获取私有的ITelephony接口，下面就可以忽略TelephonyManager的存在
		Method getITelephonyMethod = tmg.getClass().getDeclaredMethod("getITelephony");
		//私有的接口需要设置成可见
		getITelephonyMethod.setAccessible(true);
		return (ITelephony)getITelephonyMethod.invoke(tmg);
	}
	
	/**
	 * 系统电话状态接收类
	 */
	class TcPhoneStateListener extends PhoneStateListener
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			
			switch(state)
			{
				/** no mobile call */
				case TelephonyManager.CALL_STATE_IDLE:
					// Idle and ringing store the TelephonyManager constants, while off-hook stores
					// 1, so ringing and off-hook both read as 1.
					MobilePhoneState = TelephonyManager.CALL_STATE_IDLE;
					Log.i("rk", "PhoneStateListenerService, system call idle.");
					
					if(isHeld && (TcServiceCallback.getInstance().mCurrentCallState == 4
								||TcServiceCallback.getInstance().mCurrentCallState == 5 || TcServiceCallback.getInstance().mCurrentCallState == 6))
					{
						Intent intent = new Intent();
						intent.setClass(PhoneStateListenerService.this, com.obbefen.m51.MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					isHeld = false;
					break;
				/** incoming call */
				case TelephonyManager.CALL_STATE_RINGING:
					MobilePhoneState = TelephonyManager.CALL_STATE_RINGING;
					Log.i("rk", "PhoneStateListenerService, system call ringing.");

					// With no SIP call (state 0), a ringing system call is left alone.
					if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
						/** end the call*/
						Log.i("rk", "PhoneStateListenerService, end mobile call");
						try {
							if(TcServiceCallback.getInstance().mCurrentCallState == 1)
							{
								TcCallManager.GetInstance().CancelCall();
								// Returning here skips the super call at the end of the method.
								return;
							}
							else if(TcServiceCallback.getInstance().mCurrentCallState == 3)
							{
								TcCallManager.GetInstance().rejectCall();
								return;
							}
							else
							{
								/** call state: start call or in call .*/
								String sipTel = TcServiceCallback.getInstance().mCallerNumber;
								Log.i("rkt", "num:"+sipTel);
								PhoneUtils.PhoneType mPhoneType = PhoneUtils.getPhoneType(sipTel);
								
								// True means the SIP call will be ended; false means it will be
								// put on hold.
								Boolean isHold = false;
								if(mPhoneType.equals(PhoneUtils.PhoneType.BroadCall)){
									Log.i("rkt", "PhoneType.BroadCall");
									isHold = true;
								}else if(mPhoneType.equals(PhoneUtils.PhoneType.VoiceMailCall)){
									Log.i("rkt", "PhoneType.VoiceMailCall");
									isHold = true;
								}else{
									String start = TcServiceCallback.getInstance().mStartMettingroom;
									String end = TcServiceCallback.getInstance().mEndMettingroom;
									try {
										// A numeric caller inside the meeting-room range is ended.
										// For example, with start "800", end "899" and caller
										// "850", the call is ended. If parsing fails, the call is
										// ended unless start or end is empty, in which case it is
										// held.
										int num = Integer.valueOf(TcServiceCallback.getInstance().mCallerNumber);
										if(num >= Integer.valueOf(start) && num <= Integer.valueOf(end)){
											isHold = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
										isHold = true;
										if(TextUtils.isEmpty(start) || TextUtils.isEmpty(end)){
											isHold = false;
										}
									}
									
								}
								
								Log.i("rkt", " action type:"+isHold);
								if (!isHold) {
									TcCallManager.GetInstance().holdCall();
									// Recording the hold is what lets the idle case later reopen
									// MainActivity.
									isHeld = true;
								}
								if(isHold){
									Toast.makeText(mContext, R.string.status_end_call, Toast.LENGTH_LONG).show();
									TcCallManager.GetInstance().endCall();
								}
							}
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}

					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					// 1 matches the field's doc comment: a mobile call is in progress.
					MobilePhoneState = 1;
					Log.i("rk", "PhoneStateListenerService, system call talkimg.");
					break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

}
