/*
 * Gives static read and write access to one private SharedPreferences file, named by
 * SETTING_IG_PARAMETERS and keyed by the string constants below. getInstance must run before
 * putString or getString, because it is what fills the static sp and edit fields. Each call
 * fetches both again and returns the same single instance.
 */
package com.obbefen.m51.setting.ig7200;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbefen.ip3052.framework.service.ObbefenApp;

public class SettingsParameters {
	private SettingsParameters() {
	}

	private final static SettingsParameters parameters = new SettingsParameters();

	public final static String SETTING_IG_PARAMETERS = "settings_ig_parameters";
	public final static String IG_STATIC_MODE = "net_mode";
	public final static String IG_PPPoE_Username = "pppoe_name";
	public final static String IG_PPPoE_PWD = "pppoe_password";
	public final static String IG_STATIC_IP = "ip_address";
	public final static String IG_STATIC_GATEWAY = "gateway";
	public final static String IG_STATIC_NETMASK = "netmask";
	public final static String IG_STATIC_DNS1 = "dns1";
	public final static String IG_STATIC_DNS2 = "dns2";
	public final static String IG_WIFI_SECURITY_MODE = "wifi_mode";
	public final static String IG_WIFI_SECURITY_PWD = "wifi_password";
	public final static String IG_VPN = "ig_vpn";
	public final static String IG_LOGIN_Username = "login_name";
	public final static String IG_LOGIN_PWD = "login_password";
	public final static String IG_Remote_Log = "remote_log";

	/**
	 * Null until the first getInstance call; both static methods dereference these, so calling
	 * either one earlier throws NullPointerException.
	 */
	private static SharedPreferences sp;
	private static SharedPreferences.Editor edit;

	public final static SettingsParameters getInstance() {

		sp = ObbefenApp.getAppInstance().getSharedPreferences(
				SETTING_IG_PARAMETERS, Context.MODE_PRIVATE);
		edit = sp.edit();
		return parameters;
	}

	public static void putString(String key, String value){
		edit.putString(key, value);
		// commit writes synchronously, so the value is stored before putString returns.
		edit.commit();
	}
	
	public static String getString(String key, String defValue){
		return sp.getString(key, defValue);
	}
}
