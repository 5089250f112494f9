/*
 * Static helpers for a SIP calling client, all sharing process-wide static state rather than
 * instances. Network helpers read the app's ConnectivityManager, WifiManager and the interface
 * list to report an IPv4 address and a 0/1/2 link code. Contact helpers resolve a SIP number to a
 * display name in a fixed order: first TcServiceCallback.tmpContacts, searched under its own lock,
 * then the system PhoneLookup provider, then TcServiceCallback.ipphoneNumberName. Device tables
 * keyed by manufacturer and model prefix pick microphone and playback gain levels. The no-argument
 * gain methods store a per-device base in static fields that the int overloads then reuse, so the
 * no-argument call has to come first. CONFIG embeds SIP and RTP ports fixed from
 * TcServiceCallback.appType at class load, and the domain helpers split a name into its first
 * label and the remainder and join them again.
 */
package com.obbefen.ip3052.util;

import static com.obbefen.ip3052.framework.service.TcServiceCallback.tmpContacts;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.PhoneUtils.PhoneType;
import com.obbefen.m51.R;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.widget.ContactItem;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.conn.util.InetAddressUtils;

public class Utils {

    private static final String TAG = "Utils";
	
    /**
     * Public mutable flags read and written from elsewhere with no locking; newworkState starts at
     * 1 and is accessed through getNewworkState and setNewworkState, using the codes described
     * below.
     */
    public static boolean shouldCheckMacIP = true;
    public static int newworkState = 1;
    public static int wifiState = 1;
    public static int thirdGenState = 0;
	//0 is no network connect; 1 is 3g; 2 is wifi

	public static int getNewworkState() {
		return newworkState;
	}

	public static void setNewworkState(int newworkState) {
		Utils.newworkState = newworkState;
	}

	/**
	 * Deletes every character that is not an ASCII digit or '+', so "+86 (10) 123-45" becomes
	 * "+861012345"; the trim has nothing left to remove because spaces are already gone. The
	 * output equals strip's for the same input.
	 */
	public static String getContextMenuNumber(String str) {

		String regEx = "[^0-9\\+]"; // \\+ means "+"
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
    /**
     * Picks the address source by which network type reports available, checking Wi-Fi before
     * mobile. Wi-Fi uses the address of the current Wi-Fi connection, formatted from the packed
     * int WifiManager returns; every other case scans interfaces through getLocalIpAddress. Only
     * the final branch turns a null scan result into "", so the mobile branch can return null,
     * which CheckMacIP guards against.
     */
    public static String getIP() {

        String ip = "";
        ConnectivityManager connMgr = (ConnectivityManager) ObbefenApp.getAppInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (wifi != null && wifi.isAvailable()) {

            WifiManager myWifiManager = (WifiManager) ObbefenApp.getAppInstance()
                    .getSystemService(Context.WIFI_SERVICE);

            WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
            int ipAddress = myWifiInfo.getIpAddress();
            ip = Formatter.formatIpAddress(ipAddress);

            Log.i("rk", "Utils,WiFi address is: " + ip);

        } else if (mobile != null && mobile.isAvailable()) {

            ip = Utils.getLocalIpAddress();

            Log.i("rk", "Utils,mobile data:" + ip);

        } else {

            ip = Utils.getLocalIpAddress();

            if (ip == null) {

                ip = "";
            }

            Log.i("rk", "Utils, not wifi and 3g, other network or no network." + ip);

        }
        return ip;
    }
    
    /**
     * Returns the first non-loopback address whose text is IPv4, in the order the platform lists
     * interfaces and their addresses; IPv6 addresses are skipped. Any exception during the scan,
     * including one from a missing interface list, is logged and leads to null, as does finding no
     * match.
     */
    public static String getLocalIpAddress() {
        try {
            List<NetworkInterface> nilist = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface ni : nilist) {
                List<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                for (InetAddress address : ialist) {
                    if (!address.isLoopbackAddress()) {
                        String ipv4 = address.getHostAddress();
                        if (InetAddressUtils.isIPv4Address(ipv4)) {
                            return ipv4;
                        }

                    }
                }
            }

        } catch (Exception e) {
            Log.e("WifiPreference IpAddress", e.toString());
        }
        return null;
    }
    
    public static boolean checkNetworkStatus(){
        boolean flag = false;
        String checkNetwork = getLocalIpAddress();
        if(checkNetwork != null && !checkNetwork.equalsIgnoreCase("0.0.0.0")){
            flag = true;
            Log.i("Utils", "Network is ready, ip is " + checkNetwork);
        }
        return flag;
    }
        
    /**
     * Returns 2 when Wi-Fi is connected, else 1 when mobile is connected, else 0; Wi-Fi wins when
     * both are up, so a caller comparing against 2 is asking whether the device is on Wi-Fi.
     */
    public static int checkNetworkType(){
        int inNetwork = 0;
        ConnectivityManager conMan = (ConnectivityManager) ObbefenApp.getAppInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if(checkWifiConnected(conMan)){
                inNetwork = 2;
            }
            else if(checkMobileConnected(conMan)){
                inNetwork = 1;
            }
            else{
                Log.i("rk", "checkNetworkType,no mobile and wifi network.");
            }
        return inNetwork;
    }
    
    /**
     * True when the setting restricts use to Wi-Fi and the current link is not Wi-Fi, which
     * includes having no link at all.
     */
    public static boolean checkOnlyUseWifiAndNetw(){
    	return (Settings.getInstance().isOnlyUseWifi() && checkNetworkType() != 2);
    }
    
