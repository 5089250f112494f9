/*
 * Shows and cancels the app's status-bar notifications for online, offline, call forwarding, DND
 * and voice mail. The single instance is made by init and fetched with getDefault. Each status
 * update takes its title from TcServiceCallback.appType and its text from the Settings SIP number,
 * then builds a non-clearable notification in setNotification that opens MainActivity when tapped.
 * Five of the status ids are 0, so any status post replaces the one shown, while voice mail uses
 * id 5 and coexists with it. The online, forwarding and DND updates are skipped while the phone is
 * ringing; the offline and voice-mail ones are not.
 */
package com.obbefen.ip3052.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obbefen.config.ObbefenLog;
import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.m51.R;
import com.obbefen.m51.support.Settings;

import java.io.File;

public class NotificationMgr {
    private Context mContext;
    /**
     * Type codes 0 to 4 are positions in icostate, which the notification-type getter and setter
     * print; any value other than -1 outside that range throws there.
     */
    public static final int REGISTER_FAIL_NOTIFICATION_TYPE = 0;
    public static final int ALWAYS_FORWARD_NOTIFICATION_TYPE = 1;
    public static final int SET_NDN_NOTIFICATION_TYPE = 2;
    public static final int BUSY_OR_NOANSWER_FORWARD_NOTIFICATION_TYPE = 3;
    public static final int REGISTER_SUCCESS_NOTIFICATION_TYPE = 4;
	/**
	 * Because these five ids are equal, cancelling any one removes whichever status notification
	 * is currently shown.
	 */
	static final int REGISTER_FAIL_NOTIFICATION = 0;
    static final int ALWAYS_FORWARD_NOTIFICATION = 0;
    static final int VOICE_MAIL_NOTIFICATION = 5;
    static final int SET_NDN_NOTIFICATION = 0;
    static final int BUSY_OR_NOANSWER_FORWARD_NOTIFICATION = 0;
    static final int REGISTER_SUCCESS_NOTIFICATION = 0;

    /**
     * Both fields hold the same system service; only voice mail goes through the second.
     */
    private NotificationManager mNotificationMgr;
    private NotificationManager mNotificationMgr2;
    private static NotificationMgr sMe = null;
    public static final String []icostate = {"REGISTER_FAIL_NOTIFICATION_TYPE",
                                             "ALWAYS_FORWARD_NOTIFICATION_TYPE",
                                             "SET_NDN_NOTIFICATION_TYPE",
                                             "BUSY_OR_NOANSWER_FORWARD_NOTIFICATION_TYPE",
                                             "REGISTER_SUCCESS_NOTIFICATION_TYPE"};

    private int notificationType;
	/**
	 * Stays empty until an update sees appType 0 or 1; empty titles fall back to the app_3051
	 * string.
	 */
	private String mSMPType="";

