/*
 * Runs an IStrategy's match and hands back its result only when the match reports success, logging
 * the start time and the elapsed milliseconds.
 */
package com.obbefen.m51.strategy;

import android.util.Log;

public class ContextMartch {
	
	private static final String TAG = "ContextMartch";
	
	private IStrategy strategy = null;
	
	public ContextMartch(IStrategy strategy){
		this.strategy = strategy;
	}
	
	public String execute(){
		String mResult = null;
		long start = System.currentTimeMillis();
		
		Log.i(TAG, "start = " + start) ;
		
		// getResult is read only after doMatcherNumber returns true; on failure execute returns
		// null.
		if(strategy.doMatcherNumber()){
			mResult = strategy.getResult();
		}
		
		Log.i(TAG, "start = " + (System.currentTimeMillis() - start)) ;
		
		return mResult;
	}
	
}