    /**
     * Starts from true and drops to false when the Wi-Fi state is anything but CONNECTED. A null
     * NetworkInfo, which ConnectivityManager returns for an unsupported type, throws inside the
     * try and is also reported as false.
     */
    public static boolean checkWifiConnected(ConnectivityManager conMan){
        boolean wifiConnected = true;
        try {
            State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            if(wifi != null && wifi == State.CONNECTED){
                Log.i("rk", "checkNetworkType,wifi state is connected.");
            }
            else{
                Log.i("rk", "checkNetworkType,wifi is not connected");
                wifiConnected = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            wifiConnected = false;
            Log.i("rk", "checkNetworkType,wifi error.");
        }
        return wifiConnected;
    }
    
    /**
     * Mirrors checkWifiConnected for the mobile type but starts from false, so only an explicit
     * CONNECTED state gives true; a null NetworkInfo or any other exception leaves false.
     */
    public static boolean checkMobileConnected(ConnectivityManager conMan){
        boolean mobileConnected = false;
        try {
            State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if(mobile != null && mobile == State.CONNECTED){
                Log.i("rk", "checkNetworkType,mobile state is connected.");
                mobileConnected = true;
            }
            else{
                Log.i("rk", "checkNetworkType,wifi is not connected");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("rk", "checkNetworkType,moblle error.");
        }
        return mobileConnected;
    }
    
    /**
     * Build.VERSION.SDK holds the API level as text; a value that does not parse as an integer
     * yields 0.
     */
    public static int getSDKVersionNumber(){          
        int sdkVersion;          
         try {          
             sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);          
         } catch (NumberFormatException e) {          
             sdkVersion = 0;          
         }          
         return sdkVersion;          
    }
    
    /**
     * Resolves the part of a host name after its first label. Before that, reflection reaches
     * InetAddress's private addressCache object and its inner cache map and removes any entry
     * keyed by the full name passed in. If any of the looked-up fields is absent, the exception
     * skips the removal and resolution still runs.
     */
    public static String getIpFromDomain(String serverAdd){
        try {
            Class<?> cacheMap;
            Class<InetAddress> clazz = InetAddress.class;
            Field acf = clazz.getDeclaredField("addressCache");
            acf.setAccessible(true);
            Object addressCache = acf.get(clazz);
            cacheMap = addressCache.getClass();
                
            Field cf = cacheMap.getDeclaredField("policy");
            Field mf = cacheMap.getDeclaredField("cache");
            cf.setAccessible(true);
            mf.setAccessible(true);
            Map<?, ?> map = (Map<?, ?>)mf.get(addressCache);
            map.remove(serverAdd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Drops the first dot-separated label, the same way getMachineServer does: "m1.a.b"
        // becomes "a.b", while a name with no dot is used unchanged.
        String[] tmp1= serverAdd.split("\\.");
        String tmp2="";
        int itmp1Len=tmp1.length;
        if(itmp1Len>1)
        {
            for(int i=1;i<itmp1Len;i++)
            {
                tmp2+=tmp1[i];
                if(i<(itmp1Len-1))
                    tmp2+=".";
            }
                        
            serverAdd=tmp2;
        }
        
        Log.d(TAG, "After remove MachineID, the domain is:" + serverAdd);
        
        // A failed lookup leaves the result as the empty string, so callers get "" instead of an
        // exception.
        String hostAddress="";
        try{
            InetAddress mDomain = InetAddress.getByName(serverAdd);   
            hostAddress = mDomain.getHostAddress();
            Log.d(TAG, hostAddress);
        } catch(UnknownHostException e){
            e.printStackTrace();
            Log.d(TAG, "domain solved error.");
        }  
        return hostAddress;
    }
    
    public static boolean isIp(String ip){
        String reg = "((?:(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(?:25[0-5]|2[0-4]\\d|[01]?\\d?\\d))";       
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(ip);
        return matcher.matches();
    }
	
    /**
     * Same test as checkNetworkType without telling the types apart: true when either Wi-Fi or
     * mobile reports CONNECTED. Mobile is only queried when Wi-Fi is down.
     */
    public static boolean checkNetworkInfo(){
        ConnectivityManager conMan = (ConnectivityManager) ObbefenApp.getAppInstance()
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (!checkWifiConnected(conMan) && !checkMobileConnected(conMan)) {

        Log.i("rk", "checkNetworkInfo,no mobile and wifi network.");
        return false;
    }else{
            Log.i("rk", "checkNetworkInfo,mobile or wifi network alive.");
            return true;
    }
    }
    
    /**
     * Returns false only when a Wi-Fi MAC is already recorded in ObbefenApp.wifiMac and getIP
     * yields a non-empty address; a missing MAC or a missing address both give true. The null
     * check on ip is needed because getIP can return null on the mobile path.
     */
    public static boolean CheckMacIP(){
        if(ObbefenApp.wifiMac != null && !ObbefenApp.wifiMac.equals("") && ObbefenApp.wifiMac.length() != 0){
            String ip = getIP();
            if(ip != null && !ip.equals("") && ip.length() != 0)
                return false;
        }
        return true;
    }
    
	/**
	 * Treats a contact's display name as a second identifier and compares it to the given number
	 * ignoring case; an empty or null display name never matches.
	 */
	public static boolean isIGMobleNumberEqual(String tmpSip,
			ContactItem tmpContactItems) {

		return !TextUtils.isEmpty(tmpContactItems.getDisplayName())
		        && tmpSip.equalsIgnoreCase(tmpContactItems.getDisplayName());
	}

	/**
	 * Returns a two-element array holding the display name and the contact id as text, starting
	 * from "" and "-1". Broadcast and voicemail numbers get fixed resource labels and keep id -1.
	 * Otherwise the first match in the app's contact list wins outright, even when no name is
	 * found for it. Without a match the system contacts provider is queried, and the IP-phone name
	 * map is the last resort while the name is still empty.
	 */
	public static String[] getContactInfo(String sipNumber, Context con) {
		Log.i("tst", "===>sipNumber="+sipNumber);
		PhoneType type = PhoneUtils.getPhoneType(sipNumber);
		String[] info = new String[] { "", "-1" };

		if (type == PhoneType.BroadCall || type == PhoneType.BroadGroup) {
			info[0] = ObbefenApp.getAppInstance().getString(R.string.broadcast);
		} else if (type == PhoneType.VoiceMailCall) {
			info[0] = ObbefenApp.getAppInstance().getString(R.string.messagebox);
		} else {
			long _id = -1;
			// The shared list stays locked for the whole scan, so the name fallbacks, including
			// searchIPPhoneName, run while other users of tmpContacts wait.
			synchronized (tmpContacts) {
				for (ContactItem tmpContactItems : tmpContacts) {
					if (sipNumber.equalsIgnoreCase(tmpContactItems.getSipNumber()) ||
					
					isIGMobleNumberEqual(sipNumber, tmpContactItems)) {
						info[1] = String.valueOf(tmpContactItems.getId());
						
						// String.valueOf turns a null getter result into the text "null", which is
						// why each candidate is tested against both "" and "null". The preference
						// runs nickname, then mobile name, then display name, so a contact with
						// only a display name "8001" yields "8001".
						String nickName = String.valueOf(tmpContactItems.getDisplayNameIg());
						String mobileName = String.valueOf(tmpContactItems.getMobileName());
						String mobileNumber = String.valueOf(tmpContactItems.getDisplayName());
						if (!nickName.equalsIgnoreCase("") 
						    && !nickName.equalsIgnoreCase("null")) {
							info[0] = nickName;
						} else if(!mobileName.equalsIgnoreCase("") 
						    && !mobileName.equalsIgnoreCase("null")) {
							info[0] = mobileName;
						}else if(!mobileNumber.equalsIgnoreCase("") 
						    && !mobileNumber.equalsIgnoreCase("null")) {
							info[0] = mobileNumber;
						}else{
							Log.i("rk_tst", "search name for " + sipNumber);
							String name = searchIPPhoneName(sipNumber);
							if(name != null){
								info[0]	= name;
							}
						}
						// Returns here even if searchIPPhoneName found nothing; the name then
						// stays "" but the id is the matched contact's.
						return info;

					}

				}
			}

			
			try {
				// System Contact
				String dis_name = "";
				// An empty number skips the provider query and keeps the defaults. When the query
				// returns no rows, the name becomes "" and the id -1. A null cursor or any failure
				// while reading it is caught, leaving whatever had been set so far.
				if (!sipNumber.equalsIgnoreCase("")) {
					Uri uri = Uri.withAppendedPath(
							PhoneLookup.CONTENT_FILTER_URI,
							Uri.encode(sipNumber));
					Cursor cs = con.getContentResolver().query(uri,
							new String[] {
									PhoneLookup._ID,
									PhoneLookup.DISPLAY_NAME }, null, null,
							null);
					if (cs.getCount() > 0) {
						cs.moveToFirst();
						int name = cs
								.getColumnIndex(PhoneLookup.DISPLAY_NAME);
						int id = cs.getColumnIndex(PhoneLookup._ID);
						dis_name = cs.getString(name);
						_id = cs.getLong(id);
					}
					info[0] = dis_name;
					info[1] = String.valueOf(_id);
					cs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			// Only reached without a list match; the IP-phone map supplies a name when the
			// provider gave none, and the id from the provider, possibly -1, is kept.
			if (TextUtils.isEmpty(info[0])) {				
				String name = searchIPPhoneName(sipNumber);
				if(name != null){
					Log.i("rk_tst", "search name for " + sipNumber);
					info[0]	= name;
					return info;
				}
			}

			Log.i("tst", "------------info[0]="+info[0]+" info[1]="+info[1]);
		}
		return info;
	}
	
	/**
	 * Looks the number up in TcServiceCallback.ipphoneNumberName and folds an empty value into
	 * null, so callers need only test for null.
	 */
	public static String searchIPPhoneName(String number){
		String ipPhoneName = TcServiceCallback.ipphoneNumberName.get(number);
		Log.i("tst", "number:" + number + "ipPhoneName:" + ipPhoneName);
		if(TextUtils.isEmpty(ipPhoneName)){
			ipPhoneName = null;
		}
		return ipPhoneName;

	}

	/**
	 * Matches on the SIP number alone, unlike getContactInfo, which also accepts the display name,
	 * and returns the first match's online flag; false when no contact matches. The three name
	 * strings are built only for the log line.
	 */
	public static boolean getContactsOnlineStatus(String sipNumber) {

		boolean online = false;
		synchronized (tmpContacts) {
			for (ContactItem tmpContactItems : tmpContacts) {
				if (sipNumber.equalsIgnoreCase(tmpContactItems.getSipNumber())) {
					String nickName = String.valueOf(tmpContactItems
							.getDisplayNameIg());
					String mobileName = String.valueOf(tmpContactItems
							.getMobileName());
					String mobileNumber = String.valueOf(tmpContactItems
							.getDisplayName());

					Log.i("tst", "+++++" + nickName + " mName:" + mobileName+ " mNumber" + mobileNumber);
					online = tmpContactItems.isOnLine();

					return online;
				}
			}
			Log.i("tst", "-----------can not find sip number------------");
		}
		return online;
	}

	/**
	 * Returns the display name of the first contact whose SIP number matches, ignoring case; ""
	 * when none does, and the text "null" when the matched contact's display name is null.
	 */
	public static String getContactsMobileNumber(String sipNumber) {

		String number = "";

		synchronized (tmpContacts) {
			for (ContactItem tmpContactItems : tmpContacts) {
				if (sipNumber.equalsIgnoreCase(tmpContactItems.getSipNumber())) {
					number = String.valueOf(tmpContactItems.getDisplayName());
					return number;
				}
			}
		}
		return number;

	}

	/**
	 * Builds an uppercase initial for every character, then returns only the first. Characters
	 * above 128 go through pinyin4j with uppercase, toneless output and contribute the first
	 * letter of the first listed reading. Lowercase ASCII a–z is shifted down by 32 to uppercase,
	 * so "zhang" builds "ZHANG" and returns "Z"; other characters are copied as they are. Input
	 * must be non-empty, since substring(0, 1) on an empty result throws.
	 */
	public static String getTextsFirstLetter(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					// For a character with no Han reading the library returns null, so indexing it
					// throws, the catch swallows it and the character adds nothing; the returned
					// letter then comes from the next character that produces one.
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat)[0].charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (nameChar[i] >= 97 && nameChar[i] <= 122) {
					pinyinName += (char) (nameChar[i] - 32);
				} else {
					pinyinName += nameChar[i];
				}
			}
		}
		return pinyinName.substring(0, 1);
	}

	/**
	 * Asks ActivityManager for the single most recent task and compares its top activity's package
	 * name with pkgName; an empty task list gives false.
	 */
	public static boolean isForeground(String pkgName, Context mContext) {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
				.getRunningTasks(1);
		return (tasksInfo.size() > 0)
				&& pkgName.equals(tasksInfo.get(0).topActivity.getPackageName());
	}

	/**
	 * Each entry pairs an exact, case-sensitive Build.MANUFACTURER value with a Build.MODEL
	 * prefix. Because matching uses startsWith, an entry also covers every model name that begins
	 * with it, so one model can match several entries or tables.
	 */
	private static BuiltInEchoCancellerModel[] mBuiltInEchoCancellerModels = {
			new BuiltInEchoCancellerModel("samsung", "GT-I9100"),
			new BuiltInEchoCancellerModel("samsung", "GT-I9300"),
			new BuiltInEchoCancellerModel("samsung", "GT-I9500"),
			new BuiltInEchoCancellerModel("HTC", "HTC One X"),
			new BuiltInEchoCancellerModel("HTC", "HTC Butterfly"),
			new BuiltInEchoCancellerModel("HTC", "HTC Butterfly S"),
			new BuiltInEchoCancellerModel("HTC", "HTC One"),
			new BuiltInEchoCancellerModel("HTC", "HTC One 801e") };

	/**
	 * Gain tables are consulted from level 5 down to 1 and the first matching table decides, so a
	 * model present at more than one level gets the highest of them.
	 */
	private static McGainLevelModel[] mMcGainLevel5Models = {
			new McGainLevelModel("HTC", "HTC Sensation XL with Beats Audio X315e"),
			new McGainLevelModel("HTC", "HTC Butterfly"),
			new McGainLevelModel("HTC", "HTC Butterfly S"),
			new McGainLevelModel("HTC", "HTC One 801e") };

	private static McGainLevelModel[] mMcGainLevel4Models = {
			new McGainLevelModel("Sony Ericsson", "R800i"),
			new McGainLevelModel("samsung", "GT-I9001"),
			new McGainLevelModel("HTC", "HTC One XL"),
			new McGainLevelModel("HTC", "HTC One X") };

	private static McGainLevelModel[] mMcGainLevel3Models = {
			new McGainLevelModel("Sony Ericsson", "LT18i"),
			new McGainLevelModel("Sony Ericsson", "LT15i"),
			new McGainLevelModel("Sony Ericsson", "LT26i"),
			new McGainLevelModel("HTC", "Desire HD"),
			new McGainLevelModel("HTC", "HTC Incredible S"),
			new McGainLevelModel("samsung", "GT-N7100") };

	private static McGainLevelModel[] mMcGainLevel2Models = {
			new McGainLevelModel("samsung", "GT-I9100"),
			new McGainLevelModel("HTC", "HTC Desire"),
			new McGainLevelModel("samsung", "GT-I9300") };

	private static McGainLevelModel[] mMcGainLevel1Models = {
			new McGainLevelModel("samsung", "GT-N7000")};
			
	private static PlayGainLevelModel[] mPlayGainLevel5Models = {
			new PlayGainLevelModel("HTC", "HTC One 801e")};

	/**
	 * With an empty table its lookup loop never runs, so that method returns false for every
	 * device and level 4 cannot be chosen for playback.
	 */
	private static PlayGainLevelModel[] mPlayGainLevel4Models = {};

	private static PlayGainLevelModel[] mPlayGainLevel3Models = {
			new PlayGainLevelModel("HTC", "HTC One X"),
			new PlayGainLevelModel("samsung", "GT-N7100"),
			new PlayGainLevelModel("Sony Ericsson", "LT18i") };

	private static PlayGainLevelModel[] mPlayGainLevel2Models = {
			new PlayGainLevelModel("HTC", "HTC Incredible S") };

	private static PlayGainLevelModel[] mPlayGainLevel1Models = {};

	/**
	 * Holds one manufacturer and model-prefix pair; the two subclasses add no fields and only give
	 * each table its own element type.
	 */
	private static class BuiltInEchoCancellerModel {

		public String manufacturer;
		public String model;

		public BuiltInEchoCancellerModel(String manufacturer, String model) {
			this.manufacturer = manufacturer;
			this.model = model;
		}
	}

	private static class McGainLevelModel extends BuiltInEchoCancellerModel {

		public McGainLevelModel(String manufacturer, String model) {
			super(manufacturer, model);
		}
	}

	private static class PlayGainLevelModel extends BuiltInEchoCancellerModel {

		public PlayGainLevelModel(String manufacturer, String model) {
			super(manufacturer, model);
		}
	}

	/**
	 * Both ports are fixed when the class is initialized, from whatever TcServiceCallback.appType
	 * holds then; later changes to appType do not update them. They must stay declared above
	 * CONFIG, because static fields initialize in textual order and CONFIG reads them while it is
	 * built.
	 */
	public static String LocalSipPort = TcServiceCallback.appType == 0 ? "5056"
			: "5030";
	public static String RTPPortStart = TcServiceCallback.appType == 0 ? "10122"
			: "10042";

    /**
     * True on the first entry whose manufacturer equals Build.MANUFACTURER and whose model is a
     * prefix of Build.MODEL; logs the outcome either way.
     */
    public static boolean hasBuiltInEchoCanceller() {

        for (BuiltInEchoCancellerModel model : mBuiltInEchoCancellerModels) {
            if (Build.MANUFACTURER.equals(model.manufacturer) && Build.MODEL.startsWith(model.model)) {
            	Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " has a built-in echo canceller");
                return true;
            }
        }
        Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " doesn't have a built-in echo canceller");
        return false;
    }

