/*
 * Holds the app's user settings in one process-wide instance: init loads the values from the
 * PREF_SETTING SharedPreferences file once, the getters and setters work on in-memory copies, and
 * saveAndApply (or saveMaintainSettings, for two options) writes them back with commit. Many
 * setters raise a dirty flag only when the value really changes; getConfigString turns the flagged
 * phone, pairing, DND, forwarding and proxy values into an XML-like string and can reset those
 * flags, and pairingRequired reads the proxy flags. On init with a saved phone number, the loaded
 * values also seed the initial profile in CallLogDataSource. clear wipes the stored files except
 * three options and marks the instance uninitialised so the next init reloads.
 */
package com.obbefen.m51.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.obbefen.contact.ContactList;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.log.Logger;
import com.obbefen.m51.InCallActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.setting.profiles.FunctionInfo;
import com.obbefen.m51.setting.profiles.RegisterInfo;

import java.io.File;

/**
 * 用户的设置信息类，由于它是单例模式，因此在访问前需要对该类进行初始化， 即第一次调用它前应该对它进行初始化。用户修改设置后，需要手动调用saveAndApply()
 * 以持久化各设置项，否则修改后的设置项将不能保存
 */
public class Settings {
    /**
     * Name of the SharedPreferences file shared by init, saveAndApply, saveMaintainSettings, clear
     * and the static string helpers.
     */
    public static final String PREF_SETTING = "PREF_SETTING";
    private static final String WIFI_AP_SSID = "WIFI_AP_SSID";
    private static final String WIFI_AP_BSSID = "WIFI_AP_BSSID";
    private static final String WIFI_ID = "WIFI_ID";
    private static final String NETWORK_KEY = "NETWORK_KEY";
    private static final String PHONE_NUM = "PHONE_NUM";
    private static final String SIP_PROXY = "SIP_PROXY";
    private static final String Sec_SIP_PROXY = "Sec_SIP_PROXY";
    private static final String SIP_OUTBOUND_PROXY = "SIP_OUTBOUND_PROXY";
    private static final String Sec_OUTBOUND_PROXY = "Sec_OUTBOUND_PROXY";
    private static final String PAIRING = "PAIRING";
    private static final String ICM_DND = "ICM_DND";
    private static final String TRUNK_DND = "TRUNK_DND";
    private static final String ALWAYS_FORWARD = "ALWAYS_FORWARD";
    private static final String ALWAYS_FORWARD_DST = "ALWAYS_FORWARD_DST";
    private static final String BUSY_FORWARD = "BUSY_FORWARD";
    private static final String BUSY_FORWARD_DST = "BUSY_FORWARD_DST";
    private static final String DISPLAY_NAME = "DISPLAY_NAME";
    private static final String SIP_NUMBER = "SIP_NUMBER";
    private static final String SIP_PWD = "SIP_PWD";
    private static final String CALL_WAITING = "CALL_WAITING";
    private static final String CALL_WAITING_TONE = "CALL_WAITING_TONE";
    private static final String AUTO_START = "AUTO_START";
    private static final String PROXY_PORT = "PROXY_PORT";
    private static final String NO_ANSWER_FOR_DST = "NO_ANSWER_FOR_DST";
    private static final String NO_ANSWER_FOR_TIME = "NO_ANSWER_FOR_TIME";
    private static final String DND_FORWARD_DST = "DND_FORWARD_DST";
    private static final String DND_FORWARD_TYPE = "DND_FORWARD_TYPE";
    private static final String DND_TYPE = "DND_TYPE";
    private static final String SIP_OUTBOUND_PORT = "SIP_OUTBOUND_PORT";
    private static final String Sec_PROXY_PORT = "Sec_PROXY_PORT";
    private static final String Sec_OUTBOUND_PORT = "Sec_OUTBOUND_PORT";
    private static final String NO_ANSWER_FOR_TYPE = "NO_ANSWER_FOR_TYPE";
    private static final String WIFI_MAC = "WIFI_MAC";
    public static final String PAGE = "page";
    public static final String VM_START_NUMBER = "vmStartNumber";
    public static final String VM_END_NUMBER = "vmEndNumber";
    public static final String PAGE_NUMBER = "page_number";
    public static final String PAGE_NUMBER_END = "page_number_end";
    /**
     * singleton
     */
    private static Settings settings = new Settings();
    /**
     * Loaded with default 1 in init and written back by saveMaintainSettings, saveAndApply and
     * clear.
     */
    private int enableSIPEnDecode;// SIP 加解密功能
    /**
     * The runtime fields from here through extension are not written to SharedPreferences by any
     * method shown, and neither init nor clear resets them.
     */
    private boolean shouldFinish;
    private boolean isInCall;
    private boolean isDailing;
    private TcServiceCallback.CallState callState2;
    private InCallActivity incall;
    private boolean onlyUseWifi;
    private boolean showAllCalllog;// 显示所有通话记录
    private boolean loggedIn;
    private ContactList contactList;
    private String extension = "";
    /**
     * registration
     */
    private RegisterInfo info;

    /**
     * This field is filled only through setInfo; init builds its own local RegisterInfo for the
     * profile and does not store it here.
     */
    public RegisterInfo getInfo() {
        System.out.println("get register info ");
        return info;
    }

    public void setInfo(RegisterInfo info) {
        System.out.println("set register info ");
        this.info = info;
    }

