/*
 * Exact-match strategy: it finds the first list entry equal to the query and keeps it for
 * getResult.
 */
package com.obbefen.m51.strategy;

import java.util.ArrayList;

public class FullMatcherStrategy implements IStrategy {

	private String mResult;

	private ArrayList<String> listPhoneNumber1 = new ArrayList<String>() ;
	private String matcherNumber = "";
	
	public FullMatcherStrategy(ArrayList<String> listPhoneNumber, String matcherNumber) {
		this.listPhoneNumber1 = listPhoneNumber;
		this.matcherNumber = matcherNumber;
	}
	
	@Override
	public boolean doMatcherNumber() {
		return fullMatcherNumber();
	}
	
	/**
	 * Scans in list order and stops at the first equal entry. With no match, mResult keeps its
	 * earlier value, which is null for a new instance.
	 */
	private boolean fullMatcherNumber(){
		boolean bResult = false;
		for(int i = 0; i < listPhoneNumber1.size(); i++){
			String phoneNumber = listPhoneNumber1.get(i);
			if(phoneNumber.equals(matcherNumber)){
				//匹配成功
				bResult = true;
				mResult = phoneNumber;
				break;
			}
		}

		return bResult;
	}

	@Override
	public String getResult() {
		return mResult;
	}
	
}