	/**
	 * Same prefix test as hasBuiltInEchoCanceller, run against the level-5 microphone table; the
	 * level 4 to 1 variants below differ only in the table they read.
	 */
	public static boolean isMcGain5LevelModle() {

		for (McGainLevelModel model : mMcGainLevel5Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) && Build.MODEL.startsWith(model.model)) {
				Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " mc gain 5");
				return true;
			}
		}
		Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " doesn't mc gain5");
		return false;
	}

	public static boolean isMcGain4LevelModle() {

		for (McGainLevelModel model : mMcGainLevel4Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) && Build.MODEL.startsWith(model.model)) {
				Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " mc gain 4");
				return true;
			}
		}
		Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " doesn't mc gain4");
		return false;
	}

	public static boolean isMcGain3LevelModle() {

		for (McGainLevelModel model : mMcGainLevel3Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) && Build.MODEL.startsWith(model.model)) {
				Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " mc gain 3");
				return true;
			}
		}
		Log.i("rk",
				Build.MANUFACTURER + " " + Build.MODEL + " doesn't mc gain3");
		return false;
	}

	public static boolean isMcGain2LevelModle() {

		for (McGainLevelModel model : mMcGainLevel2Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer)
					&& Build.MODEL.startsWith(model.model)) {
				Log.i("rk",Build.MANUFACTURER + " " + Build.MODEL + " mc gain 2");
				return true;
			}
		}
		Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " doesn't mc gain2r");
		return false;
	}

	public static boolean isMcGain1LevelModle() {

		for (McGainLevelModel model : mMcGainLevel1Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer)
					&& Build.MODEL.startsWith(model.model)) {
				Log.i("rk",Build.MANUFACTURER + " " + Build.MODEL + " mc gain 1");
				return true;
			}
		}
		Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL	+ " doesn't mc gain1r");
		return false;
	}

	/**
	 * Returns the highest level whose table matches, trying 5 first and falling to 0 when no table
	 * lists the device. Each level test writes its own log line, so a device with no match logs
	 * five misses.
	 */
	public static int getMcGainLevel() {
		int mcGainLeve;
		if (isMcGain5LevelModle()) {
			mcGainLeve = 5;
		} else if (isMcGain4LevelModle()) {
			mcGainLeve = 4;
		} else if (isMcGain3LevelModle()) {
			mcGainLeve = 3;
		} else if (isMcGain2LevelModle()) {
			mcGainLeve = 2;
		} else if (isMcGain1LevelModle()) {
			mcGainLeve = 1;
		} else {
			mcGainLeve = 0;
		}
		Log.i("rk_tst", "utils, get mc gain level " + mcGainLeve);
		return mcGainLeve;
	}

	/**
	 * Level-5 playback table lookup with the same matching as the microphone tables; the level 4
	 * to 1 variants below repeat it over their own tables.
	 */
	public static boolean isPlayGain5LevelModle() {

		for (PlayGainLevelModel model : mPlayGainLevel5Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer)
					&& Build.MODEL.startsWith(model.model)) {
				Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL
						+ " play gain 5");
				return true;
			}
		}
		Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL
				+ " doesn't play gain5");
		return false;
	}

	public static boolean isPlayGain4LevelModle() {

		for (PlayGainLevelModel model : mPlayGainLevel4Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer)
					&& Build.MODEL.startsWith(model.model)) {
				Log.i("rk",Build.MANUFACTURER + " " + Build.MODEL + " play gain 4");
				return true;
			}
		}
		Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " doesn't play gain4");
		return false;
	}

	public static boolean isPlayGain3LevelModle() {

		for (PlayGainLevelModel model : mPlayGainLevel3Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) && Build.MODEL.startsWith(model.model)) {
				Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " play gain 3");
				return true;
			}
		}
		Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL + " doesn't play gain3");
		return false;
	}

	public static boolean isPlayGain2LevelModle() {

		for (PlayGainLevelModel model : mPlayGainLevel2Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) && Build.MODEL.startsWith(model.model)) {
				Log.i("rk",Build.MANUFACTURER + " " + Build.MODEL + " play gain 2");
				return true;
			}
		}
		Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL	+ " doesn't play gain2r");
		return false;
	}

	public static boolean isPlayGain1LevelModle() {

		for (PlayGainLevelModel model : mPlayGainLevel1Models) {
			if (Build.MANUFACTURER.equals(model.manufacturer) && Build.MODEL.startsWith(model.model)) {
				Log.i("rk",Build.MANUFACTURER + " " + Build.MODEL + " play gain 1");
				return true;
			}
		}
		Log.i("rk", Build.MANUFACTURER + " " + Build.MODEL
				+ " doesn't play gain1r");
		return false;
	}

	/**
	 * Mirrors getMcGainLevel over the playback tables, trying 5 down to 1, with 0 when nothing
	 * matches.
	 */
	public static int getPlayGainLevel() {
		int playGainLeve;
		if (isPlayGain5LevelModle()) {
			playGainLeve = 5;
		} else if (isPlayGain4LevelModle()) {
			playGainLeve = 4;
		} else if (isPlayGain3LevelModle()) {
			playGainLeve = 3;
		} else if (isPlayGain2LevelModle()) {
			playGainLeve = 2;
		} else if (isPlayGain1LevelModle()) {
			playGainLeve = 1;
		} else {
			playGainLeve = 0;
		}
		Log.i("rk_tst", "utils, get play gain level " + playGainLeve);
		return playGainLeve;
	}

	/**
	 * Default configuration held as one XML string. Only the SIP port and the RTP start port vary,
	 * taken from the appType-dependent fields above; every other value is fixed text.
	 */
	public static final String CONFIG = "<Config>"
			+ "<System_DTMFType>1</System_DTMFType>"
			+ "<System_ForwardTimeOut>voicemail</System_ForwardTimeOut>"
			+ "<System_ForwardTimeOutTime>20</System_ForwardTimeOutTime>"
			+ "<System_AutoAnswer>0</System_AutoAnswer>"
			+ "<System_CallCompletion>0</System_CallCompletion>"
			+ "<System_TransferOnHook>0</System_TransferOnHook>"
			+ "<System_EnableHoldReminder>1</System_EnableHoldReminder>"
			+ "<System_HoldReminderInterval>60</System_HoldReminderInterval>"
			+ "<System_SIP_SessionTime>300</System_SIP_SessionTime>"
			+ "<System_SIP_MinSE>90</System_SIP_MinSE>"
			+ "<System_SIP_RegisterTime>90</System_SIP_RegisterTime>"
			+ "<System_SilenceSuppression>0</System_SilenceSuppression>"
			+ "<System_RFC2833Payload>101</System_RFC2833Payload>"
			+ "<NetworkType>1</NetworkType>"
			+ "<IPAddressV6>::</IPAddressV6>"
			+ "<LocalSipPort>"
			+ LocalSipPort
			+ "</LocalSipPort>"
			+ "<LocalSecuritySipPort>5021</LocalSecuritySipPort>"
			+ "<RTPPortStart>"
			+ RTPPortStart
			+ "</RTPPortStart>"
			+ "<RTPTos>0</RTPTos>"
			+ "<SIPSingnalTos>184</SIPSingnalTos>"
			+ "<Network_NATtype>0</Network_NATtype>"
			+ "<Line_Enable>1</Line_Enable>"
			+ "<Line_VoiceMailAccount>voicemail</Line_VoiceMailAccount>"
			+ "<Line_DialPlan>8000</Line_DialPlan>"
			+ "<Line_PTime>1</Line_PTime>"
			+ "<Line_G723_Bitrate>0</Line_G723_Bitrate>"
			+ "<Line_G726_Bitrate>0</Line_G726_Bitrate>"
			+ "<Line_CLIP>1</Line_CLIP>"
			+ "<Line_CLIR>0</Line_CLIR>"
			+ "<Line_SRTP_Type>0</Line_SRTP_Type>"
			+ "<Line_Codec1>12</Line_Codec1>"
			+ "<Line_Codec2>3</Line_Codec2>"
			+ "<Line_Codec3>255</Line_Codec3>"
			+ "<Line_Codec4>255</Line_Codec4>"
			+ "<Line_EnableVideo>0</Line_EnableVideo>"
			+ "<Line_PickupKey>**</Line_PickupKey>"
			+ "<Line_EnableRTPStatistic>0</Line_EnableRTPStatistic>"
			+ "<Line_RTPStatisticServer>0.0.0.0</Line_RTPStatisticServer>"
			+ "<Line_RTPStatisticServerPort>10000</Line_RTPStatisticServerPort>"
			+ "<Line_NATtype>0</Line_NATtype>"
			+ "<Line_STUNServer>stunserver.org</Line_STUNServer>"
			+ "<Line_STUNPort>3478</Line_STUNPort>"
			+ "<Line_STUNUser/>"
			+ "<Line_STUNPasswd/>"
			+ "<Line_SipTransport>0</Line_SipTransport>"
			+ "<Line_ServiceProvider>0</Line_ServiceProvider>"
			+ "<Line_IntercomCode>*80</Line_IntercomCode>"
			+ "<Line_SIPRegExpireTime>180</Line_SIPRegExpireTime>"
			+ "<Line_H264_PARAM>packetization-mode=1</Line_H264_PARAM>"
			+ "<Line_ME4VES_PARAM>profile-level-id=3</Line_ME4VES_PARAM>"
			+ "<System_IG_REG_EXPIRE>0</System_IG_REG_EXPIRE>" + "</Config>";

	/**
	 * Per-device bases stored by getMcGainData() and getPlayGainData() and read by the int
	 * overloads; until the no-argument versions run, they hold these starting values, 1.0 and 0.0.
	 */
	static float baseHardware = 1.0f;
	static float basePlayHardware = 0.0f;

	/**
	 * Maps the device's microphone level to a base multiplier that doubles per level, from 0.25 at
	 * level 1 to 4 at level 5, with 1.0 for unlisted devices, and stores it in baseHardware. The
	 * result scales that base by 2 to the power of the stored MIC_GAIN choice minus 2, and the
	 * choice defaults to 2, which gives the base itself. A level-4 device with choice 3 gives 2.0
	 * × 2 = 4.0; an unlisted device with choice 0 gives 0.25.
	 */
	public static float getMcGainData() {
		float ressult = 0;
		int mcGainLeve = getMcGainLevel();
		SharedPreferences preferences = ObbefenApp.getAppInstance()
				.getSharedPreferences("PREF_SETTING", Context.MODE_PRIVATE);
		int lastStoreLevel = preferences.getInt("MIC_GAIN", 2);

		switch (mcGainLeve) {
		case 5:
			baseHardware = 4f;
			break;
		case 4:
			baseHardware = 2.0f;
			break;
		case 3:
			baseHardware = 1.0f;
			break;
		case 2:
			baseHardware = 0.5f;
			break;
		case 1:
			baseHardware = 0.25f;
			break;
		default:
			baseHardware = 1.0f;
			break;
		}
		ressult = (float) (baseHardware * Math.pow(2, lastStoreLevel - 2));
		return ressult;
	}

	/**
	 * Computes the same multiplier for a choice not yet stored, using the base left by the last
	 * getMcGainData() call: with base 0.5 and choice 4 it returns 0.5 × 4 = 2.0.
	 */
	public static float getMcGainData(int storeChooseItem) {
		float ressult = 0;
		ressult = (float) (baseHardware * Math.pow(2, storeChooseItem - 2));
		return ressult;
	}
	
	/**
	 * Maps the playback level to an additive base in steps of 6, from -12 at level 1 to 12 at
	 * level 5, with 0 for level 3 and for unlisted devices, and stores it in basePlayHardware. The
	 * result adds 6 for each step the stored PLAY_GAIN choice lies away from 2. A level-5 device
	 * with choice 0 gives 12 + 6 × (0 − 2) = 0; choice 4 on an unlisted device gives 12.
	 */
	public static float getPlayGainData() {
		float ressult = 0;
		int playGainLeve = getPlayGainLevel();
		SharedPreferences preferences = ObbefenApp.getAppInstance()
				.getSharedPreferences("PREF_SETTING", Context.MODE_PRIVATE);
		int lastStoreLevel = preferences.getInt("PLAY_GAIN", 2);

		switch (playGainLeve) {
		case 5:
			basePlayHardware = 12.0f;
			break;
		case 4:
			basePlayHardware = 6.0f;
			break;
		case 3:
			basePlayHardware = 0.0f;
			break;
		case 2:
			basePlayHardware = -6.0f;
			break;
		case 1:
			basePlayHardware = -12.0f;
			break;
		default:
			basePlayHardware = 0.0f;
			break;
		}
		ressult = basePlayHardware +  6 * ((lastStoreLevel - 2));
		return ressult;
	}
	
	/**
	 * Same sum for a choice not yet saved, using the base left by the last getPlayGainData() call;
	 * with base -6 and choice 3 it returns 0.
	 */
	public static float getPlayGainData(int storeChooseItem) {
		float ressult = 0;
		ressult = basePlayHardware + 6 * ((storeChooseItem - 2));
		return ressult;
	}
	
	/**
	 * Reads JITTER_VALUE from the PREF_SETTING preferences, returning 60 when nothing is stored;
	 * the initial 60 is always replaced by that read.
	 */
	public static int getJitterValue() {
		int ressult = 60;
		SharedPreferences preferences = ObbefenApp.getAppInstance()
				.getSharedPreferences("PREF_SETTING", Context.MODE_PRIVATE);
		ressult = preferences.getInt("JITTER_VALUE", 60);
		return ressult;
	}
	

	/**
	 * Scans bonded devices and returns true at the first one in BOND_BONDED state whose class
	 * matches profile 0 or, failing that, profile 1 and whose stored headset priority equals 1000.
	 * No adapter, no bonded devices or no such device gives false. doesClassMatch is looked up by
	 * reflection; when the lookup fails it stays null and that device is skipped.
	 */
	public static boolean isConnectionBlueToothDevice() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return false;
		}

		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			BluetoothDevice device_tmp = mBluetoothAdapter
					.getRemoteDevice(device.getAddress());
			BluetoothClass bluetoothClass = device_tmp.getBluetoothClass();

			Method doesClassMatch;
			Class<?> blueClass;
			if (BluetoothDevice.BOND_NONE == device_tmp.getBondState()) {
				System.out.println("Bone none");
				System.out.println("END");
			} else if (device_tmp.getBondState() == BluetoothDevice.BOND_BONDED) {
				System.out.println("BOND_BONDED");

				blueClass = bluetoothClass.getClass();
				doesClassMatch = null;
				try {
					doesClassMatch = blueClass.getMethod("doesClassMatch",
							new Class[] { int.class });
				} catch (SecurityException e1) {
					e1.printStackTrace();
					System.out.println("SecurityException");
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
					System.out.println("NoSuchMethodException");
				}
				try {
					// profile 0 is headset, profile 1 is A2DP
					if (doesClassMatch != null
							&& ((Boolean) doesClassMatch.invoke(bluetoothClass,
									new Object[] { Integer.valueOf(0) }))
									.booleanValue()
							) {
						// The stored priority must equal 1000 exactly; any other value, including
						// the -1 returned when the key is absent, lets the scan continue to the
						// next device.
						int blueToothPriority = load(device_tmp);
						if(blueToothPriority == 1000){
							return true;
						}
					} else if (doesClassMatch != null
							&& ((Boolean) doesClassMatch.invoke(bluetoothClass,
									new Object[] { Integer.valueOf(1) }))
									.booleanValue()) {
						int blueToothPriority = load(device_tmp);
						if(blueToothPriority == 1000){
							return true;
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				System.out.println("BOND_BONDED end");
			} else if (device_tmp.getBondState() == BluetoothDevice.BOND_BONDING) {
				System.out.println("BOND_BONDING");
				System.out.println("END");
			}
		}

		return false;
	}

	/**
	 * Reads the secure-setting integer under the device's headset priority key, with -1 when the
	 * key is not set.
	 */
	private static int load(final BluetoothDevice device) {
		final int priority = android.provider.Settings.Secure.getInt(
				ObbefenApp.getAppInstance().getContentResolver(),
				getBluetoothHeadsetPriorityKey(device.getAddress()),
				-1);
		System.out.println("Loaded priority " + device + " = " + priority);
		return priority;
	}

	/**
	 * Builds the key from the address in uppercase, so "aa:bb:cc:dd:ee:ff" and "AA:BB:CC:DD:EE:FF"
	 * map to the same key.
	 */
	public static final String getBluetoothHeadsetPriorityKey(String address) {
		return "bluetooth_headset_priority_" + address.toUpperCase();
	}

	/**
	 * Returns a localized label only for home, mobile, work and work-mobile types; every other
	 * type, listed or not, yields null, so callers must handle null.
	 */
	public static String getNumberName(Context mContext, int typeID) {

		String strType = null;

		switch (typeID) {
		case Phone.TYPE_CUSTOM:
			break;
		case Phone.TYPE_HOME:
			strType = mContext.getString(R.string.contact_home);
			break;
		case Phone.TYPE_MOBILE:
			strType = mContext.getString(R.string.mobile);
			break;
		case Phone.TYPE_OTHER:
			break;
		case Phone.TYPE_WORK:
			strType = mContext.getString(R.string.contact_company);
			break;
		case Phone.TYPE_ASSISTANT:
			break;
		case Phone.TYPE_CALLBACK:
			break;
		case Phone.TYPE_CAR:
			break;
		case Phone.TYPE_COMPANY_MAIN:
			break;
		case Phone.TYPE_FAX_HOME:
			break;
		case Phone.TYPE_FAX_WORK:
			break;
		case Phone.TYPE_ISDN:
			break;
		case Phone.TYPE_MAIN:
			break;
		case Phone.TYPE_MMS:
			break;
		case Phone.TYPE_OTHER_FAX:
			break;
		case Phone.TYPE_PAGER:
			break;
		case Phone.TYPE_RADIO:
			break;
		case Phone.TYPE_TELEX:
			break;
		case Phone.TYPE_TTY_TDD:
			break;
		case Phone.TYPE_WORK_MOBILE:
			strType = mContext.getString(R.string.contact_company_mobile);
			break;
		case Phone.TYPE_WORK_PAGER:
			break;
		}

		return strType;
	}

	/**
	 * Activities must be added here to be finished by exitAPP; the list is a plain ArrayList with
	 * no locking.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static int opened = 0;
	/**
	 * Calls finish on each registered activity and then kills the current process; killProcess
	 * ends the process at once, so teardown that finish schedules may not get to complete.
	 */
	public static void exitAPP(){
		for(Activity activity : activityList){
			Log.i("rk_tst", "exitAPP, finish activity");
			activity.finish();
		}
		Log.i("rk_tst", "exitAPP");
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
    /**
     * The commas inside the brackets are literal members of the class as well, so commas survive
     * too: "a,b#c" becomes "a,bc".
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        String regEx="[^0-9,A-Z,a-z,\u007f-\uffffFF,\\_, \\+, \\-, \\*, \\., \\ ]"; // keeps digits, letters, non-ASCII characters such as Chinese, and _ + - * . space
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("");
	}
	
    /**
     * Same filter as StringFilter, except that non-ASCII text is kept only within the common Han
     * ideograph range U+4E00–U+9FA5, so other non-ASCII letters such as "é" are removed; commas
     * are kept here too.
     */
    public static String StringFilterExcept(String str){
        String regEx="[^0-9,A-Z,a-z,\u4e00-\u9fa5,\\_, \\+, \\-, \\*, \\., \\ ]";
        Pattern p = Pattern.compile(regEx);   
        Matcher m = p.matcher(str);   
        return m.replaceAll("");
    }

    /**
     * Returns the Wi-Fi MAC without ':' or '.' separators and with its letters uppercased by
     * remove; when the platform gives no MAC, the value stored in Settings is used instead.
     */
    public static String getWifiMac(Context context){
        String macaddress = "";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        macaddress = info.getMacAddress();
        if(macaddress != null){
            macaddress = remove(macaddress);
            macaddress.toUpperCase();
        }else{
            macaddress = Settings.getInstance().getWifiMac();
        }
        return macaddress;
    }
    
    /**
     * Removes ':' and '.' and uppercases only ASCII a–z, copying every other character: "0a:1b.2c"
     * becomes "0A1B2C".
     */
    public static String remove(String str){
        StringBuilder ret = new StringBuilder();

		for(int i = 0; i < str.length(); ++i){
			char ch = str.charAt(i);
			if(ch == ':' || ch == '.') continue;
			if(ch >= 'a' && ch <= 'z') 
				ch = (char)((ch - 'a')+'A');
			ret.append(ch);
		}
        
        return ret.toString();
    }
    
    /**
     * Gives the same output as getContextMenuNumber, using a loop instead of a regular expression.
     */
    public static String strip(String phoneNum){
        StringBuilder out = new StringBuilder();

        for (int i = 0; i < phoneNum.length(); i++) {
            char c = phoneNum.charAt(i);

            // keep only ASCII digits and "+"
            if ((c >= '0' && c <= '9') || c == '+') {
                out.append(c);
            }
        }
		return out.toString();
    }
    
    /**
     * True only for a non-zero appType when str has the same length as the configured PSTN start
     * and lies between start and end inclusive by string comparison; a missing start or end gives
     * false. For equal-length digit strings that order is numeric: with the range "8000" to
     * "8999", "8123" is in, "812" fails the length test and "9000" is above the end.
     */
    public static boolean isInNumberPlan(String str){
        if(TcServiceCallback.appType != 0 && str != null &&
                TcServiceCallback.getInstance()._pstnStart != null &&
                TcServiceCallback.getInstance()._pstnEnd != null &&
                str.length() == TcServiceCallback.getInstance()._pstnStart.length() &&
                str.compareTo(TcServiceCallback.getInstance()._pstnStart)>=0 &&
                str.compareTo(TcServiceCallback.getInstance()._pstnEnd)<=0 ){
            return true;
        }
        return false;
    }
    
	/**
	 * Get current account Id.
	 * 
	 * @return tcAcountId 
	 */
	public static long getAccountId() {
		// No value is cached here; every call asks the CallLogDataSource instance for the active
		// profile.
		CallLogDataSource dbManager = CallLogDataSource
				.getInstance(ObbefenApp.getAppInstance());
		long accountID = dbManager.getProfileActivite();
		return accountID;
	}

	/**
	 * Get current account name.
	 * 
	 * @param accountId
	 * @return
	 */
	//According to account ID, the method will return the name of the active account.
	public static String getAccountName(long accountId) {
		CallLogDataSource dbManager = CallLogDataSource
				.getInstance(ObbefenApp.getAppInstance());
		String accountName = dbManager.getProfileName(accountId);
		return accountName;
	}

    /**
     * Get machieID
     * 
     * @param domain
     * @return
     */
    public static String getMachineID(String domain) {
        // Returns the text before the first dot, or the whole name when it has none, so "m1.a.b"
        // gives "m1". Null or empty input gives "". A name made only of dots splits into an empty
        // array, which is why the length is checked.
        String dataAddressInfo = "";

        if(!TextUtils.isEmpty(domain)){
            String []strArray = domain.split("\\.");

            int iLen = strArray.length;
            if (iLen > 0)
                dataAddressInfo = strArray[0];

        }
        return dataAddressInfo;
    }

    /**
     * Get server address
     * 
     * @param domain
     * @return
     */
    
    public static String getMachineServer(String domain) {
        // Rejoins every label after the first with dots, so "m1.a.b" gives "a.b"; a name with no
        // dot, or a null or empty one, gives "". Trailing empty labels vanish in split, so "m1.a."
        // gives "a".
        String serverAddressInfo = "";
        if(!TextUtils.isEmpty(domain)){
            String []serverAadress= domain.split("\\.");
            String serverAddress="";

            int iLen = serverAadress.length;

            if(iLen>1)
            {
                for(int i=1;i<iLen;i++)
                {
                    serverAddress+=serverAadress[i];
                    if(i<iLen-1)
                    {
                        serverAddress+=".";
                    }
                }

                serverAddressInfo = serverAddress;
            }
        }
        
        return serverAddressInfo;
    }
    
    /**
     * Combine machieID and server address
     * 
     * @param machineID
     * @param serverAddress
     * @return domain
     */
    public static String combineServerInfo(String machineID, String serverAddress) {
        String domain = "";
        // Reverses the two splitters for names with at least one dot: joining getMachineID and
        // getMachineServer of "m1.a.b" gives "m1.a.b" back. A single-label name comes back with a
        // trailing dot, as in "host.", and null parts become the text "null" through
        // concatenation.
        domain = machineID + "." + serverAddress;
        return domain;
    }
}
