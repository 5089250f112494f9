/*
 * Matches a query number against a list. It keeps entries that contain the query and that are a
 * +86, 86, +8869 or 8869 prefix followed by exactly as many digits as the query has after its own
 * prefix. A single candidate becomes the result. Several candidates are narrowed to those with a
 * +86 or 86 prefix, and the match succeeds only if one remains. mResult lives on across calls, and
 * the multi-candidate filter runs only while it is null.
 */
package com.obbefen.m51.strategy;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MartchStrategy implements IStrategy {
	
	private static final String TAG = "MartchStrategy";

	/**
	 * Shortest query, after any leading prefix is removed, that matching accepts.
	 */
	public static final int MminLength = 2;
	
	/** 
	 * @return the mResult
	 */

	public String getmResult() {
		return mResult;
	}

	/**
	 * @param mResult the mResult to set
	 */
	public void setmResult(String mResult) {
		this.mResult = mResult;
	}

	private String mResult;
	
	private String matcherNumber = "";
	private ArrayList<String> listPhoneNumber1 = new ArrayList<String>() ;
	
	
	public String getMatcherNumber() {
		return matcherNumber;
	}

	public void setMatcherNumber(String matcherNumber) {
		this.matcherNumber = matcherNumber;
	}

	/**
	 * @return the listPhoneNumber1
	 */
	public ArrayList<String> getListPhoneNumber1() {
		return listPhoneNumber1;
	}

	/**
	 * @param listPhoneNumber1 the listPhoneNumber1 to set
	 */
	public void setListPhoneNumber1(ArrayList<String> listPhoneNumber1) {
		this.listPhoneNumber1 = listPhoneNumber1;
	}

	public MartchStrategy(ArrayList<String> listPhoneNumber, String matcherNumber) {
		this.listPhoneNumber1 = listPhoneNumber;
		this.matcherNumber = matcherNumber;
	}
	
	@Override
	public boolean doMatcherNumber() {
		return matcherNumber(listPhoneNumber1, matcherNumber);
	}
	
	
	/**
	 * 从通讯录中按照号码去寻找匹配的
	 */
	private boolean matcherNumber(ArrayList<String> listPhoneNumber, String matcherNumber){
		ArrayList<String> listResult = new ArrayList<String>();
		
		int count = 0;

		String regular1 = "^((\\+86)|(86)|(\\+8869)|(8869))\\d{2,}$";
		Pattern pattern1 = Pattern.compile(regular1);
		
		Log.i(TAG, "listPhoneNumber1 =" + listPhoneNumber);
		
		Log.i(TAG, "matcherNumber =" + matcherNumber);
		
		// 非空但长度不足时不进行处理
		if (!TextUtils.isEmpty(matcherNumber) && matcherNumber.length() < MminLength) {
			return false;
		}
		// An empty query passes the length guard, and contains("") is true for every entry, so
		// each entry is then tested against a prefix followed by zero digits. A null query throws
		// NullPointerException from contains.
		for(int i = 0; i < listPhoneNumber.size(); i++){
			String phoneNumber = listPhoneNumber.get(i);
			boolean iscontain = phoneNumber.contains(matcherNumber);
			if(iscontain){
				//单次匹配+1
				count += 1;
				
				Matcher matcher1 = pattern1.matcher(matcherNumber);
				int matcherLength = matcherNumber.length();
				if(matcher1.matches()){
					// Example: query 8613800 matches pattern1, and stripping the prefix 86 leaves
					// matcherLength 5. An entry must then be a prefix plus exactly five digits,
					// such as +8613800.
					matcherLength = matcherLength - deleteContryCode(matcherNumber);
					// Returning here skips all result handling, so mResult keeps its previous
					// value.
					if(matcherLength < MminLength) return false;
				}
				
				// A query without a prefix keeps its full length. Query 13800 accepts 8613800 or
				// +8613800 but not 13800 itself, because the pattern requires a prefix.
				String regular = "^((\\+86)|(86)|(\\+8869)|(8869))\\d{"+matcherLength+"}$";
				Pattern pattern = Pattern.compile(regular);
				Matcher matcher = pattern.matcher(phoneNumber);
				
				if(matcher.matches()){
					//匹配成功
					Log.i(TAG, "has matcher number = "+phoneNumber);
					Log.i(TAG, "=========count " + count);
					listResult.add(phoneNumber);
				}
				
			}
		}
		if(listResult.size() == 1){
			//按照规则匹配成功
			Log.i(TAG, "has martch only one result !");
			mResult = listResult.get(0);
			return true;
		}else if(listResult.size() > 1){
			
			// If an earlier call left a result, several candidates make this call return false
			// without touching mResult.
			if(mResult == null){				
				//按照规则进行筛选 
				Log.i(TAG, "xxxxxhas multi martch only one result !" + listResult);
				return accRuleProcess(listResult);
			}
			return false;
		}else{
			// No candidate clears any earlier result.
			mResult = null;
			return false;
		}
	}
	
	/**
	 * 多个符合时按规则进行筛选，如果筛选结果唯一则正确
	 */
	private boolean accRuleProcess(ArrayList<String> listResult){
		//按照规则进行筛选 
		Log.i(TAG, "has multi martch only one result !" + listResult);
		// Only +86 and 86 pass here, so +8869 and 8869 entries are dropped. Their third or second
		// character is 8, which breaks ^\+86 and ^86.
		String regular2 = "^((\\+86)|(86))\\d{2,}$";
		Pattern pattern2 = Pattern.compile(regular2);
		
		ArrayList<String> listResult2 = new ArrayList<String>();	
		for(int i = 0; i < listResult.size(); i++){
			Matcher matcher2 = pattern2.matcher(listResult.get(i));	
			Log.i(TAG, "final result =" + listResult.get(i));
			if(matcher2.matches()){
				//匹配成功
				listResult2.add(listResult.get(i));
			}
		}
		// Both zero and several survivors clear mResult and report failure.
		if(listResult2.size() == 1){
			//按照规则匹配成功
			mResult = listResult2.get(0);
			return true;

		}else{				
			mResult = null;
			return false;
		}
	}

	/**
	 * Returns the length of the leading run of up to four prefixes found in matcherNumber. For
	 * example, +8613800 gives 3. With no prefix, find still succeeds on an empty match, so the
	 * result is 0.
	 */
	private int deleteContryCode(String numberStr){
		int len = 0;
		String regular2 = "^((\\+86)|(86)|(\\+8869)|(8869)){0,4}";
		Pattern pattern2 = Pattern.compile(regular2);
		Matcher matcher2 = pattern2.matcher(matcherNumber);
		if(matcher2.find()){
			String str = matcher2.group(0);
			Log.i(TAG, "find str =" + str);
			len = str.length();
		}
		return len;
	}
	
	@Override
	public String getResult() {
		return getmResult();
	}
	
}