	public NotificationMgr(Context context) {
        // -1 means no type has been set, and the accessors skip printing for it.
        this.notificationType=-1;
		mContext = context;
		mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationMgr2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

    public int getNotificationType() {
        if(this.notificationType!=-1){
            System.out.println("getNotificationType() ="+icostate[this.notificationType]);
        }
        return this.notificationType;
    }

    public void setNotificationType(int notificationType) {
        if(notificationType!=-1){
            System.out.println("setNotificationType() ="+icostate[notificationType]);
        }
        this.notificationType = notificationType;
    }

    /**
     * -1 by default; values 1 and 2 change the voice-mail title and 2 also forces posting.
     */
    private int isFull=-1;
     public int isFull() {
         return isFull;
     }


     public void setFull(int isFull) {
         this.isFull = isFull;
     }


     public String getmSMPType() {
         return mSMPType;
     }


     public void setmSMPType(String mSMPType) {
         this.mSMPType = mSMPType;
     }



	/**
	 * Synchronized so only one instance is created; later calls ignore their context.
	 */
	public synchronized static void init(Context context) {
		if (sMe == null) {
			sMe = new NotificationMgr(context);
		}
	}

	/**
	 * Returns null until init has run.
	 */
	public static NotificationMgr getDefault() {
		return sMe;
	}

    public void updateRegisterNotification() {
    	// Skipped while ringing, so the status bar is not changed during an incoming call.
    	if (PhoneStateListenerService.MobilePhoneState != TelephonyManager.CALL_STATE_RINGING) {			
			int StatusIconId = R.drawable.statusbar_online_ip3051;
	    	// An appType other than 0 or 1 keeps mSMPType from the last call; the icon is the same
	    	// either way.
	    	if (TcServiceCallback.appType == 0) {
				mSMPType = "M51";
				StatusIconId = R.drawable.statusbar_online_ip3051;
	        } else if (TcServiceCallback.appType == 1) {
				mSMPType = "IP3054";
				StatusIconId =R.drawable.statusbar_online_ip3051;
	        }
	        String sn =  Settings.getInstance().getSipNumber();
	        String sipnumber ;
	        // With SIP number "8001", the text is status_online, then extension_line, then "8001".
	        if(sn.equals(""))
	        		sipnumber = mContext.getString(R.string.status_online);
		        else 
		        	sipnumber = mContext.getString(R.string.status_online)+mContext.getString(R.string.extension_line)+Settings.getInstance().getSipNumber(); 
	       // Posted under id 0, so it replaces the offline or forwarding notification.
	       mNotificationMgr.notify(REGISTER_SUCCESS_NOTIFICATION,setNotification(mSMPType,StatusIconId,sipnumber));
	    }
	}

    /**
     * Cancels id 0, which also removes an online or forwarding notification.
     */
    public void cancelUnRegisterNotification() {
        mNotificationMgr.cancel(REGISTER_FAIL_NOTIFICATION);
    }
	
    public void initStatus(){
    	updateUnRegisterNotification();
    }
    
    public void updateUnRegisterNotification() {
    	int StatusIconId = R.drawable.statusbar_offline_ip3051;
        
        if (TcServiceCallback.appType == 0) {
			mSMPType = "M51";
		    StatusIconId = R.drawable.statusbar_offline_ip3051;
        } else if (TcServiceCallback.appType == 1) {
			mSMPType = "IP3054";
		    StatusIconId = R.drawable.statusbar_offline_ip3051;
        }
    	ObbefenLog.Log_e(this.getClass().toString(),"UnRegisterNotificatio()mSMPType ="+mSMPType);
        // Falls back to the app_3051 string when no appType has been seen yet.
        mNotificationMgr.notify(REGISTER_FAIL_NOTIFICATION, setNotification((mSMPType.equals("")? mContext.getString(R.string.app_3051):mSMPType), StatusIconId,mContext.getString(R.string.status_offline)));
        // Going offline also removes the voice-mail notification.
        cancelVoiceMailNotification();
    }

    public void cancelRegisterNotification() {
        mNotificationMgr.cancel(REGISTER_FAIL_NOTIFICATION);
    }

    /**
     * FLAG_NO_CLEAR keeps the notification through "clear all". Request code 0 and the same intent
     * mean every call reuses one PendingIntent.
     */
    private Notification setNotification(String StatusTitle, int StatusIcon,String StatusContext){
    	Log.e("km", "==============setNotification()========");
    	Notification n = new Notification();
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, ObbefenApp.createInCallIntent(), 0);

        n.flags = Notification.FLAG_NO_CLEAR;
        n.icon = StatusIcon;
        n.when = System.currentTimeMillis();
        n.setLatestEventInfo(mContext, StatusTitle,StatusContext, contentIntent);
        return n;
    }