    /**
     * Returns the single instance created when the class loads; callers must still run
     * init(Context) before most getters return stored values.
     */
    public static final synchronized Settings getInstance() {
        if (settings == null) {
            settings = new Settings();
        }
        return settings;
    }

    /**
     * Keeps only digits and '+', for example "+1 (23) 4-5" becomes "+12345"; a null argument
     * throws when length() is called.
     */
    public static String strip(String phoneNum) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < phoneNum.length(); i++) {
            char c = phoneNum.charAt(i);
            if ((c >= '0' && c <= '9') || c == '+') {
                sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * Prints asterisks in place of the SIP password; clearCallSettings logs this string.
     */
    @Override
    public String toString() {
        return "Settings [info=" + info + ", wifiMac=" + wifiMac
                + ", wifiApSsid=" + wifiApSsid + ", wifiApBssid="
                + wifiApBssid + ", wifiId=" + wifiId + ", phoneNum=" + phoneNum
                + ", displayName=" + displayName + ", defaultSipProxy="
                + defaultSipProxy + ", sipProxy=" + sipProxy + ", proxyPort="
                + proxyPort + ", secondProxyPort=" + secondProxyPort
                + ", sipOutboundProxy=" + sipOutboundProxy + ", outboundPort="
                + outboundPort + ", secondOutboundPort=" + secondOutboundPort
                + ", secondProxy=" + secondProxy
                + ", secondOutboundProxy=" + secondOutboundProxy
                + ", sipNumber=" + sipNumber + ", sipPwd=******"
                + ", pairing=" + pairing + ", loggedIn=" + loggedIn
                + ", onlyUseWifi= " + onlyUseWifi + ", showAllCalllog= "
                + showAllCalllog + "]";
    }

    public int getEnableSIPEnDecode() {
        return enableSIPEnDecode;
    }

    public void setEnableSIPEnDecode(int enableSIPEnDecode) {
        this.enableSIPEnDecode = enableSIPEnDecode;
    }

    public boolean isShowAllCalllog() {
        return showAllCalllog;
    }

    public void setShowAllCalllog(boolean showAllCalllog) {
        this.showAllCalllog = showAllCalllog;
    }

    public boolean isOnlyUseWifi() {
        return onlyUseWifi;
    }

    public void setOnlyUseWifi(boolean onlyUseWifi) {
        this.onlyUseWifi = onlyUseWifi;
    }

    /**
     * Raw stored proxy with an empty default, unlike sipProxy, which falls back to
     * defaultSipProxy; init passes this raw value into the seeded RegisterInfo.
     */
    private String sipProxy1;
    /**
     * Dirty flags raised by setters only when the new value differs; getConfigString picks
     * elements by the flags it reads, and pairingRequired reads the two proxy flags.
     */
    private boolean displayNameChanged;
    private boolean sipProxyChanged;
    private boolean sipOutboundProxyChanged;
    private boolean pairingChanged;
    private boolean icmdndChanged;
    private boolean trunkdndChanged;
    private boolean alwaysForwardChanged;
    private boolean alwaysForwardDstChanged;
    private boolean busyForwardDstChanged;
    private boolean noAnswerForDstChanged;
    private boolean noAnserForTimeChanged;
    private boolean dndForwardDstChanged;
    private boolean busyForwardChanged;
    private boolean phoneNumChanged;
    private boolean callWaitingChanged;
    private boolean callWaitingToneChanged;
    private String wifiMac;
    private String wifiApSsid;
    private String wifiApBssid;
    private int wifiId;
    private String networkKey;
    private String phoneNum;
    private String displayName;
    private String defaultSipProxy;
    private String sipProxy;
    private String proxyPort;
    private String secondProxyPort;
    private String sipOutboundProxy;
    private String outboundPort;
    private String secondOutboundPort;
    private String secondProxy;
    private String secondOutboundProxy;
    private String sipNumber;
    private String sipPwd;
    private boolean pairing;
    private boolean icmDnd;
    private boolean trunkDnd;
    private boolean callWaiting;
    private boolean callWaitingTone;
    /**
     * Forward and no-answer modes start at 3 and become whatever init loads; getConfigString
     * treats any value above 0 as "send the destination".
     */
    private int alwaysForward = 3;
    private String alwaysForwardDst = "";
    private int busyForward = 3;
    private String busyForwardDst = "";
    private String noAnswerForDst = "";
    private String noAnserForTime = "";
    private int noAnswerType = 3;
    private String dndForwardDst = "";
    private int dndForwardType = 3;
    private int dndType = 3;
    /**
     * Gate for most accessors: before init getters return fixed fallbacks and setters do nothing,
     * while the Wi-Fi accessors throw instead.
     */
    private boolean isInited;

    /**
     * 构造函数，设为私有，以防止其它地方对本类生成实例
     */
    private Settings() {
        this.isDailing = false;

    }

    /**
     * 初始化，加载用户保存的设置信息
     */
    public void init(Context context) {
        // Makes init a one-time load; clear resets isInited, so calling init after clear reloads
        // from the remaining preferences.
        if (isInited) {
            return;
        }

        // Every string default below is non-null, so after init the setters can call equals on the
        // current field without a null check.
        SharedPreferences sp = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE);
        enableSIPEnDecode = sp.getInt("EN_DE_CODE_SIP", 1);
        onlyUseWifi = sp.getBoolean("ONLY_USE_WIFI", false);
        showAllCalllog = sp.getBoolean("SHOW_ALL_CALLLOG", false);
        wifiApSsid = sp.getString(WIFI_AP_SSID, "");
        wifiApBssid = sp.getString(WIFI_AP_BSSID, "");
        wifiId = sp.getInt(WIFI_ID, 0);
        networkKey = sp.getString(NETWORK_KEY, "");
        phoneNum = sp.getString(PHONE_NUM, "");
        displayName = sp.getString(DISPLAY_NAME, "");
        // Resource value used both as the fallback for a missing SIP_PROXY key and by setSipProxy
        // when it is given an empty string.
        defaultSipProxy = context.getString(R.string.default_proxy);
        sipProxy = sp.getString(SIP_PROXY, defaultSipProxy);
        sipProxy1 = sp.getString(SIP_PROXY, "");
        // Ports are kept as strings with default "5070" and are only turned into numbers further
        // down, when the profile is built.
        proxyPort = sp.getString(PROXY_PORT, "5070");
        sipOutboundProxy = sp.getString(SIP_OUTBOUND_PROXY, "");
        outboundPort = sp.getString(SIP_OUTBOUND_PORT, "5070");
        pairing = sp.getBoolean(PAIRING, context.getResources().getBoolean(R.bool.default_pairing));
        icmDnd = sp.getBoolean(ICM_DND, context.getResources().getBoolean(R.bool.default_dnd));
        trunkDnd = sp.getBoolean(TRUNK_DND, context.getResources().getBoolean(R.bool.default_dnd));
        // getInt throws ClassCastException when the key was stored as a boolean, so the catch
        // reads it as boolean and maps true to 1 and false to 0; for example a stored true gives
        // alwaysForward = 1.
        try {
            alwaysForward = sp.getInt(ALWAYS_FORWARD, 3);
        } catch (Exception e) {
            alwaysForward = sp.getBoolean(ALWAYS_FORWARD, false) ? 1 : 0;
        }
        alwaysForwardDst = sp.getString(ALWAYS_FORWARD_DST, "");
        try {
            busyForward = sp.getInt(BUSY_FORWARD, 3);
        } catch (Exception e) {
            busyForward = sp.getBoolean(BUSY_FORWARD, false) ? 1 : 0;
        }
        busyForwardDst = sp.getString(BUSY_FORWARD_DST, "");
        secondProxy = sp.getString(Sec_SIP_PROXY, "");
        secondProxyPort = sp.getString(Sec_PROXY_PORT, "5070");
        secondOutboundProxy = sp.getString(Sec_OUTBOUND_PROXY, "");
        secondOutboundPort = sp.getString(Sec_OUTBOUND_PORT, "5070");
        sipNumber = sp.getString(SIP_NUMBER, "");
        sipPwd = sp.getString(SIP_PWD, "");
        callWaiting = sp.getBoolean(CALL_WAITING, false);
        callWaitingTone = sp.getBoolean(CALL_WAITING_TONE, false);
        noAnswerForDst = sp.getString(NO_ANSWER_FOR_DST, "");
        noAnserForTime = sp.getString(NO_ANSWER_FOR_TIME, "");
        try {
            noAnswerType = sp.getInt(NO_ANSWER_FOR_TYPE, 3);
        } catch (Exception e) {
            noAnswerType = sp.getBoolean(NO_ANSWER_FOR_TYPE, false) ? 1 : 0;
        }
        dndForwardDst = sp.getString(DND_FORWARD_DST, "");
        try {
            dndForwardType = sp.getInt(DND_FORWARD_TYPE, 3);
        } catch (Exception e) {
            dndForwardType = sp.getBoolean(DND_FORWARD_TYPE, false) ? 1 : 0;
        }
        // Unlike the other mode keys, a missing DND_TYPE defaults to 0 rather than 3.
        try {
            dndType = sp.getInt(DND_TYPE, 0);
        } catch (Exception e) {
            dndType = sp.getBoolean(DND_TYPE, false) ? 1 : 0;
        }
        wifiMac = sp.getString(WIFI_MAC, "");

        // An empty port string becomes 0; "5070" becomes 5070, and a non-numeric stored port makes
        // Integer.valueOf throw, which leaves isInited false.
        int poxyPortNumber;
        if (TextUtils.isEmpty(proxyPort)) {
            poxyPortNumber = 0;
        } else {
            poxyPortNumber = Integer.valueOf(proxyPort);
        }

        int outboundPortNumber;
        if (TextUtils.isEmpty(outboundPort)) {
            outboundPortNumber = 0;
        } else {
            outboundPortNumber = Integer.valueOf(outboundPort);
        }

        int secProxPortNumber;
        if (TextUtils.isEmpty(secondProxyPort)) {
            secProxPortNumber = 0;
        } else {
            secProxPortNumber = Integer.valueOf(secondProxyPort);
        }

        int secOutPortNumber;
        if (TextUtils.isEmpty(secondOutboundPort)) {
            secOutPortNumber = 0;
        } else {
            secOutPortNumber = Integer.valueOf(secondOutboundPort);
        }

        // This local shadows the info field; it is built from the values just loaded, using
        // sipProxy1 so a never-saved proxy gives an empty proxy rather than the default.
        RegisterInfo info = new RegisterInfo("", 1, displayName,
                phoneNum, sipNumber, sipPwd, sipProxy1,
                poxyPortNumber,
                sipOutboundProxy, outboundPortNumber, secondProxy,
                secProxPortNumber, secondOutboundProxy,
                secOutPortNumber);
        System.out.println("sync firstLoginRecondDate RegisterInfo =" + info.getId());
        /**
         * function info
         */
        FunctionInfo funcInfo = new FunctionInfo(icmDnd ? 1 : 0,
                callWaiting ? 1 : 0,
                callWaitingTone ? 1 : 0,
                alwaysForwardDst, busyForwardDst, noAnswerForDst,
                noAnserForTime, dndForwardDst);

        // The profile is seeded only when the preference file is already on disk and a phone
        // number was loaded, that is, after settings with a number were saved earlier.
        File xmlFile = new File("/data/data/com.obbefen.m51/shared_prefs/PREF_SETTING.xml");
        System.out.println("xmlFile exist =" + xmlFile.exists());
        if (xmlFile.exists() && !TextUtils.isEmpty(phoneNum)) {
            firstLoginRecondDate(info, funcInfo);
        }

        isInited = true;
    }

    /**
     * Stores the register info and function info as the initial profile when no profile exists yet.
     *
     * @param info         register stauts
     * @param funcInfo     function state
     */
    private void firstLoginRecondDate(RegisterInfo info, FunctionInfo funcInfo) {
        // Inserts the profile only while the profile table is empty, so repeated init calls, for
        // instance after clear, do not add duplicates.
        CallLogDataSource DbManager = CallLogDataSource.getInstance(ObbefenApp.getAppInstance());
        if (DbManager.getProfileCount() ==0) {
            System.out.println("sync firstLoginRecondDate FunctionInfo 0000 =" + info.getId());
            DbManager.InSertProfile_init(info, funcInfo);
        }
    }


    /**
     * Persists only the Wi-Fi-only and SIP encode options; other in-memory edits stay unsaved
     * until saveAndApply runs.
     */
    public void saveMaintainSettings(Context context) {
        Log.e(this.getClass().getSimpleName(), "---> saveMaintainSettings()");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE).edit();
        Log.i("rkt", "ONLY_USE_WIFI: " + onlyUseWifi);
        editor.putBoolean("ONLY_USE_WIFI", onlyUseWifi);
        editor.putInt("EN_DE_CODE_SIP", enableSIPEnDecode);
        editor.commit();
    }

    /**
     * 保存当前设置
     */
    public void saveAndApply(Context context) {
        Log.e(this.getClass().getSimpleName(), "---> saveAndApply()");
        // Writes every persisted field in one editor and commits synchronously, so a following
        // init in a new process reads these values.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE).edit();
        editor.putBoolean("ONLY_USE_WIFI", onlyUseWifi);// 移动网络使用
        editor.putInt("EN_DE_CODE_SIP", enableSIPEnDecode);// SIP 加解密功能
        editor.putBoolean("SHOW_ALL_CALLLOG", showAllCalllog);// 显示所有通话记录
        editor.putString(WIFI_AP_SSID, wifiApSsid);
        editor.putString(WIFI_AP_BSSID, wifiApBssid);
        editor.putInt(WIFI_ID, wifiId);
        editor.putString(NETWORK_KEY, networkKey);
        editor.putString(PHONE_NUM, phoneNum);
        editor.putString(DISPLAY_NAME, displayName);
        editor.putString(SIP_PROXY, sipProxy);
        editor.putString(SIP_OUTBOUND_PROXY, sipOutboundProxy);
        editor.putBoolean(PAIRING, pairing);
        editor.putBoolean(ICM_DND, icmDnd);
        editor.putBoolean(TRUNK_DND, trunkDnd);
        editor.putInt(ALWAYS_FORWARD, alwaysForward);
        editor.putString(ALWAYS_FORWARD_DST, alwaysForwardDst);
        editor.putInt(BUSY_FORWARD, busyForward);
        editor.putString(BUSY_FORWARD_DST, busyForwardDst);
        editor.putString(Sec_SIP_PROXY, secondProxy);
        editor.putString(Sec_OUTBOUND_PROXY, secondOutboundProxy);
        editor.putString(SIP_NUMBER, sipNumber);
        editor.putString(SIP_PWD, sipPwd);
        editor.putBoolean(CALL_WAITING, callWaiting);
        editor.putBoolean(CALL_WAITING_TONE, callWaitingTone);
        editor.putString(NO_ANSWER_FOR_DST, noAnswerForDst);
        editor.putString(NO_ANSWER_FOR_TIME, noAnserForTime);
        editor.putInt(NO_ANSWER_FOR_TYPE, noAnswerType);
        editor.putString(DND_FORWARD_DST, dndForwardDst);
        editor.putInt(DND_TYPE, dndType);
        editor.putInt(DND_FORWARD_TYPE, dndForwardType);
        editor.putString(PROXY_PORT, proxyPort);
        editor.putString(SIP_OUTBOUND_PORT, outboundPort);
        editor.putString(Sec_PROXY_PORT, secondProxyPort);
        editor.putString(Sec_OUTBOUND_PORT, secondOutboundPort);
        editor.putString(WIFI_MAC, wifiMac);
        editor.commit();
        // Called with resetFlags true, so after saving the dirty flags it reads are cleared and
        // pairingRequired returns false until a proxy changes again; the result is only logged.
        String setting = getConfigString(true, false, true);
        // An unchanged result of exactly the empty wrapper means no flagged value changed.
        if (!setting.equals("<Config></Config>")) {
            Log.e(">>>Settings", ">>>Config: " + setting);

        }
    }

    /**
     * 生成更改过的设置项的配置字符串
     */
    public String getConfigString(boolean completeConfig, boolean complete, boolean resetFlags) {
        // completeConfig adds the outer Config wrapper, and complete forces every element out
        // whatever the flags say; with only phoneNum changed to "123" and (true, false, x) the
        // result is "<Config><System_Mobile_Num>123</System_Mobile_Num></Config>".
        StringBuffer sb = new StringBuffer();
        if (completeConfig) {
            sb.append("<Config>");
        }
        if (phoneNumChanged || complete) {
            sb.append("<System_Mobile_Num>");
            sb.append(phoneNum);
            sb.append("</System_Mobile_Num>");
        }
        if (pairingChanged || complete) {
            sb.append("<System_IG_Pairing>");
            sb.append(pairing ? "1" : "0");
            sb.append("</System_IG_Pairing>");
        }
        if (icmdndChanged || complete) {
            sb.append("<System_DND>");
            sb.append(icmDnd ? "1" : "0");
            sb.append("</System_DND>");
        }
        // Either the mode or the destination changing is enough to resend the forward element.
        if (alwaysForwardChanged || alwaysForwardDstChanged || complete) {
            sb.append("<System_ForwardALL>");
            // A mode of 0 sends an empty element even when a destination is stored; for example
            // alwaysForward 0 and destination "800" give
            // "<System_ForwardALL></System_ForwardALL>".
            sb.append(alwaysForward > 0 ? alwaysForwardDst : "");
            sb.append("</System_ForwardALL>");
        }
        if (busyForwardChanged || busyForwardDstChanged || complete) {
            sb.append("<System_ForwardBusy>");
            sb.append(busyForward > 0 ? busyForwardDst : "");
            sb.append("</System_ForwardBusy>");
        }
        if (sipProxyChanged || complete) {
            sb.append("<Line_SipProxy>");
            sb.append(sipProxy);
            sb.append("</Line_SipProxy>");
        }
        if (sipOutboundProxyChanged || complete) {
            sb.append("<Line_SipOutboundProxy>");
            sb.append(sipOutboundProxy);
            sb.append("</Line_SipOutboundProxy>");
        }
        if (completeConfig) {
            sb.append("</Config>");
        }
        // The flags are cleared after the string is built, so the same call still sees the changes
        // it reports.
        if (resetFlags) {
            phoneNumChanged = false;
            sipProxyChanged = false;
            sipOutboundProxyChanged = false;
            pairingChanged = false;
            icmdndChanged = false;
            trunkdndChanged = false;
            alwaysForwardChanged = false;
            alwaysForwardDstChanged = false;
            busyForwardChanged = false;
            busyForwardDstChanged = false;
        }
        return sb.toString();
    }

    /**
     * 设置项是否已被初始化
     */
    public boolean isInited() {
        return isInited;
    }

    /**
     * 获取SSID
     */
    public String getWifiApSsid() {
        // These Wi-Fi accessors throw IllegalStateException before init instead of returning a
        // fallback like the other getters.
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        return wifiApSsid;
    }

    /**
     * 设置SSID
     */
    public void setWifiApSsid(String wifiApSsid) {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        // The Wi-Fi setters assign without raising a dirty flag, so these values never appear in
        // getConfigString.
        if (!this.wifiApSsid.equals(wifiApSsid)) {
            this.wifiApSsid = wifiApSsid;
        }
    }

    /**
     * 获取AP的BSSID
     */
    public String getWifiApBssid() {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        return wifiApBssid;
    }

    /**
     * 设置AP的BSSID
     */
    public void setWifiApBssid(String wifiApBssid) {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        if (!this.wifiApBssid.equals(wifiApBssid)) {
            this.wifiApBssid = wifiApBssid;
        }
    }

    /**
     * 获取网络ID
     */
    public int getWifiId() {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        return wifiId;
    }

    /**
     * 设置网络ID
     */
    public void setWifiId(int wifiId) {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        if (this.wifiId != wifiId) {
            this.wifiId = wifiId;
        }
    }

    /**
     * 获取网络密钥
     */
    public String getNetworkKey() {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        return networkKey;
    }

    /**
     * 设置网络密钥
     */
    public void setNetworkKey(String networkKey) {
        if (!isInited) {
            throw new IllegalStateException("Not Initialized");
        }
        if (!this.networkKey.equals(networkKey)) {
            this.networkKey = networkKey;
        }
    }

    /**
     * 获取电话号码
     */
    public String getPhoneNum() {
        return !isInited ? "" : phoneNum;
    }

    /**
     * 设置电话号码
     */
    public void setPhoneNum(String num) {
        if (!isInited) {
            return;
        }
        // The number is stripped before comparing, so setting "+1 (23) 4" when "+1234" is stored
        // counts as no change and leaves phoneNumChanged alone.
        String s = strip(num);
        if (!this.phoneNum.equals(s)) {
            phoneNumChanged = true;
            this.phoneNum = s;
        }
    }

    /**
     * 获取sip设置中的显示名
     */
    public String getDisplayName() {
        return !isInited ? "" : displayName;
    }

    /**
     * 设置sip显示名
     */
    public void setDisplayName(String name) {
        if (!isInited) {
            return;
        }
        // displayNameChanged is raised here, but getConfigString has no element for the display
        // name.
        if (!displayName.equals(name)) {
            displayNameChanged = true;
            displayName = name;
        }
    }

    /**
     * False when the proxy is null or empty, which happens for instance after clearSettings blanks
     * it.
     */
    public boolean hasSipProxy() {
        return sipProxy != null && !sipProxy.equals("");
    }

    public String getSipProxy() {
        return !isInited ? "192.168.1.1" : sipProxy;
    }

    public void setSipProxy(String sipProxy) {
        if (!isInited) {
            return;
        }
        // An empty input is replaced by defaultSipProxy before the comparison, so clearing the
        // field in the UI restores the resource default; after clearSettings that default is
        // itself empty.
        if (sipProxy.equals("")) {
            sipProxy = defaultSipProxy;
        }
        if (!this.sipProxy.equals(sipProxy)) {
            sipProxyChanged = true;
            this.sipProxy = sipProxy;
        }
        Log.e(">>>",
                "pairing-->" + sipProxy + ", " + this.sipProxy + ", "
                        + sipProxyChanged);
    }

    public String getSecondProxy() {
        return !isInited ? "192.168.1.1" : secondProxy;
    }

    /**
     * The secondary proxy and outbound settings have no dirty flag, so changing them affects
     * neither getConfigString nor pairingRequired.
     */
    public void setSecondProxy(String sSipProxy) {
        if (!isInited) {
            return;
        }
        if (!this.secondProxy.equals(sSipProxy)) {
            this.secondProxy = sSipProxy;
        }
    }

    public boolean hasSipOutboundProxy() {
        return sipOutboundProxy != null && !sipOutboundProxy.equals("");
    }

    public String getSipOutboundProxy() {
        return !isInited ? "192.168.1.1" : sipOutboundProxy;
    }

    public void setSipOutboundProxy(String sipOutboundProxy) {
        if (!isInited) {
            return;
        }
        if (!this.sipOutboundProxy.equals(sipOutboundProxy)) {
            sipOutboundProxyChanged = true;
            this.sipOutboundProxy = sipOutboundProxy;
        }
    }

    public String getSecondOutboundProxy() {
        return !isInited ? "192.168.1.1" : secondOutboundProxy;
    }

    public void setSecondOutboundProxy(String sipOutboundProxy) {
        if (!isInited) {
            return;
        }
        if (!this.secondOutboundProxy.equals(sipOutboundProxy)) {
            this.secondOutboundProxy = sipOutboundProxy;
        }
    }

    public String getSipNumber() {
        return !isInited ? "" : sipNumber;
    }

    public void setSipNumber(String sip) {
        if (!isInited) {
            return;
        }
        if (!this.sipNumber.equals(sip)) {
            this.sipNumber = sip;
        }
    }

    public String getSipPwd() {
        return !isInited ? "" : sipPwd;
    }

    public void setSipPwd(String sip) {
        if (!isInited) {
            return;
        }
        if (!this.sipPwd.equals(sip)) {
            this.sipPwd = sip;
        }
    }

    /**
     * Before init pairing reads as true, unlike the DND and call-waiting getters, which read as
     * false.
     */
    public boolean isPairing() {
        return !isInited ? true : pairing;
    }

    public void setPairing(boolean pairing) {
        if (!isInited) {
            return;
        }
        if (this.pairing != pairing) {
            pairingChanged = true;
            this.pairing = pairing;
        }
    }

    public boolean isIcmDnd() {
        return !isInited ? false : icmDnd;
    }

    public void setIcmDnd(boolean dnd) {
        if (!isInited) {
            return;
        }
        // This prints the value held before the update, not the argument.
        System.out.println("Settings setIcmDnd() =" + icmDnd);
        if (this.icmDnd != dnd) {
            icmdndChanged = true;
            this.icmDnd = dnd;
        }
    }

    public boolean isTrunkDnd() {
        return !isInited ? false : trunkDnd;
    }

    public void setTrunkDnd(boolean dnd) {
        if (!isInited) {
            return;
        }
        System.out.println("Settings setTrunkDnd() =" + dnd);
        if (this.trunkDnd != dnd) {
            trunkdndChanged = true;
            this.trunkDnd = dnd;
        }
    }

    public boolean isCallWaiting() {
        return !isInited ? false : callWaiting;
    }

    public void setCallWaiting(boolean callWaiting) {
        if (!isInited) {
            return;
        }
        if (this.callWaiting != callWaiting) {
            callWaitingChanged = true;
            this.callWaiting = callWaiting;
        }
    }

    public boolean isCallWaitingTone() {
        return !isInited ? false : callWaitingTone;
    }

    public void setCallWaitingTone(boolean callWaitingTone) {
        if (!isInited) {
            return;
        }
        if (this.callWaitingTone != callWaitingTone) {
            callWaitingToneChanged = true;
            this.callWaitingTone = callWaitingTone;
        }
    }

    /**
     * Returns the integer forward mode, not a boolean; 3 before init.
     */
    public int isAlwaysForward() {
        return !isInited ? 3 : alwaysForward;
    }

    public void setAlwaysForward(int alwaysForward) {
        if (!isInited) {
            // Before init this setter, unlike most others, resets the mode to 3 and clears its
            // flag instead of only returning.
            alwaysForwardChanged = false;
            this.alwaysForward = 3;
            return;
        }

        if (this.alwaysForward != alwaysForward) {
            alwaysForwardChanged = true;
            this.alwaysForward = alwaysForward;
        }
    }

    public String getAlwaysForwardDst() {
        return !isInited ? "" : alwaysForwardDst;
    }

    public void setAlwaysForwardDst(String alwaysForwardDst) {
        // Resetting a null field to empty lets the equals check below run without a
        // NullPointerException.
        if (alwaysForwardDst == null || this.alwaysForwardDst == null) {
            this.alwaysForwardDst = "";
        }
        // Before init the destination is forced to empty and its flag cleared.
        if (!isInited) {
            alwaysForwardDstChanged = false;
            this.alwaysForwardDst = "";
            return;
        }

        if (!this.alwaysForwardDst.equals(alwaysForwardDst)) {
            alwaysForwardDstChanged = true;
            this.alwaysForwardDst = alwaysForwardDst;
        }
    }

    public int isBusyForward() {
        return !isInited ? 3 : busyForward;
    }

    public void setBusyForward(int busyForward) {
        if (!isInited) {
            return;
        }
        if (this.busyForward != busyForward) {
            busyForwardChanged = true;
            this.busyForward = busyForward;
        }
    }

    public String getBusyForwardDst() {
        return !isInited ? "" : busyForwardDst;
    }

    public void setBusyForwardDst(String busyForwardDst) {
        if (this.busyForwardDst == null || busyForwardDst == null) {
            this.busyForwardDst = "";
        }
        // Here a pre-init call may still reset a null field to empty before returning.
        if (!isInited) {
            return;
        }
        if (!this.busyForwardDst.equals(busyForwardDst)) {
            busyForwardDstChanged = true;
            this.busyForwardDst = busyForwardDst;
        }
    }

    public int getNoAnserType() {
        return !isInited ? 3 : noAnswerType;
    }

    /**
     * The no-answer type, no-answer time, DND forward type and DND type have no element in
     * getConfigString; their setters only update memory until saveAndApply.
     */
    public void setNoAnserType(int type) {
        if (!isInited) {
            return;
        }
        if (this.noAnswerType != type) {
            this.noAnswerType = type;
        }
    }

    public String getNoAnserForDst() {
        return !isInited ? "" : noAnswerForDst;
    }

    public void setNoAnserForDst(String dst) {
        if (noAnswerForDst == null || dst == null) {
            noAnswerForDst = "";
        }
        if (!isInited) {
            return;
        }

        if (!noAnswerForDst.equals(dst)) {
            noAnswerForDstChanged = true;
            noAnswerForDst = dst;
        }
    }

    public String getNoAnserForTime() {
        return !isInited ? "" : noAnserForTime;
    }

    public void setNoAnserForTime(String time) {
        // Only the stored field is null-checked here; the argument is compared as given.
        if (noAnserForTime == null) {
            noAnserForTime = "";
        }
        if (!isInited) {
            return;
        }
        if (!noAnserForTime.equals(time)) {
            noAnserForTimeChanged = true;
            noAnserForTime = time;
        }
    }

    public String getDndForwardDst() {
        return !isInited ? "" : dndForwardDst;
    }

    public void setDndForwardDst(String dst) {
        if (dndForwardDst == null || dst == null) {
            dndForwardDst = "";
        }
        if (!isInited) {
            return;
        }
        if (!dndForwardDst.equals(dst)) {
            dndForwardDstChanged = true;
            this.dndForwardDst = dst;
        }
    }

    public int getDndForwardType() {
        return !isInited ? 3 : dndForwardType;
    }

    public void setDndForwardType(int type) {
        if (!isInited) {
            return;
        }
        if (dndForwardType != type) {
            dndForwardType = type;
        }
    }

    /**
     * Before init this returns 3, although init loads DND_TYPE with default 0 and clearSettings
     * sets it to 0.
     */
    public int getDndType() {
        return !isInited ? 3 : dndType;
    }

    public void setDndType(int type) {
        if (!isInited) {
            return;
        }
        if (dndType != type) {
            dndType = type;
        }
    }

    public String getProxyPort() {
        return !isInited ? "" : proxyPort;
    }

    /**
     * The port setters take any string; it is parsed only by the next init, where an empty value
     * becomes port 0.
     */
    public void setPorxyPort(String port) {
        if (!isInited) {
            return;
        }
        if (!proxyPort.equals(port)) {
            proxyPort = port;
        }
    }

    public String getSecondProxyPort() {
        return !isInited ? "" : secondProxyPort;
    }

    public void setSecondPorxyPort(String port) {
        if (!isInited) {
            return;
        }
        if (!secondProxyPort.equals(port)) {
            secondProxyPort = port;
        }
    }

    public String getOutPort() {
        return !isInited ? "" : outboundPort;
    }

    public void setOutPort(String port) {
        if (!isInited) {
            return;
        }
        if (!outboundPort.equals(port)) {
            outboundPort = port;
        }
    }

    public String getSecondOutPort() {
        return !isInited ? "" : secondOutboundPort;
    }

    public void setSecondOutPort(String port) {
        if (!isInited) {
            return;
        }
        if (!secondOutboundPort.equals(port)) {
            secondOutboundPort = port;
        }
    }

    public String getWifiMac() {
        return !isInited ? "" : wifiMac;
    }

    public void setWifiMac(String mac) {
        if (!isInited) {
            return;
        }
        if (!wifiMac.equals(mac)) {
            wifiMac = mac;
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public ContactList getContactList() {
        return contactList;
    }

    public void setContactList(ContactList contactList) {
        this.contactList = contactList;
    }

    public void setShouldFinish(boolean shouldFinish) {
        this.shouldFinish = shouldFinish;
    }

    public boolean shouldFinish() {
        return shouldFinish;
    }

    public void setInCall(boolean inCall) {
        isInCall = inCall;
    }

    public void setInDialing(boolean inDialing) {
        isDailing = inDialing;
    }

    public boolean isInDialing() {
        return isDailing;
    }

    public boolean isInCall() {
        return isInCall;
    }

    /**
     * True while either primary proxy has changed since the last getConfigString call with
     * resetFlags, so check it before saveAndApply clears those flags.
     */
    public boolean pairingRequired() {
        return sipProxyChanged || sipOutboundProxyChanged;
    }

    /**
     * Stored in callState2 and read back through getCallState2.
     */
    public void setCallState(TcServiceCallback.CallState cs) {
        callState2 = cs;
    }

    public TcServiceCallback.CallState getCallState2() {
        return callState2;
    }

    public void setInCallActivity(InCallActivity incall) {
        this.incall = incall;
    }

    public InCallActivity getInCallActivity() {
        return incall;
    }

    /**
     * 清除保存的设置，只保留网络、通话记录和 SIP 加解密选项
     */
    public void clear(Context context) {
        // Clears PREF_SETTING, then the separate PREFS file, which also drops the active account
        // id saved by saveActiveAccount.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE).edit();
        editor.clear();
        boolean cleared = editor.commit();
        Log.i("tst", "clear PREF_SETTING:" + cleared);

        editor = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit();
        editor.clear();
        cleared = editor.commit();
        Log.i("tst", "clear PREFS:" + cleared);
        // OPENDEBUG is written back right after PREFS is cleared, from the current Logger.Debug
        // switch.
        editor.putInt("OPENDEBUG", Logger.Debug?1:0);
        editor.commit();



        // Deletes the emptied XML file so the file-exists check in init fails until something
        // writes PREF_SETTING again.
        File xmlFile = new File("/data/data/com.obbefen.m51/shared_prefs/PREF_SETTING.xml");
        System.out.println("xmlFile exist =" + xmlFile.exists());
        if (xmlFile.exists()) {
            boolean delete = xmlFile.delete();
            Log.i("tst", "xmlFile delete:" + delete);
        }

        // Rewrites only these three options from the in-memory values, so they survive the wipe;
        // the commit also creates the file again.
        editor = context.getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE).edit();
        editor.putBoolean("ONLY_USE_WIFI", onlyUseWifi);// 移动网络使用
        editor.putBoolean("SHOW_ALL_CALLLOG", showAllCalllog);// 显示所有通话记录
        editor.putInt("EN_DE_CODE_SIP", enableSIPEnDecode);// SIP 加解密功能
        editor.commit();
        // Fields keep their old in-memory values, but getters now return fallbacks and most
        // setters do nothing until init reloads from the mostly empty file.
        isInited = false;
    }

    /**
     * 保存真正激活的账号
     *
     * @param id
     */
    public static void saveActiveAccount(Context context, int id) {
        // Stores the account id in PREFS and resets the CHECKED flag to false in the same commit.
        SharedPreferences sp = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("using", id);
        editor.putBoolean("CHECKED", false);
        editor.commit();
    }

    /**
     * 获取真正激活的账号
     */
    public static int getActiveAccoutId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // Returns -1 when no account was saved, for example right after clear wiped PREFS.
        int id = sp.getInt("using", -1);
        return id;
    }

    /**
     * These helpers use the application context from ObbefenApp, so no Context argument is needed.
     * They read and write the same PREF_SETTING file as init.
     */
    public static void setStringValue(String tag, String value) {
        // Writes straight to the file without touching the in-memory fields, so a key that
        // saveAndApply also writes is overwritten by the next saveAndApply, and init will not
        // reread it while isInited is true.
        SharedPreferences.Editor editor = ObbefenApp
                .getAppInstance()
                .getApplicationContext()
                .getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE).edit();
        editor.putString(tag, value);
        editor.commit();
    }

    public static String getStringValue(String tag) {
        // A missing key yields an empty string.
        String value = ObbefenApp.getAppInstance().getApplicationContext().getSharedPreferences(PREF_SETTING, Context.MODE_PRIVATE).getString(tag, "");
        return value;
    }

    /**
     * Resets fields in memory only; nothing is committed and no dirty flag changes, so a following
     * saveAndApply persists the blanks, and clearing defaultSipProxy makes setSipProxy("") store
     * an empty proxy.
     */
    public void clearSettings() {
        phoneNum = "";
        defaultSipProxy = "";
        sipProxy = "";
        sipOutboundProxy = "";
        pairing = false;
        icmDnd = false;
        trunkDnd = false;
        callWaiting = false;
        callWaitingTone = false;
        outboundPort = "";
        secondProxy = "";
        secondProxyPort = "";
        secondOutboundProxy = "";
        secondOutboundPort = "";
        alwaysForward = 3;
        busyForward = 3;
        displayName = "";
        sipNumber = "";
        sipPwd = "";
        dndType = 0;
        busyForwardDst = "";
        alwaysForwardDst = "";
        noAnswerForDst = "";
        noAnserForTime = "";
        dndForwardDst = "";
    }

    /**
     * Resets only the call-feature fields in memory, leaving account, proxy and port values
     * intact, and logs the resulting state.
     */
    public void clearCallSettings() {
        this.icmDnd = false;
        this.trunkDnd = false;
        this.callWaiting = false;
        this.callWaitingTone = false;
        this.alwaysForward = 3;
        this.busyForward = 3;
        this.dndType = 0;
        this.busyForwardDst = "";
        this.alwaysForwardDst = "";
        this.noAnswerForDst = "";
        this.noAnserForTime = "";
        this.dndForwardDst = "";
        Log.d("km", "clearCallSettings" +
                Settings.getInstance().toString());
    }
}
