/*
 * Wakes the screen and disables the keyguard. The timed variant lets its wake lock expire by
 * itself; each untimed call is counted, and lightOffScreen undoes that many.
 */
package com.obbefen.ip3052.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class ScreenUtils {
	private KeyguardManager km;
	private KeyguardManager.KeyguardLock kl;
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	
	private int count = 0;
	
	public ScreenUtils(Context context){
		 km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	     kl = km.newKeyguardLock("unLock");
	     
	     pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	     // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time instead of only keeping it
	     // on.
	     wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "OBBEFEN");
	}
	
	/**
	 * Not counted, so lightOffScreen neither releases this lock nor re-enables the keyguard for
	 * it.
	 */
	public void lightAndUnlockScreen(int millisecond){
        kl.disableKeyguard();
        wl.acquire(millisecond);
	}
	
	public void lightAndUnlockScreen(){
        kl.disableKeyguard();
        wl.acquire();
        count ++;
        System.out.println("light on");
	}
	
	public void lightOffScreen(){
		// With count 2, the keyguard is re-enabled and the lock released twice.
		for(int i = 0 ; i < count ; i++){
			kl.reenableKeyguard();
			wl.release();
			System.out.println("released");
		}
		count = 0;
	}
	
}
