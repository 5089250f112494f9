/*
 * Lazily created singleton holding two alarm timestamps and two flags. checkCanUseAlarm compares
 * the gap between the timestamps against an expiry derived from TcCallManager.expireTimeFromCM.
 */
package com.obbefen.m51.support;

import com.obbefen.ip3052.framework.service.TcCallManager;

public class ReduceBattery {
	private static ReduceBattery instance;
	
	private long startAlarm = 0, receiveAlarm = 0; 
	private boolean canUseReduceBattery = false;
	
	private int UseAlarmState;
	
	public long getStartAlarm() {
		return startAlarm;
	}
	public void setStartAlarm(long startAlarm) {
		this.startAlarm = startAlarm;
	}

	public long getReceiveAlarm() {
		return receiveAlarm;
	}
	public void setReceiveAlarm(long receiveAlarm) {
		this.receiveAlarm = receiveAlarm;
	}
	
	public boolean isCanUseReduceBattery() {
		return canUseReduceBattery;
	}	
	public void setCanUseReduceBattery(boolean canUseReduceBattery) {
		this.canUseReduceBattery = canUseReduceBattery;
	}
	
	private ReduceBattery() {    
		super();   
	}
	public static ReduceBattery getInstance() {  
		if (instance != null) {   
			return instance;  
		} 
		else {   
			instance = new ReduceBattery();
			return instance; 
			}
	}
	// true if the gap between start and received alarm exceeds the expire time (in ms)
	public boolean checkCanUseAlarm()
	{
		int expireTime = 0;
		// A configured expiry of 10 or less falls back to 120, and adding 10 back gives, for
		// example, 3600 -> 3600 and 5 -> 130.
		expireTime = (TcCallManager.expireTimeFromCM - 10) <= 0 ? 120 : (TcCallManager.expireTimeFromCM - 10);
		expireTime += 10;
		
		// expireTime is in seconds and the timestamps are compared in milliseconds, so an expiry
		// of 130 needs a gap above 130000.
		if (receiveAlarm - startAlarm > expireTime * 1000) {
			return true;
		} else {
			return false;
		}	
	}
	
	public int getUseAlarmState() {
		return UseAlarmState;
	}
	public void setUseAlarmState(int UseAlarmState) {
		this.UseAlarmState = UseAlarmState;
	}
	
	
}
