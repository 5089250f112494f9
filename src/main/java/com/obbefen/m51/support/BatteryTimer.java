/*
 * A Timer that accepts a task only while its counter is 0. After the first schedule call, later
 * calls to these two overloads are ignored until cancel or setCount(0) reopens the gate.
 */
package com.obbefen.m51.support;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class BatteryTimer extends Timer {
	
	private int count = 0;
	
	public BatteryTimer() {
	}
	
	public void setCount(int mCount){
		count = mCount;
	}
	
	public int getCount(){
		return count;
	}
	
	@Override
	public void cancel() {
		// Resets the gate before cancelling the underlying Timer.
		count = 0;
		super.cancel();
	}

	@Override
	public void schedule(TimerTask task, long delay, long period) {
		Log.i("BatteryTimer", "count:" + count);
		if(count == 0){
			count++;
			Log.i("BatteryTimer", "count:" + count + "schedule." + delay + "  "+period);
			super.schedule(task, delay, period);
		}
	}

	@Override
	public void schedule(TimerTask task, long delay) {
		Log.i("BatteryTimer", "count:" + count);
		if(count == 0){
			count++;
			Log.i("BatteryTimer", "count:" + count + "schedule. " + delay);
			super.schedule(task, delay);
		}
		
	}
	
}