    public void updateVoicMailNotification(int newNumber,int sum) {
        // && binds tighter than ||, so it posts when both counts are nonzero, or whenever isFull
        // is 2. With newNumber 0, sum 4 and isFull 2 it posts the lack-of-space title; with isFull
        // 1 it posts nothing.
        if (newNumber != 0 && sum != 0 || isFull == 2) {
        	Log.d("bug36583","updateVoicMailNotification(newNumber ,sum)"+newNumber+","+sum);
        	Notification n = new Notification();
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, ObbefenApp.createInCallIntent(), 0);
            n.flags = Notification.FLAG_NO_CLEAR;
            n.icon = R.drawable.statusbar_voicemail;
            n.tickerText = mContext.getString(R.string.voice_mail_incoming_notify);
            n.when = System.currentTimeMillis();

            StringBuilder title = new StringBuilder();
            // With isFull 1, new 3 and total 10, the title is the capacity string followed by
            // "3/10", since File.separator is "/" on Android.
            if(isFull == 1) {
            	title.append(mContext.getString(R.string.status_vm_capability));
    			title.append(newNumber);
    			title.append(File.separator);
    			title.append(sum);
            } else if(isFull == 2) {
            	title.append(mContext.getString(R.string.status_vm__lack_spcce));
            } else {
            	title.append(newNumber);
            	title.append(File.separator);
            	title.append(sum);
            }
            String titleStr = title.toString();

            String appTypeStr = mContext.getString(R.string.app_3051);
            // appType 1 shows the app_3054 string; every other value shows app_3051.
            if (TcServiceCallback.appType == 1) {
                appTypeStr = mContext.getString(R.string.app_3054);
            } else {
                appTypeStr = mContext.getString(R.string.app_3051);
            }
            n.setLatestEventInfo(mContext, titleStr , appTypeStr , contentIntent);
            // Id 5 differs from the status id 0, so this does not replace the online notification.
            mNotificationMgr2.notify(VOICE_MAIL_NOTIFICATION, n);
        }
    }

    public void cancelVoiceMailNotification() {
        if (mNotificationMgr2 != null) {
            mNotificationMgr2.cancel(VOICE_MAIL_NOTIFICATION);
        }
    }

    public void updateAlwaysForwardNotification() {
		if (PhoneStateListenerService.MobilePhoneState != TelephonyManager.CALL_STATE_RINGING) {		
	        if (TcServiceCallback.appType == 0) {
				mSMPType = "M51";
	        } else if (TcServiceCallback.appType == 1) {
				mSMPType = "IP3054";
	        }	        
	        // Uses the forwarding icon under id 0 and the same title and text rules as the online
	        // notification.
	        mNotificationMgr.notify(ALWAYS_FORWARD_NOTIFICATION, setNotification((mSMPType.equals("")? mContext.getString(R.string.app_3051):mSMPType), R.drawable.statusbar_forward, Settings.getInstance().getSipNumber().equals("") ? mContext.getString(R.string.status_online):mContext.getString(R.string.status_online)+mContext.getString(R.string.extension_line)+Settings.getInstance().getSipNumber()));
		}
    }

    public void cancelAlwaysForwardNotification() {
        mNotificationMgr.cancel(ALWAYS_FORWARD_NOTIFICATION);
    }

    public void updatesetDNDNotification() {
    	if (PhoneStateListenerService.MobilePhoneState != TelephonyManager.CALL_STATE_RINGING) {
	        if (TcServiceCallback.appType == 0) {
				mSMPType = "M51";
	        } else if (TcServiceCallback.appType == 1) {
				mSMPType = "IP3054";
	        }	     
	        mNotificationMgr.notify(SET_NDN_NOTIFICATION, setNotification((mSMPType.equals("")? mContext.getString(R.string.app_3051):mSMPType), R.drawable.statusbar_dnd,Settings.getInstance().getSipNumber().equals("") ? mContext.getString(R.string.status_online):mContext.getString(R.string.status_online)+mContext.getString(R.string.extension_line)+Settings.getInstance().getSipNumber()));
    	}
    }

    public void cancelsetDNDNotification() {
        mNotificationMgr.cancel(SET_NDN_NOTIFICATION);
    }

    /**
     * Shares the forwarding icon with the always-forward notification, so the two look alike.
     */
    public void updateBusyOrNOAnswerForwardNotification() {
    	if (PhoneStateListenerService.MobilePhoneState != TelephonyManager.CALL_STATE_RINGING) {
	        if (TcServiceCallback.appType == 0) {
				mSMPType = "M51";
	        } else if (TcServiceCallback.appType == 1) {
				mSMPType = "IP3054";
	        }	        
	        mNotificationMgr.notify(BUSY_OR_NOANSWER_FORWARD_NOTIFICATION, setNotification((mSMPType.equals("")? mContext.getString(R.string.app_3051):mSMPType), R.drawable.statusbar_forward, Settings.getInstance().getSipNumber().equals("") ? mContext.getString(R.string.status_online):mContext.getString(R.string.status_online)+mContext.getString(R.string.extension_line)+Settings.getInstance().getSipNumber()));
    	}
    }

    public void cancelBusyOrNOAnswerForwardNotification() {
        mNotificationMgr.cancel(BUSY_OR_NOANSWER_FORWARD_NOTIFICATION);
    }

    /**
     * The five cancels all target id 0. Voice mail is kept while Settings reports a logged-in
     * user.
     */
    public void clean() {
        cancelRegisterNotification();
        cancelUnRegisterNotification();
        cancelAlwaysForwardNotification();
        cancelsetDNDNotification();
        cancelBusyOrNOAnswerForwardNotification();
        if (!Settings.getInstance().isLoggedIn()) {
			cancelVoiceMailNotification();
		}
    }
}
