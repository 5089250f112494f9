package com.obbefen.ip3052.framework.service;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.config.Config;
import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.ip3052.util.ProtoPhonebookState;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.R;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.setting.ig7200.IGWifiSecuritySettings;
import com.obbefen.m51.setting.ig7200.SettingsParameters;
import com.obbefen.m51.setting.profiles.FunctionInfo;
import com.obbefen.m51.setting.profiles.RegisterInfo;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.HomeToIntentHelper;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.support.ToneRingManager;
import com.obbefen.m51.widget.ContactItem;
import com.obbefen.m51.widget.SipContacts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class TcServiceCallback {
	private static final String TAG = "TcServiceCallback";
	public static interface IProtocolErrorInfoListener{
		public void OnProtocolError(int errorCode);
	}
	
	public static interface IHoldErrorInfoListener{
		public void OnHoldError(int errorCode);
	}
	
	public static interface IRegisterListener{
		public void onRegisterStatus(int Status);
	}
	public static interface ILoginListener {
		public void onLoginState(int state,int reason);
	}

	public static interface IIGLoginListener {
		public void onIGLoginState(String AuthenticationResult);
		
	}
	public static interface IIGSetStatusListener {
		public void IGSetStatus(String AuthenticationResult,int status);
		
	}
	public static interface ICallStateListener {
		public void onCallState(CallState  callState);
		
	}
	public static interface ILedListener {
		public void onLedChanged(int PSTN1, int PSTN2, int PSTN3, int PSTN4);
	}
	
    public static interface IMessageListener {   
    	public  void updateMessageCount(int num, int oldnum);

    }
    
	public static interface IVmNotify {
		public void onVmNumberChange();
	}
	
	public static interface IPhoneNumberListener {
		public void onPhoneNumberChange();
	}
	
	public static interface ITypeListener {
		public void onTypeChanged(int type);
	}
	public static interface IIGNewVersionInfoListener {
		public void onIGNewVersionDetailInfo(int haveNewVersion, String newVersionInfo, String newVersionReleaseNote);
	}
	
	public static interface IIpcameraNotify {
		public void onChange();
	}
	
	public static interface INewCallStatusListener {
		public void onCallFunctionButtonStatus(int button,int Status);
	}
	public static interface IOnSpecialStatus {
		public void gainSpecialStatus(int status, int result);
	}
	
	public static interface ILineStatus {
		public void onLineStatus(int status);
	}
	
	public static interface ILineStatus_alarm {
		public void onLineStatus_alarm(int status);
	}
	public static interface IVmPageNumberListener{
		public void gainVmPageNumber(String data1, String data2, String data3, String data4, String data5);
	}
	
	public static interface IOpenDoorListener{
		public void onOpenDoorState(char odpStatus[], char failCode[]);
	}
	public static interface ICompletePhoneBook{
		public void onSyncComplete();
	}
	public static interface IGetRingTone{
		public void onRingTone(int toneId);
	}
	public static interface IRingBackTone{
		public void onRingBackTone(int toneId);
	}
	public static interface IHaveFoundIG{
		public void onHaveFoundIG(int result);
	}
	public static interface IResetAccount{
		public void onResetAccount();
	}
	public static interface IRemoteLogResult{
		public void onRemoteLogResult(int status,int result);
	}
	public static interface IVPNResult{
		public void onVPNResult(int status,int result);
	}
	private static IVPNResult mListenerVPNResult = null;
	private static IRemoteLogResult mListenerRemoteLogResult = null;
	private static IResetAccount mListenerResetAccount = null;
	
	public static String[] igPhoneName;
	public static String[] igPhoneNumber;
	public static String tranferNumber;
	public static int TC_CM_CALL_OPT_IG_TRUNKCALL = 8;
	public static int TC_CM_CALL_OPT_TONE_IN_SIP = 16;
	public static int TC_CM_CALL_OPT_IGPAGING = 1;
	public static HashMap<String, String> ipphoneNumberName = new HashMap<String, String>();
	
	private TcServiceCallback() {
	}
	
	public static void setIVPNResult(IVPNResult context){
		mListenerVPNResult = context;
	}
	public static void setIRemoteLogResult(IRemoteLogResult context){
		mListenerRemoteLogResult = context;
	}
	public static void setIResetAccount(IResetAccount context){
		mListenerResetAccount = context;
	}
	
   private static HashSet<IIpcameraNotify> mIpcameraNotifyListener = new HashSet<IIpcameraNotify>();
   public static void addIpcameraNotifyListener(IIpcameraNotify one){
	   mIpcameraNotifyListener.add(one);
   }
   public static void dellIpcameraNotifyIGListener(IIpcameraNotify one){
	   mIpcameraNotifyListener.remove(one);
   }
   private static HashSet<IVmNotify> mVmNumberListener= new HashSet<IVmNotify>();
   public static void addVmNotifyListener(IVmNotify one){
	   mVmNumberListener.add(one);
   }
   public static void dellVmNotifyIGListener(IVmNotify one){
	   mVmNumberListener.remove(one);
   }
   private static HashSet<IHaveFoundIG> mFoundIGListener = new HashSet<IHaveFoundIG>();
   public static void addFoundIGListener(IHaveFoundIG one){
	   mFoundIGListener.add(one);
   }
   public static void dellFoundIGListener(IHaveFoundIG one){
	   mFoundIGListener.remove(one);
   }
   private static TcServiceCallback mTcServiceCallback = null;
   private static HashSet<ICallStateListener> mCallStateListener = new HashSet<ICallStateListener>();
   private static IMessageListener messageListener;
   private static HashSet<ILoginListener> mRegListener = new  HashSet<ILoginListener>();
   private static HashSet<ILedListener> mLedListener = new HashSet<ILedListener>();
   private static HashSet<IPhoneNumberListener> mPhoneListener = new HashSet<IPhoneNumberListener>();
   private static HashSet<ITypeListener> mTypeListener = new HashSet<ITypeListener>();
   private static HashSet<IIGNewVersionInfoListener> mIGNewVersionInfoListener = new HashSet<IIGNewVersionInfoListener>();
   private static IVmPageNumberListener mVmPageNumberListener;
 
   private static HashSet<IOnSpecialStatus> mOnSpecialStatus = new HashSet<IOnSpecialStatus>();
   private static Set<ILineStatus> mOnLineStatus = Collections.synchronizedSet(new HashSet<ILineStatus>());
   private static Set<ILineStatus_alarm> mOnLineStatus_alarm = Collections.synchronizedSet(new HashSet<ILineStatus_alarm>());
   private static HashSet<ICompletePhoneBook> mOnSyncBook = new HashSet<ICompletePhoneBook>();
   private static IRegisterListener  mOnRegStatus =null;
   private static IOnSpecialStatus mOnSpecialStatusListener;
   
   private static HashSet<IOpenDoorListener> mOpenDoor = new HashSet<IOpenDoorListener>();
   
   public static void setMessageListener(IMessageListener listener) {
       TcServiceCallback.messageListener = listener;       
   }
   
   public static void setVmPageNumberListener(IVmPageNumberListener listener){
	   TcServiceCallback.mVmPageNumberListener = listener;
   }
   
   public static void setSpecialStatusListener(IOnSpecialStatus listener){
	   TcServiceCallback.mOnSpecialStatusListener = listener;
   }
   
   public static void addPhoneNumberListener( IPhoneNumberListener context){
	   TcServiceCallback.mPhoneListener.add(context);
   }
   
   public static void delPhoneNumberListener( IPhoneNumberListener context){
	   TcServiceCallback.mPhoneListener.remove(context);
   }
   
   public static ILoginListener mLoginState;
   
   public static void setLoginListener(ILoginListener context){
	   TcServiceCallback.mLoginState = context;
   }  
   
   protected static final ArrayList<IIGLoginListener> mIGLoginState = new ArrayList<IIGLoginListener>();
   
   public static void addIGLoginListener(final IIGLoginListener observer) {
       // only one login observer is kept at a time
       TcServiceCallback.mIGLoginState.clear();
       if (observer == null) {
           throw new IllegalArgumentException("The observer is null.");
       }

       if (mIGLoginState.contains(observer)) {
           throw new IllegalStateException("Observer " + mIGLoginState
                   + " is already registered.");
       }
       mIGLoginState.add(observer);
   }  
   public static void delIGLoginListener(final IIGLoginListener observer) {
       if (observer == null) {
           throw new IllegalArgumentException("The observer is null.");
       }
       int index = mIGLoginState.indexOf(observer);
       if (index == -1) {
           throw new IllegalStateException("Observer " + mIGLoginState
                   + " was not registered.");
       }
       mIGLoginState.remove(observer);
   }
   
   
   private static HashSet<IGetRingTone> mIGetRingTones = new HashSet<IGetRingTone>();
   private static HashSet<IRingBackTone> mRingBackTones = new HashSet<IRingBackTone>();
   private static HashSet<INewCallStatusListener> mNewCallStatus = new HashSet<INewCallStatusListener>();
   private static HashSet<IProtocolErrorInfoListener> mProtocolError = new HashSet<IProtocolErrorInfoListener>();
   private static HashSet<IHoldErrorInfoListener> mHoldError = new HashSet<IHoldErrorInfoListener>();
   private static HashSet<IIGSetStatusListener> mIGSetStatus = new HashSet<IIGSetStatusListener>();
   public static void addCallSateListener(ICallStateListener  one){
	   if (!mCallStateListener.contains(one)) {
		   mCallStateListener.add(one);
	   }
   }
   
   public static void delCallStateListener(ICallStateListener  one){
	   mCallStateListener.remove(one);
   }
   public static void addRegListener(ILoginListener one){
	   if (!mRegListener.contains(one)) {
		   mRegListener.add(one);
	   }
	
   }
   
   public static void delRegListener( ILoginListener one){
	   mRegListener.remove(one);
   }
   
   public static void addLedListener( ILedListener one){
	   mLedListener.add(one);
   }
   
   public static void dellLedListener( ILedListener one){
	   mLedListener.remove(one);
   }
   public static void addTypeListener( ITypeListener one){
	   mTypeListener.add(one);
   }
   
   public static void delTypeListener( ITypeListener one){
	   mTypeListener.remove(one);
   }
   
   public static void addIGNewVersionInfoListener( IIGNewVersionInfoListener one){
	   mIGNewVersionInfoListener.add(one);
   }
   
   public static void delIGNewVersionInfoListener( IIGNewVersionInfoListener one){
	   mIGNewVersionInfoListener.remove(one);
   }
   
   public static void addSpecialStatus( IOnSpecialStatus one){
	   mOnSpecialStatus.add(one);
   }
   
   public static void delSpecialStatus( IOnSpecialStatus one){
	   mOnSpecialStatus.remove(one);
   }
   
   public static void addLineStatus( ILineStatus one){
	   synchronized (TcServiceCallback.class) {
		   mOnLineStatus.add(one);
	}
   }
   
   public static void addLineStatus_alarm( ILineStatus_alarm one){
	   synchronized (TcServiceCallback.class) {
		   mOnLineStatus_alarm.add(one);
	}
   }
   
   public static void addICompletePhoneBook(ICompletePhoneBook one){
	   mOnSyncBook.add(one);
   }
   public static void SetRegisterListener(IRegisterListener  one){
	   TcServiceCallback.mOnRegStatus = one;
   }
   
   public static void delSyncPhoneBook(ICompletePhoneBook one){
	   mOnSyncBook.remove(one);
   }
   
   public static void delLineStatus( ILineStatus one){
	   synchronized (TcServiceCallback.class) {
		   mOnLineStatus.remove(one);
	}
   }
   
   public static void delLineStatus_alarm( ILineStatus_alarm one){
	   synchronized (TcServiceCallback.class) {
		   mOnLineStatus_alarm.remove(one);
	}
   }
   
   public static void addRingToneStatus(IGetRingTone one){
	   mIGetRingTones.add(one);
   }
   
   public static void delRingToneStatus(IGetRingTone one){
	   mIGetRingTones.remove(one);
   }
   
   public static void addRingBackToneListener(IRingBackTone one){
	   mRingBackTones.add(one);
   }
   
   public static void delRingBackToneListener(IRingBackTone one){
	   mRingBackTones.remove(one);
   }
   
   public static void addOpenDoorStatus(IOpenDoorListener one){
	   mOpenDoor.add(one);
   }
   
   public static void delOpenDoorStatus(IOpenDoorListener one){
	   mOpenDoor.remove(one);
   }
   
   public static void addNewCallStatus(INewCallStatusListener one){
	   mNewCallStatus.add(one);
   }
   
   public static void delNewCallStatus(INewCallStatusListener one){
	   mNewCallStatus.remove(one);
   }
   
   public static void addIProtocolErrorInfoListener(IProtocolErrorInfoListener one){
	   mProtocolError.add(one);
   }
   
   public static void delIProtocolErrorInfoListener(IProtocolErrorInfoListener one){
	   mProtocolError.remove(one);
   }
   
   public static void addIHoldErrorInfoListener(IHoldErrorInfoListener one){
	   mHoldError.add(one);
   }
   
   public static void delIHoldErrorInfoListener(IHoldErrorInfoListener one){
	   mHoldError.remove(one);
   }
   
   public static void addIGSetStatus(IIGSetStatusListener one){
	   mIGSetStatus.add(one);
   }
   
   public static void delIGSetStatus(IIGSetStatusListener one){
	   mIGSetStatus.remove(one);
   }
   public static void delAllLineStatus(){
	   if(!mOnLineStatus.isEmpty())
		   mOnLineStatus.clear();
	   if(!mOnLineStatus_alarm.isEmpty())
		   mOnLineStatus_alarm.clear();
   }
   
    public static void setup(Context app) 
    { 
        mToneRingManager = new ToneRingManager();     
    } 

	public static synchronized TcServiceCallback getInstance() 
	{ 
        if (mTcServiceCallback == null)
                mTcServiceCallback = new TcServiceCallback(); 
        return mTcServiceCallback; 
	}
	
	public static class CallState 
    {
    	public int state;
    	public String number;
    	public String diaplayname;
    	public String optionalReason;
    	public int optional;
    	
    	public CallState(int state,String number,String displayName,String optionalReason,int optional){
    		this.state = state;
    		this.diaplayname = displayName;
    		this.number = number;
    		this.optionalReason = optionalReason;
    		this.optional =optional;
    	}
    	
    	public String toString(){
    		return  "state =" +this.state+",number =" + this.number + ",displayName =" +this.diaplayname+",optionalReason =" +this.optionalReason+",optional =" + this.optional;
    	}
    }
	
	public int callType = 0;
	private int mIgType = -1;
	
	public int preVisualState = 0;
	public String mStartMettingroom = "";
	public String mEndMettingroom = "";
	public int mOptions = 0;
	public String mCallerNumber = "";
	public String optionReason = "";
	private int prevState;

	public int OnVisualStateChange(int state, String number, String displayName, String optionalReason, int optional) {
		int ret = 0;
		CallState cs = new CallState(state,number,displayName,optionalReason,optional);

		Log.d(TAG, "OnVisualStateChange");
		Settings.getInstance().setCallState(cs);
			if( state ==2||state==1
					||state==3){
				Log.i("rk_tst","number:"+number+"displayname:"+displayName);
				ipphoneNumberName.put(number, displayName);
			}
		if(state ==0){
			ipphoneNumberName.clear();
			HomeToIntentHelper.getInstnace().cleanIntent();
		}
				
		if (state == 2 && !TextUtils.isEmpty(optionalReason)) {
			String str = optionalReason;
			Pattern pattern = Pattern.compile(";");
			String show[] = pattern.split(str);
			String partNumber[] = { "", "" };
			String partName[] = { "", "" };
			if(show.length > 1 && !TextUtils.isEmpty(show[1])){
				partNumber = show[1].split("\\=");
			}			
			if(show.length > 2 && !TextUtils.isEmpty(show[2])){
				Log.i("km","show[2] =" + show[2]);
				String s[] =show[2].split("\\=");
				if(s.length == 1){
					partName[0] = s[0];
				}else if(s.length == 2){
					partName = s;
				}				
				Log.d("km","partName =" + partName[0]);
				Log.d("km","partName =" + partName[1]);
			}
			Log.i("km","partNumber =" + partNumber.length);
			Log.i("km","partName =" + partName.length);
			
			ipphoneNumberName.put((partNumber.length==1?"":partNumber[1]), (partName.length==1?"":partName[1]));
		}

		preVisualState = mCurrentCallState;
		if (PhoneStateListenerService.MobilePhoneState == 1 && state == 3) {
			Log.i("rk", "TcServiceCallback, PhoneStateListenerService.MobilePhoneState == 1 && state == Config.TC_VISUAL_STATE_RINGING");
			TcCallManager.GetInstance().endCall();
			Log.i("rk", "end sip incoming call.");
		}
		mCallerNumber = number;
		mCurrentCallState = state;
		if(mCurrentCallState != 0){
			PhoneUtils.setAudioControlState(2);
			PhoneUtils.setAudioMode(ObbefenApp.getAppInstance().getApplicationContext(), 2);
			}
		optionReason =optionalReason + "";
		Log.i("TcServiceCallback", "---> OnVisualStateChange..."
		              + "state = " + state
		              + "(org="+prevState+")"
		              + ", number = " +number
		              + ", displayName = " + displayName
		              + ", optionalReason = " + optionalReason
		              + ", optional = " + optional);

		prevState = state;

		mOptions = optional;
		ObbefenLog.Log_i(getClass().toString(), "TcServiceCallback mOptions =" + mOptions);

		switch (state) {
		case 0:
			{
				/* increace or reslove message number */
				if ((mNumberNew != mPreNumberNew)
						|| (mMessageCount != mPreMessageCount)) {
					OnMWIStateChange(mNumberNew, 0, mMessageCount - mNumberNew,
							0);
				}

			}
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			ArrayList<ICallStateListener> list = new ArrayList<ICallStateListener>();			
			for (ICallStateListener l :mCallStateListener) {
				list.add(l);
			}
			for (int i= 0; i< list.size(); i++) {
				list.get(i).onCallState(cs);
			}
			break;
		}
		
		if (optional == 8) {			
			callType = 0;
		} else {
			callType = 1;	
		}
		return ret;
	}

	// Register/not
	public static int mRegState = -1;
	public static int protocolStatus = 1; 
	public static int lineStatus = -1;
	public static int lineStatus_alarm = -1;
	public static int mVideoState = 0;
	public static int mRegReason = 0;
	public static int preCallType = 0;
	public static int appType = PhoneUtils.getIGType();
	public static boolean aquireLiveStatus = true;
	public static int registerNumber = 0;
	public static boolean showContacts = false;
	public static int preRegStateStatus = 0; 

	public int OnSipRegistrationStateChange(int state, int reason) {
		int ret = 0;
		
		Log.d("login", "OnSipRegistrationStateChange... state =" +state+",reason ="+ reason);
		if(preRegStateStatus!=1&&state==1){
			TcCallManager.GetInstance().IGCPStart(0,ObbefenApp.getAppInstance().getString(R.string.app_version));
		}
		preRegStateStatus = state;
	
		Log.i("TcServiceCallback", "---> OnSipRegistrationStateChange:"
				+ state);

		Log.i("TcServiceCallback", "Register states = "
				+ String.valueOf(state));
		Log.i("TcServiceCallback", "Register reason = "
				+ String.valueOf(reason));
		mRegReason = reason;
		
		if (state == 0 && reason == -1){
			Log.i("ActionBroadCast","register failed. UI not show.");
			mRegState = -1;
			return ret;
		}
				
		if ( state == 1) {
				setStatus(2);
				lineStatus = 1;
				mRegState = 1;
				Log.i("TcServiceCallback",
						"Callback: registration successfully");
				ProtoPhonebookState.getInstatnce().setSipState(true);
				lineStatus_alarm = 1;
				registerNumber += 1;
				if(registerNumber == 1){
					System.out.println("sp.edit().putBoolean('CHECKED', true).commit();");
					SharedPreferences sp = ObbefenApp.getAppInstance().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
					 sp.edit().putBoolean("CHECKED", true).commit();

				}
				if(registerNumber > 1){
					registerNumber = 1;
				}
		} else {
				setStatus(1);
				mRegState = 0;
				lineStatus = 0;
				ProtoPhonebookState.getInstatnce().setSipState(false);
				lineStatus_alarm = 0;
		}
		
		
		if(state == 2)
		{
			// the IG asks to reset the accounts
			Log.i("rk","IG7200 reset account. state == 2");			
     		if(mListenerResetAccount != null){	
     			Log.i("rk","IG7200 reset account, onResetAccount");		
				mListenerResetAccount.onResetAccount();
     			}
		}
		if (state == -1)
			mRegState = -1;
		
		for (ILoginListener l :mRegListener) {			
			l.onLoginState(state, reason);
		}
		synchronized (TcServiceCallback.class) {
			for (ILineStatus_alarm l : mOnLineStatus_alarm) {
				l.onLineStatus_alarm(state);
			}
		}	
		
		synchronized (TcServiceCallback.class) {
			for (ILineStatus l : mOnLineStatus) {
				l.onLineStatus(lineStatus_alarm);
			}
		}	
		
		return ret;
	}

	private void setStatus(int status){
		if(mOnRegStatus != null){			
			mOnRegStatus.onRegisterStatus(status);
		}
	}

	public int mNumberNew;

	public int mMessageCount;

	private int mPreMessageCount = 0;
	private int mPreNumberNew = 0;

	public int OnMWIStateChange(int numberNew, int numberNewUrgent,
			int numberOld, int numberOldUrgent) {
		int ret = 0;
		Log.i("TcServiceCallback", "---> OnMWIStateChange...");

		Log.i("TcServiceCallback",
				"OnMWIStateChange numberNew = " + String.valueOf(numberNew)
						+ ",numberNewUrgent=" + String.valueOf(numberNewUrgent)
						+ ",numberOld=" + String.valueOf(numberOld)
						+ ",numberOldUrgent=" + String.valueOf(numberOldUrgent));
		
		mNumberNew = numberNew;
		mMessageCount = numberNew + numberOld;
		
		
		if ( getInstance().lineStatus ==1) {
			for (IVmNotify l : getInstance().mVmNumberListener) {
				l.onVmNumberChange();
			}   		
			if (messageListener != null) {    				
				if (numberNew > 0) {
					// no message count update while a voice mail call is active
					if((getInstance().mCurrentCallState != 0)&&(PhoneUtils.getPhoneType(getInstance().mCallerNumber)==PhoneUtils.PhoneType.VoiceMailCall))
						return ret;
					mPreNumberNew = mNumberNew;
					mPreMessageCount = mMessageCount;
					messageListener.updateMessageCount(mPreNumberNew, mPreMessageCount);	
				}
				else if (numberNew == 0) {
					NotificationMgr.getDefault().cancelVoiceMailNotification();
				}
			}				
			}
		return ret;
	}

	private static ToneRingManager mToneRingManager;
	public int line1Color = 1;
	public int line2Color = 1;
	public int line3Color = 1;
	public int line4Color = 1;
	
	public int OnTrunkLEDStateChange(int PSTN1, int PSTN2, int PSTN3, int PSTN4) {
		int ret = 0;	
		line1Color = PSTN1;
		line2Color = PSTN2;
		line3Color = PSTN3;
		line4Color = PSTN4;

		Log.i("TcServiceCallback", "---> OnTrunkLEDStateChange...");
		ObbefenLog.Log_e(getClass().toString(), "OnTrunkLEDStateChange " + "PSTN1 = " + String.valueOf(PSTN1) + "PSTN2="+ String.valueOf(PSTN2) + 
				   "PSTN3=" + String.valueOf(PSTN3) + " PSTN4="+ String.valueOf(PSTN4));
		
		for (ILedListener l :mLedListener) {
			l.onLedChanged(PSTN1, PSTN2, PSTN3, PSTN4);
		}
		return ret;
	}
	boolean isPlaybusyTone = false;
	public int OnPlayTone(int toneId) {
		Log.e(TAG,"---> OnPlayTone..." + Config.TC_CM_TONES[toneId]);
		switch (toneId) {
		case 0:
		case 1:
			ObbefenLog.Log(getClass().toString(),"TC_CM_TONE_NORING:");	
			if (isPlaybusyTone) {
				mToneRingManager.stopTone();
				isPlaybusyTone = false;
			}
			break;
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 9:
			break;
		case 4:
			ObbefenLog.Log(getClass().toString(),"TC_CM_TONE_RINGING");
			break;
		case 5:
			if (toneId == 5) {				
				for (IGetRingTone l :mIGetRingTones) {
					System.out.println("TC_CM_TONE_BUSY stop ringbacktone...");
					l.onRingTone(toneId);
				}
			}			
			ObbefenLog.Log(getClass().toString(),"TC_CM_TONE_BUSY");
			int resId = R.raw.busy_tone;
			Uri uri = PhoneUtils.getResourceUri(ObbefenApp.getAppInstance(), resId);
			mToneRingManager.createMedia();
			mToneRingManager.playTone(uri);
			isPlaybusyTone = true;
			break;
		case 10:
			if (toneId == 10) {
				for (IRingBackTone l :mRingBackTones) {
					l.onRingBackTone(toneId);
				}
			}
			break;
		default:
			throw new IllegalArgumentException("Invalid toneId: " + toneId);
		}
		return 0;
	}

	public int OnUserCallParametersInfo(int callWaiting, int callWaitingTone,
			int DND, int noAnswerForwardTime, String noAnswerForward,
			int noAnswerForwardType, String DNDForward, int DNDForwardType,
			String alwaysForward, int alwaysForwardType, String busyForward,
			int busyForwardType) {
		int ret = 0;
		if(!Settings.getInstance().isInited())
		{
			Settings.getInstance().init(ObbefenApp.getAppInstance());
		}
		System.out.println("UserCallParametersInfo() setDnd" + DND);
		Settings.getInstance().setIcmDnd(DND == 1 ? true : false);
		Settings.getInstance().setCallWaiting(callWaiting == 1 ? true : false);
		Settings.getInstance().setCallWaitingTone(
				callWaitingTone == 1 ? true : false);
		Settings.getInstance().setAlwaysForwardDst(
				alwaysForward == null ? "" : alwaysForward);
		Settings.getInstance().setBusyForwardDst(
				busyForward == null ? "" : busyForward);
		Settings.getInstance().setNoAnserForDst(
				noAnswerForward == null ? "" : noAnswerForward);
		Settings.getInstance().setNoAnserForTime(
				String.valueOf(noAnswerForwardTime));

		Settings.getInstance().setDndForwardDst(
				DNDForward == null ? "" : DNDForward);
		Settings.getInstance().setDndForwardType(DNDForwardType);
		Settings.getInstance().setNoAnserType(noAnswerForwardType);
		Settings.getInstance().setDndType(DND);
		Settings.getInstance().setAlwaysForward(alwaysForwardType);
		Settings.getInstance().setBusyForward(busyForwardType);
		
		Settings.getInstance().saveAndApply(ObbefenApp.getAppInstance());

		
		CallLogDataSource dbManager = CallLogDataSource.getInstance(ObbefenApp
				.getAppInstance());
		long id = dbManager.getProfileActivite();
		FunctionInfo info = new FunctionInfo(DND, callWaiting, callWaitingTone,
				alwaysForward == null ? "" : alwaysForward,
				busyForward == null ? "" : busyForward,
				noAnswerForward == null ? "" : noAnswerForward, String.valueOf(noAnswerForwardTime),
				DNDForward == null ? "" : DNDForward);
		
		info.setAlwaysForwardType(alwaysForwardType);
		info.setBusyForwardDstType(busyForwardType);
		info.setNoAnswerForwardType(noAnswerForwardType);
		info.setDndForwardType(DNDForwardType);
		info.setDndType(DND);
		System.out.println("UserCallParametersInfo() info"+info.getId());
		System.out.println("UserCallParametersInfo() info"+info);
		dbManager.updataFunction(info, (int) id);
		/*change login icon*/
		Log.i("login", "66666 BEGIN:UserCallParametersInfo change update login icon");
		PhoneUtils.updateStatus();
		int resId = PhoneUtils.getNoticationIcon();
		mHashMap = new HashMap<Long,Integer>();
		mHashMap.put(Thread.currentThread().getId(), resId);
		ErrorCodeSubject codeSubject = ErrorCodeSubject.getInstance();
		codeSubject.updateIcon(mHashMap);
		Log.i("login", "6666 END:UserCallParametersInfo change update login icon");
		return ret;
	}

	public String _pstnStart;
	public String _pstnEnd;
	public String _externtionStart;
	public String _externtionEnd;

	private int[] type;
	private int[] ext;
	private String[] localPhoneNumber;
	private String[] displayName;
	private String[] extNumber;

	public static ArrayList<ContactItem> tmpContacts = new ArrayList<ContactItem>();

	public int OnPhonebookStateChange(int[] type, int[] ext,
			String[] localPhoneNumber, String[] displayName, String[] extNumber) {
		int ret = 0;	
		Log.d("login", "OnPhonebookStateChange...");
		Log.e(TAG, "OnPhonebookStateChange...");
		Log.i("rk_tst", "set phone book class state");
		ProtoPhonebookState.getInstatnce().setPhonebook(true);
		ProtoPhonebookState.getInstatnce().setPhonebookState(true);
		synchronized (tmpContacts) {
			this.type = type;
			this.ext = ext;
			this.localPhoneNumber = localPhoneNumber;			
			TcServiceCallback.igPhoneNumber = extNumber;
			TcServiceCallback.igPhoneName = displayName;
			this.displayName = displayName;
			this.extNumber = extNumber;		
			tmpContacts.clear();
			if(appType==1){
				ObbefenApp.sysResBroad.setOnLine(true);
				tmpContacts.add(ObbefenApp.sysResBroad);
				ObbefenApp.sysResVoice.setOnLine(true);
				tmpContacts.add(ObbefenApp.sysResVoice);
			}
			// add the IP camera entry to the phone book
			System.out.println("bug35205 ipcamera ext.length "+ext.length);
			if(mDisplayName!=null&&mDisplayName.size()>0){
				if(existIpcameraOnLine()){
					ObbefenApp.sysResIpCamera.setOnLine(true);
				}else{
					ObbefenApp.sysResIpCamera.setOnLine(false);
				}
				tmpContacts.add(ObbefenApp.sysResIpCamera);
			}
			
			System.out.println("bug35205 END: ipcamera ext.length "+ext.length);
			// add the outdoor panels to the phone book
			if(mODPNumber != null && mODPNumber.length == 2){
					for(int i = 0 ; i < 2;i++){
					if(!TextUtils.isEmpty(mODPNumber[i])){
						if(0 == i){
							ObbefenApp.sysResODP.setDisplayName(mODPDisplayName[i]);
							ObbefenApp.sysResODP.setSipNumber(mODPNumber[i]);
							ObbefenApp.sysResODP.setOnLine(true);
							ObbefenApp.sysResODP.setType(i);
							if(mODPStatus[i] == '\u0001'){
								ObbefenApp.sysResODP.setDisplayImage(ObbefenApp.mIconODPOpen);
							}else{
								ObbefenApp.sysResODP.setDisplayImage(ObbefenApp.mIconODP);
							}
							tmpContacts.add(ObbefenApp.sysResODP);
						}else if(1 == i){
							ObbefenApp.sysResODP1.setDisplayName(mODPDisplayName[i]);
							ObbefenApp.sysResODP1.setSipNumber(mODPNumber[i]);
							ObbefenApp.sysResODP1.setOnLine(true);
							ObbefenApp.sysResODP1.setType(i);
							if(mODPStatus[i] == '\u0001'){
								ObbefenApp.sysResODP1.setDisplayImage(ObbefenApp.mIconODPOpen);
							}else{
								ObbefenApp.sysResODP1.setDisplayImage(ObbefenApp.mIconODP);
							}
							tmpContacts.add(ObbefenApp.sysResODP1);
						}
					}
				}
			}
			
	
			
			int n = ext.length;
			for (int i = 0; i < n; i++) {
				if(extNumber[i].length() == 0){
					continue;
				}
				
				if(!extNumber[i].equals(Settings.getInstance().getSipNumber()))
				{
					ContactItem node = new ContactItem();
					node.setSipNumber(extNumber[i]);
					node.setOnLine(ext[i] == 1 ? true : false);
					node.setDisplayNameIg(displayName[i]);
					node.setDisplayName(localPhoneNumber[i]);
					node.setSip(true);
					tmpContacts.add(node);
				}
				
				if(extNumber[i].equals(Settings.getInstance().getSipNumber())){
					Log.i("rk","TcServiceCallback, phonebook,self. " + localPhoneNumber[i]);
					Settings.getInstance().setPhoneNum(localPhoneNumber[i]);
				}
			}	
			synchronized (tmpContacts) {
				// match the entries against the Android contacts for name and photo
				for (ContactItem item : tmpContacts) {
					Cursor cs = null;
					Cursor cs2 = null;
					InputStream input = null;
					try {
                        if (null != item.getDisplayName() && !item.getDisplayName().equals("") && 0 != item.getDisplayName().length()) {
                            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, item.getDisplayName());
                            Uri filterUri = Uri.parse("content://com.android.contacts/data/phones/filter/" + item.getDisplayName());
                            String[] projections = {"_id", "display_name"};
                            cs = ObbefenApp.getAppInstance().getContentResolver()
                                    .query(filterUri, projections, null, null, null);
                            cs2 = ObbefenApp.getAppInstance().getContentResolver()
                                    .query(lookupUri, projections, null, null, null);
                            if (cs.getCount() > 0 && cs2.getCount() > 0) {
                                cs.moveToFirst();
                                cs2.moveToFirst();
                                int index = cs.getColumnIndex("display_name");
                                int id = cs2.getColumnIndex("_id");
                                String contactName = cs.getString(index);
                                item.setMobileName(contactName);
                                item.setId(cs2.getLong(id));
                                item.setMobile(true);
                                Log.i("rk_tst", "contacts activity," + item.getMobileName());
                                Log.i("rk_tst", "contacts activity," + id);
                                Uri uriPhoto = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                        cs2.getLong(id));
                                input = ContactsContract.Contacts.openContactPhotoInputStream(ObbefenApp
                                        .getAppInstance().getContentResolver(), uriPhoto);
                                if (input != null) {
                                    Log.i("rk_tst", "contacts activity," + item.getMobileName() + "input not null");
                                    Bitmap contactPhoto = BitmapFactory.decodeStream(input);
                                    item.setDisplayImage(contactPhoto);
                                } else {
                                    Log.i("rk_tst", "contacts activity," + item.getMobileName() + "input is null");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("rk_tst", "Look up android system phone book error.");
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } finally {
                        if (cs != null) {
                            cs.close();
                        }
                        if (cs2 != null) {
                            cs2.close();
                        }
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
				}
			}
			
			if(mPhoneListener !=null){
				for (IPhoneNumberListener listener : mPhoneListener) {
					Log.i("TcServiceCallback","set phone book listener");
					listener.onPhoneNumberChange();
				}	
			}
		}
		
		for (ICompletePhoneBook l : mOnSyncBook) {
			Log.d("rk_tst", "ICompletePhoneBook =" + mOnSyncBook);
			l.onSyncComplete();
		}
		
		setStatus(3);
		return ret;
	}
	
	public boolean existIpcameraOnLine(){
		for(int i = 0;i<mOnlineIpcamera.size();i++){
			if(mOnlineIpcamera.get(i) == 0){
				System.out.println("bug35205 existIpcameraOnLine() true");
				return true;
			}
		}
		return false;
	}
	
	public int addProxyList(String proxy) {
		int ret = 0;
		Log.i("TcServiceCallback", "addProxyList...");

		Log.i("TcServiceCallback", "addProxyList numberNew = " +proxy);
		return ret;
	}

	public int OnIGSystemInfo(int type, int model, int meetingroomNumber,
			String version) {
		IGSysInformation.getInstance().setType(type);
		IGSysInformation.getInstance().setVersion(version);
		IGSysInformation.getInstance().setModel(model);
		int ret = 0;
		mIgType= type;
		this.mMeetingroomNumber = meetingroomNumber;
		Log.i("TcServiceCallback",
				"OnIGSystemInfo. IGtype:" + String.valueOf(type) + "model:" +  String.valueOf(model) + ", meetingroom:"
						+ String.valueOf(meetingroomNumber) + ", version:"
						+ version);
		
		for (ITypeListener listener : mTypeListener) {
			Log.i("TcServiceCallback","type listener "+String.valueOf(appType));
			listener.onTypeChanged(appType);
		}
			return ret;
	}
	
	public int OnIGNewVersionInfo(int haveNewVersion, String newVersionInfo, String newVersionReleaseNote){
		int ret = 0;
		for (IIGNewVersionInfoListener i : mIGNewVersionInfoListener) {
			i.onIGNewVersionDetailInfo(haveNewVersion, newVersionInfo, newVersionReleaseNote);
		}
		return ret;
	}
	
	public int OnUnregisterResult(int result){
		int ret = 0;
		Log.i("rk_tst","OnUnregisterResult,result="+result);
		
		return ret;
	}
	
	public int OnFoundIG(int result){
		int ret = 0;
		Log.i("rk_tst","OnFoundIG,result="+result);
		for (IHaveFoundIG l : mFoundIGListener) {
			l.onHaveFoundIG(result);
		}
		
		return ret;
	}
	
	private HashMap<Long,Integer> mHashMap;

	public int OnRegisterAccountInfo(String sipUserName, String sipUserPassword,
			String IGFirstProxyServerIP, int IGFirstProxyServerPort,
			String IGFirstOutboundProxyServerIP,
			int IGFirstOutboundProxyServerPort, String IGSecondProxyServerIP,
			int IGSecondProxyServerPort, String IGSecondOutboundProxyServerIP,
			int IGSecondOutboundProxyServerPort) {
		int ret = 0;
		Log.i("TcServiceCallback", "OnRegisterAccountInfo");
		Log.i("rk","sip user name: " + Settings.getInstance().getSipNumber() + "," + sipUserName);
		Log.i("rk","sip user pwd: ***");
		Log.i("rk","sip proxy: " + Settings.getInstance().getSipProxy() + ","  + IGFirstProxyServerIP);
		Log.i("rk","sip outbound proxy: " + Settings.getInstance().getSipOutboundProxy() + "," + IGFirstOutboundProxyServerIP);
		Log.i("rk","sip second proxy: " + Settings.getInstance().getSecondProxy() + "," + IGSecondProxyServerIP);
		Log.i("rk","sip second proxy: " + Settings.getInstance().getSecondOutboundProxy() + "," + IGSecondOutboundProxyServerIP);
		Log.i("rk","sip proxy port: " + Settings.getInstance().getProxyPort() + "," + IGFirstProxyServerPort);
		Log.i("rk","sip second proxy port: " + Settings.getInstance().getSecondProxyPort() + "," + IGSecondProxyServerPort);
		Log.i("rk","sip outbound port: " + Settings.getInstance().getOutPort() + "," +IGFirstOutboundProxyServerPort);
		Log.i("rk","sip second outbound port: " + Settings.getInstance().getSecondOutPort() + "," + IGSecondOutboundProxyServerPort);
		
		if(	Settings.getInstance().getSipNumber().equals(sipUserName)&&
			Settings.getInstance().getSipPwd().equals(sipUserPassword)	&&
			Settings.getInstance().getSipProxy().equals(IGFirstProxyServerIP)&&
			Settings.getInstance().getSipOutboundProxy().equals(IGFirstOutboundProxyServerIP)&&
			Settings.getInstance().getSecondProxy().equals(IGSecondProxyServerIP)&&
			Settings.getInstance().getSecondOutboundProxy().equals(IGSecondOutboundProxyServerIP)&&
			Settings.getInstance().getProxyPort().equals(String.valueOf(IGFirstProxyServerPort))&&
			Settings.getInstance().getSecondProxyPort().equals(String.valueOf(IGSecondProxyServerPort))&&
			Settings.getInstance().getOutPort().equals(String.valueOf(IGFirstOutboundProxyServerPort))&&
			Settings.getInstance().getSecondOutPort().equals(String.valueOf(IGSecondOutboundProxyServerPort))){
			Log.i("rk","config parameters are same.");
		}
		Settings.getInstance().setSipNumber(sipUserName);
		Settings.getInstance().setSipPwd(sipUserPassword);
		if(IGFirstProxyServerIP == null || IGFirstProxyServerIP.equals(""))
			IGFirstProxyServerIP = ""; 
		Settings.getInstance().setSipProxy(IGFirstProxyServerIP);
		
		if(IGFirstOutboundProxyServerIP == null || IGFirstOutboundProxyServerIP.equals(""))
			IGFirstOutboundProxyServerIP = "";
  		Settings.getInstance().setSipOutboundProxy(IGFirstOutboundProxyServerIP);
		
		if(IGSecondProxyServerIP == null || IGSecondProxyServerIP.equals(""))
			IGSecondProxyServerIP = "";
		Settings.getInstance().setSecondProxy(IGSecondProxyServerIP);
		
		if(IGSecondOutboundProxyServerIP == null || IGSecondOutboundProxyServerIP.equals(""))
			IGSecondOutboundProxyServerIP = "";
	    Settings.getInstance().setSecondOutboundProxy(IGSecondOutboundProxyServerIP);
		Settings.getInstance().setPorxyPort(String.valueOf(IGFirstProxyServerPort));
		Settings.getInstance().setSecondPorxyPort((String.valueOf(IGSecondProxyServerPort)));
		Settings.getInstance().setOutPort(String.valueOf(IGFirstOutboundProxyServerPort));
		Settings.getInstance().setSecondOutPort(String.valueOf(IGSecondOutboundProxyServerPort));
		
		/*store the account in the active profile*/
		RegisterInfo info = Settings.getInstance().getInfo();
		if(info.getId()!=-1)
		{
			System.out.println("Pnp===:OnRegisterAccountInfo() info.getId() ="+info.getId());
			info.setmSipNumber(sipUserName);
			info.setmSipPassword(sipUserPassword);
			info.setmProxyServer(IGFirstProxyServerIP);
			info.setmBoundProxyServer(IGFirstOutboundProxyServerIP);
			
			info.setmSecProxyServer(IGSecondProxyServerIP);
			info.setmSecBoundProxyServer(IGSecondOutboundProxyServerIP);
			
			info.setmProxyServerPort(IGFirstProxyServerPort);
			info.setmSecProxyServerPort(IGSecondProxyServerPort);
			
			info.setmBoundProxyServerPort(IGFirstOutboundProxyServerPort);
			info.setmSecBoundProxyServerPort(IGSecondOutboundProxyServerPort);
			
			CallLogDataSource DbManager = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
			DbManager.UpdateProfile(info, info.getId(), 0);
			System.out.println("Pnp=====OnRegisterAccountInforegister()=\n"+info);
		}else if(info.getId()==-1){
			info.setmSipNumber(sipUserName);
			info.setmSipPassword(sipUserPassword);
			info.setmProxyServer(IGFirstProxyServerIP);
			info.setmBoundProxyServer(IGFirstOutboundProxyServerIP);		
			info.setmSecProxyServer(IGSecondProxyServerIP);
			info.setmSecBoundProxyServer(IGSecondOutboundProxyServerIP);		
			info.setmProxyServerPort(IGFirstProxyServerPort);
			info.setmSecProxyServerPort(IGSecondProxyServerPort);		
			info.setmBoundProxyServerPort(IGFirstOutboundProxyServerPort);
			info.setmSecBoundProxyServerPort(IGSecondOutboundProxyServerPort);
			long id = CallLogDataSource.getInstance(ObbefenApp.getAppInstance())
			.InSertProfile(info);
			CallLogDataSource DbManager = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
			if (DbManager != null) {
				DbManager.changeUsingAccount((int) id);
			}
			System.out.println("sync first PNP InSertProfile info id =" + info.getId());
		}
		
		Settings.getInstance().saveAndApply(ObbefenApp.getAppInstance());
		// resolve the proxy domains to addresses for the protocol config
				if (Utils.isIp(IGFirstProxyServerIP)) {
					if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
						IGFirstOutboundProxyServerIP = IGFirstProxyServerIP;
					} else {
						if (!Utils.isIp(IGFirstOutboundProxyServerIP)) {
							IGFirstOutboundProxyServerIP = Utils.getIpFromDomain(IGFirstOutboundProxyServerIP);
							if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
								IGFirstOutboundProxyServerIP = IGFirstProxyServerIP;
							}
						}
					}
				}
				
				if (!Utils.isIp(IGFirstProxyServerIP)) {
					if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
						String tmp = IGFirstProxyServerIP;
						IGFirstOutboundProxyServerIP = Utils.getIpFromDomain(IGFirstProxyServerIP);
						if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
							IGFirstProxyServerIP = tmp;
							IGFirstOutboundProxyServerIP = "192.168.1.1";
						} else {
							IGFirstProxyServerIP = tmp;
						}
					} else {
						if (!Utils.isIp(IGFirstOutboundProxyServerIP)) {
							IGFirstOutboundProxyServerIP = Utils.getIpFromDomain(IGFirstOutboundProxyServerIP);
							if (TextUtils.isEmpty(IGFirstOutboundProxyServerIP)) {
							IGFirstOutboundProxyServerIP = "192.168.1.1";
							}
						}
					}
				}		
				
				if (TextUtils.isEmpty(IGSecondProxyServerIP)) {
					if (!TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
						if (Utils.isIp(IGSecondOutboundProxyServerIP)) {
							IGSecondProxyServerIP = IGSecondOutboundProxyServerIP;
						} else {
							String tmp = IGSecondOutboundProxyServerIP;
							IGSecondOutboundProxyServerIP = Utils.getIpFromDomain(IGSecondOutboundProxyServerIP);
							if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
								IGSecondProxyServerIP = IGSecondOutboundProxyServerIP = "";
							} else {
								IGSecondProxyServerIP = tmp;
							}
						}
					}
				} else{
					if (Utils.isIp(IGSecondProxyServerIP)) {
						if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
							IGSecondOutboundProxyServerIP = IGSecondProxyServerIP;
						} else {
							if (!Utils.isIp(IGSecondOutboundProxyServerIP)) {
								IGSecondOutboundProxyServerIP = Utils.getIpFromDomain(IGSecondOutboundProxyServerIP);
								if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
									IGSecondOutboundProxyServerIP =IGSecondProxyServerIP ="";
								}
							}
						}
					} else {
						if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
							String tmp = IGSecondProxyServerIP;
							IGSecondProxyServerIP = Utils.getIpFromDomain(IGSecondProxyServerIP);
							if (TextUtils.isEmpty(IGSecondProxyServerIP)) {
								IGSecondOutboundProxyServerIP = IGSecondProxyServerIP = "";
							} else {
								IGSecondOutboundProxyServerIP = IGSecondProxyServerIP;
								IGSecondProxyServerIP = tmp;
							}
						} else {
							if (!Utils.isIp(IGSecondOutboundProxyServerIP)) {
								IGSecondOutboundProxyServerIP = Utils.getIpFromDomain(IGSecondOutboundProxyServerIP);
								if (TextUtils.isEmpty(IGSecondOutboundProxyServerIP)) {
									IGSecondOutboundProxyServerIP = IGSecondProxyServerIP = "";
								}
							}
						}
					}					
				}

		String strConfig = "<Config>";
		
		strConfig += "<Line_SipProxy>" + IGFirstProxyServerIP + "</Line_SipProxy>";
		strConfig += "<Line_SipProxyPort>" + IGFirstProxyServerPort + "</Line_SipProxyPort>";
		strConfig += "<Line_SipOutboundProxy>" + IGFirstOutboundProxyServerIP 	+ "</Line_SipOutboundProxy>";
		strConfig += "<Line_SipOutboundPort>" + IGFirstOutboundProxyServerPort 	+ "</Line_SipOutboundPort>";
				
		strConfig += "<Line_BKSipProxy>" + IGSecondProxyServerIP + "</Line_BKSipProxy>"; 
		strConfig += "<Line_BKSipProxyPort>" + IGSecondProxyServerPort	+ "</Line_BKSipProxyPort>"; 
		strConfig += "<Line_BKSipOutboundProxy>" + IGSecondOutboundProxyServerIP + "</Line_BKSipOutboundProxy>";
		strConfig += "<Line_BKSipOutboundPort>" + IGSecondOutboundProxyServerPort + "</Line_BKSipOutboundPort>";

				
		strConfig += "</Config>";
		Log.i("rkt","reg info, 3");
		Log.i("rk","onSipInfo,cofig," + strConfig);
		TcCallManager.GetInstance().Config(strConfig);
		return ret;
	}
	
	public void OnSpecialNumber(String externtionStart, String externtionEnd,
			String pstnStart, String pstnEnd) {
		_pstnStart = pstnStart;
		_pstnEnd = pstnEnd;
		_externtionStart = externtionStart;
		_externtionEnd = externtionEnd;
	}
	
	public int mMeetingroomNumber = -1;
	public void OnMeetingroomNumber(String meetingroomStartNumber, String meetingroomEndNumber) {
		mStartMettingroom = meetingroomStartNumber;
		mEndMettingroom = meetingroomEndNumber;
	}
	
	public void OnSpecialStatus(int specialType, int callStatus) {
		Log.i("km", "callType2:" + specialType+" callStatus:" + callStatus);
        if (specialType == 1&&callStatus == 0) {//success
            setStatus(0);
            Log.i("TcServiceCallback","OnSpecialStatus, protocolStatus, 1");
            ProtoPhonebookState.getInstatnce().setProtoState(true);
            if(SipContacts.sipContactArray.size() ==0){
            	Log.i("rk","TcServiceCallback, successfully, aquireLivestatus.");
                TcCallManager.GetInstance().InquireLiveStatus();
            }
        	Log.d("login", "OnSpecialStatus... protocolStatus=" +protocolStatus);
            protocolStatus = 1;
            if(mRegState == 1){
            	lineStatus_alarm = 1;
            }
            if(mRegState == -1){
            	lineStatus_alarm = -1;
            }
            if(mRegState == 0){
            	lineStatus_alarm = 0;
            }
            Log.i("rk","mRegState ," +mRegState+"lineStatus,"+lineStatus_alarm);
    		synchronized (TcServiceCallback.class) {
        		for (ILineStatus l : mOnLineStatus) {
        			l.onLineStatus(lineStatus_alarm);
        		}
    		}
		}
		for (IOnSpecialStatus l : mOnSpecialStatus) {
			l.gainSpecialStatus(specialType, callStatus);
		}
		if(mOnSpecialStatusListener!=null){
			mOnSpecialStatusListener.gainSpecialStatus(specialType, callStatus);
		}
	}	
	
	public String[] mODPDisplayName;
	public String[] mODPNumber;
	public String[] mODPIPInfo;
	public int[] mODPPort;
	public char[] mODPPasswordFlag;
	public char[] mODPStatus;
	public char[] mFailCode;
	public void OnODPChange(String[] ODPDisplayName, String[] ODPNumber, String[] ODPIPInfo, int[] ODPPort, char[] ODPPasswordFlag, char[] ODPStatus, char[] FailCode){
		mODPDisplayName = ODPDisplayName;
		mODPNumber = ODPNumber;
		mODPIPInfo = ODPIPInfo;
		mODPPort = ODPPort;
		mODPPasswordFlag = ODPPasswordFlag;
		mODPStatus = ODPStatus;
		mFailCode = FailCode;
		if(this.ext!=null&&this.localPhoneNumber!=null&&this.displayName!=null&&this.extNumber!=null){
			OnPhonebookStateChange(this.type, this.ext, this.localPhoneNumber, this.displayName, this.extNumber);
			Log.e("TcServiceCallback","OnODPChange() to notify phone book");
		}
		for (IOpenDoorListener l : mOpenDoor) {
			l.onOpenDoorState(ODPStatus, FailCode);
		}
	}
	
	public static List<String> mDisplayName = new ArrayList<String>();
	public static List<String> mURLInfo = new ArrayList<String>();
	public static List<Integer> mTypeIpcamera= new ArrayList<Integer>();
	public static List<Integer> mOnlineIpcamera = new ArrayList<Integer>();
	public synchronized  void OnIPCameraStateChange(int[] type, int[] status, String displayName[], String URLInfo[]) {
		mOnlineIpcamera.clear();
		mTypeIpcamera.clear();
		mURLInfo.clear();
		mDisplayName.clear();
		for(int i = 0;i<displayName.length;i++){
			if(!TextUtils.isEmpty(displayName[i])){
				if(!TextUtils.isEmpty(String.valueOf(status[i]))){
					mOnlineIpcamera.add(status[i]);	
				}
				if(!TextUtils.isEmpty(String.valueOf(type[i]))){
					mTypeIpcamera.add(type[i]);
				}
               if(!TextUtils.isEmpty(URLInfo[i])){
            	   mURLInfo.add(URLInfo[i]);
				}
               if(!TextUtils.isEmpty(displayName[i])){     	   
            	   mDisplayName.add(displayName[i]);
    			}				
			}
		}
		// refresh the phone book so the IP camera entry follows the new state
		if(this.ext!=null&&this.ext.length>0&&this.localPhoneNumber!=null&&this.displayName!=null&&this.extNumber!=null){
			Log.e("TcServiceCallback","OnIPCameraStateChange() to notify phone book !"+ mURLInfo.size()+"mDisplayName ="+mDisplayName.size());
			OnPhonebookStateChange(this.type, this.ext, this.localPhoneNumber, this.displayName, this.extNumber);
			System.out.println("before onchange ");
		for(IIpcameraNotify l : mIpcameraNotifyListener){
			for(int i = 0;i<mDisplayName.size();i++){
				System.out.println("mDisplayName = "+mDisplayName.get(i)+"type = "+mTypeIpcamera.get(i)+"status ="+mOnlineIpcamera.get(i));
			}
			l.onChange();
		}
		}
	}
	
	public void onCallFunctionButtonStatus(int button,int Status) {
		for (INewCallStatusListener l : mNewCallStatus) {
			l.onCallFunctionButtonStatus(button, Status);
		}
	}

	public int mCurrentCallState = 0;	
	
	public void OnProtocolErrorInfo(int errorCode){
		Log.i("km", "OnProtocolErrorInfo() errorCode ="+errorCode);
		if(lineStatus_alarm == 1){
			for (IProtocolErrorInfoListener l : mProtocolError) {
				l.OnProtocolError(errorCode);
			}
		}else
			return;
	}
		
	public void OnHoldErrorInfo(int errorCode){
		Log.i("km","OnHoldErrorInfo() errorCode ="+errorCode);
		for (IHoldErrorInfoListener l : mHoldError) {
			l.OnHoldError(errorCode);
		}
	}
	
	public int OnIGParametersChange(String Authentication_Result,
			String IG_WAN_Type, String IG_Static_IP,
			String IG_Static_Subnetmask,String IG_Static_Gateway_IP,
			String IG_Static_DNS_1,String IG_Static_DNS_2,
			String IG_PPPoE_Username,String IG_PPPoE_PWD,
			String IG_Wifi_Security_Mode,String IG_Wifi_Key,
			String IG_VPN,String IG_REMOTE_LOG) {
		int ret = 0;
	/*update IG parameters to settingsparameters class */
		if ("Success".equals(Authentication_Result)
				|| "ValueFailed".equals(Authentication_Result)) {
			SettingsParameters.getInstance();
			SettingsParameters.putString(
					"net_mode",
					IG_WAN_Type);
			SettingsParameters.putString(
					"wifi_mode",
					IG_Wifi_Security_Mode);
			SettingsParameters.putString(
					"ip_address",
					IG_Static_IP);
			SettingsParameters.putString(
					"netmask",
					IG_Static_Subnetmask);
			SettingsParameters.putString(
					"gateway",
					IG_Static_Gateway_IP);
			SettingsParameters.putString(
					"dns1", IG_Static_DNS_1);
			SettingsParameters.putString(
					"dns2", IG_Static_DNS_2);
			SettingsParameters.putString(
					"pppoe_password",
					IG_PPPoE_PWD);
			SettingsParameters.putString(
					"pppoe_name",
					IG_PPPoE_Username);
			SettingsParameters.putString(
					"wifi_password", IG_Wifi_Key);
			SettingsParameters.putString(
					"ig_vpn", IG_VPN);
			SettingsParameters.putString(
					"remote_log", IG_REMOTE_LOG);					
		}	
	/*update IG parameters to settingsparameters class end*/	
		
		Log.e("km", "Authentication_Result =" + Authentication_Result);
		Log.e("km", "SecurityParametrs.wifiChange =" + IGWifiSecuritySettings.SecurityParametrs.wifiChange);		
		if("SetupSuccess".equals(Authentication_Result) && IGWifiSecuritySettings.SecurityParametrs.wifiChange){				
			for (IIGSetStatusListener l : mIGSetStatus) {
				if(IGWifiSecuritySettings.SecurityParametrs.wifiChange)
					IGWifiSecuritySettings.SecurityParametrs.wifiChange=false;					
				l.IGSetStatus(Authentication_Result,0);
			}			
		}if("ValueFailed".equals(Authentication_Result)){
			Log.e("km", "mIGSetStatus =" + mIGSetStatus);
			for (IIGSetStatusListener l : mIGSetStatus) {	
				if(IGWifiSecuritySettings.SecurityParametrs.wifiChange)
					IGWifiSecuritySettings.SecurityParametrs.wifiChange=false;					
				l.IGSetStatus(Authentication_Result,-1);
			}		
		}
		Log.e("km", "mIGLoginState =" + mIGLoginState);
		for (IIGLoginListener l : mIGLoginState) {			
			l.onIGLoginState(Authentication_Result);
		}
		return ret;

	}
	
	public int OnVPNResult(int status, int result) {
		Log.d("TcServiceCallback", "VPN Result, status:" + status + "  result:" + result);
		if (mListenerVPNResult != null) {
			mListenerVPNResult.onVPNResult(status, result);
		}
		SettingsParameters.getInstance();
		if (status == 1) {
			SettingsParameters.putString("ig_vpn", "enable");
		} else if (status == 0) {
			SettingsParameters.putString("ig_vpn", "disable");
		}
		return 0;
	}
	
	public int OnRemoteLogResult(int status, int result) {
		Log.d("TcServiceCallback", "Remote Log Result, status:" + status + "  result:" + result);
		if (mListenerRemoteLogResult != null) {
			mListenerRemoteLogResult.onRemoteLogResult(status, result);
		}
		SettingsParameters.getInstance();
		if (status == 1) {
			SettingsParameters.putString("remote_log", "enable");
		} else if (status == 0) {
			SettingsParameters.putString("remote_log", "disable");
		}
		return 0;
	}
}
