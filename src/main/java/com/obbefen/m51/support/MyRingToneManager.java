/*
 * Static factories that build a MyRingTone from either a raw resource or a Uri. They apply a
 * stream type only when it is zero or more, and return null instead of throwing when anything
 * fails.
 */
package com.obbefen.m51.support;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.obbefen.config.ObbefenLog;

public class MyRingToneManager {
    private static final String TAG = "MyRingToneManager";
     private static AssetFileDescriptor mAssetFileDescriptor;


	public MyRingToneManager(Context context) {
    }
	
    /**
     * Returns a {@link MyRingTone} for a ringtone.
     * 
     * @param context A context used to query.
     * @param resid The raw resource id of a sound or ringtone.
     */
    public static MyRingTone getRingtone(Context context, int resid) {
        // Passing -1 skips setStreamType, leaving MyRingTone's own default.
        return getRingtone(context, resid, -1);
    }
    
	public static MyRingTone getRingtone(final Context context, final int resid, final int ringtoneType) {
		MyRingTone t;
		AssetFileDescriptor afd = null;
		try {
				// The descriptor is also kept in the static field, which every call replaces; the
				// local copy lets the failure path close it.
				afd = mAssetFileDescriptor = context.getResources().openRawResourceFd(resid);
				t = new MyRingTone(context);
	            if(ringtoneType >= 0){
	            	t.setStreamType(ringtoneType);
	            }
	             t.open(mAssetFileDescriptor);
		}catch (Exception ex) {
            ObbefenLog.Log_e(TAG, "Failed to open ringtone " + resid);
            // afd is null when openRawResourceFd itself threw, so there is nothing to close;
            // errors from close are ignored.
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception closeEx) {
                }
            }
            t = null;
		}
        return t;
    }

	public static MyRingTone getRingtone(final Context context, final Uri ringtoneUri,
			final int ringtoneType) {
		MyRingTone t;
		
		try {
			
			// No descriptor is opened on this path, so a failure needs no cleanup.
			t = new MyRingTone(context,ringtoneUri);
			if(ringtoneType >= 0){
				t.setStreamType(ringtoneType);
			}
			
		} catch (Exception ex) { 
		    ObbefenLog.Log_e(TAG, "Failed to open ringtone " + ringtoneUri);
		    t = null;
		}
		        
		return t;
	    }
}
