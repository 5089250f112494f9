/*
 * Sets up process-wide state when the application starts. onCreate records the screen size, reads
 * the Wi-Fi netmask, gateway and MAC into static fields, writes connection flags into Utils,
 * creates the NotificationMgr singleton, builds static ContactItem entries for built-in contacts,
 * and passes a stored preference to ReduceBattery. The constructor stores the instance first, so
 * getAppInstance, which onCreate and createInCallIntent rely on, is already set when they run.
 * onTerminate releases the wake and Wi-Fi locks and recycles the two per-instance icons.
 */
package com.obbefen.ip3052.framework.service;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;

import com.obbefen.ip3052.util.NotificationMgr;
import com.obbefen.ip3052.util.Utils;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.support.ReduceBattery;
import com.obbefen.m51.widget.ContactItem;

public class ObbefenApp extends Application {
	public static final int div_editor = 1;
	/**
	 * Set only by the constructor and read through getAppInstance; it stays null until the
	 * Application object exists.
	 */
	private static ObbefenApp mObbefenApp;
	
	private PowerManager pm;
	private PowerManager.WakeLock wl;
	private WifiManager wifiManager;
	private WifiManager.WifiLock wifiLock;
	
	/**
	 * Screen size in pixels, captured once in onCreate; nothing in this class updates it
	 * afterwards, so it reflects the orientation at startup.
	 */
	public static int width;
	public static int height;
	public static Bitmap mIconODPOpen;
	/**
	 * Dotted-quad strings built from the DHCP integers in getNetworkInfo.
	 */
	public static String gateway;
	public static String netmask;
	public static ContactItem sysResBroad, sysResVoice, sysResIpCamera, sysResODP,sysResODP1;
	private Bitmap mIconBroad, mIconVoice, mIconIpCamera;
	/**
	 * Upper-case hex with separators removed, or the stored "WIFI_MAC" preference when the adapter
	 * reports no address.
	 */
	public static String wifiMac;

    public static void setmObbefenApp(ObbefenApp obbefenApp) {
        mObbefenApp = obbefenApp;
    }
    public static Bitmap mIconODP;

    public void onCreate() {

        super.onCreate();



        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        getNetworkInfo();
        initNetworkStatus();
        BluetoothAdapter.getDefaultAdapter();

        // Must run before any NotificationMgr.getDefault caller; init creates the instance only
        // once.
        NotificationMgr.init(this);
        // Works because the constructor has already registered this instance for getAppInstance.
        initSystemContactInfo();
        // Defaults to 0 when the preference has never been written.
        int canUse = this.getAppInstance().getSharedPreferences("PREFS", Context.MODE_PRIVATE).getInt("CAN_USE_BATTERY_STATE", 0);

        ReduceBattery.getInstance().setUseAlarmState(canUse);

    }

    /**
     * Holds a partial wake lock, which keeps the CPU running, plus a Wi-Fi lock; both stay held
     * until goToSleepMode releases them.
     */
    private void stopSleepMode(Context context){
    	 pm=(PowerManager)context.getSystemService(Context.POWER_SERVICE);
    	 wl=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SHARP");
	     this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        // The Wi-Fi lock is created only when the service exists, so goToSleepMode null-checks
	        // it.
	        if (this.wifiManager != null) {
	        	wifiLock = this.wifiManager.createWifiLock("SHARP");
	        	wifiLock.acquire();
	        }  
	     wl.acquire();
	     System.out.println("==========================stop sleep mode===========================");
		}
    
	/**
	 * Releases each lock only if held, then nulls it, so a second call does nothing.
	 */
	private void goToSleepMode(){
	        if (wl!=null && wl.isHeld()) {
	        	 wl.release();
	        	 wl=null;
	        }
	        if (wifiLock != null && wifiLock.isHeld()) {
	        	wifiLock.release();
            	wifiLock=null;
	        }
	}
	
    /**
     * Builds five fresh ContactItem objects on each call and decodes each icon only if it is still
     * null. sysResODP and sysResODP1 share the mIconODP bitmap and get no display name here.
     */
    @SuppressWarnings("unused")
	private void initSystemContactInfo() {

        sysResBroad  = new ContactItem();
        sysResVoice  = new ContactItem();
        sysResIpCamera = new ContactItem();
        sysResODP       = new ContactItem();
        sysResODP1 = new ContactItem();
        if  (mIconIpCamera == null) {
            mIconIpCamera = BitmapFactory.decodeResource(this
                    .getAppInstance().getResources(), R.drawable.ic_ipcam);
        }
        sysResIpCamera.setDisplayName(this.getString(R.string.ipcamera_contacts));
        sysResIpCamera.setDisplayImage(mIconIpCamera);
        sysResIpCamera.setOnLine(true);
        sysResIpCamera.setSip(false);
        sysResIpCamera.setType(2);
        
        if(mIconODPOpen == null)
            mIconODPOpen = BitmapFactory.decodeResource(this.getAppInstance().getResources(), R.drawable.doorphone);
        if(mIconODP == null)
            mIconODP = BitmapFactory.decodeResource(this.getAppInstance().getResources(), R.drawable.ic_doorphone);
        sysResODP.setDisplayImage(mIconODP);
        sysResODP.setOnLine(true);
        sysResODP.setSip(false);
        
        sysResODP1.setDisplayImage(mIconODP);
        sysResODP1.setOnLine(true);
        sysResODP1.setSip(false);

        if(mIconBroad == null)
            mIconBroad = BitmapFactory.decodeResource(this.getAppInstance().getResources(), R.drawable.ic_broadcast);
        sysResBroad.setDisplayName(this.getString(R.string.broadcast));
        sysResBroad.setDisplayImage(mIconBroad);
        // Gives the broadcast entry the SIP number "allpage"; the voice entry gets "voicemail".
        sysResBroad.setSipNumber("allpage");
        sysResBroad.setOnLine(true);
        sysResBroad.setSip(false);
        if(mIconVoice == null)
            mIconVoice = BitmapFactory.decodeResource(this.getAppInstance().getResources(), R.drawable.ic_tab_message_box);
        sysResVoice.setDisplayName(this.getString(R.string.messagebox));
        sysResVoice.setDisplayImage(mIconVoice);
        sysResVoice.setSipNumber("voicemail");
        sysResVoice.setOnLine(true);
        sysResVoice.setType(3);
        sysResBroad.setSip(false);
    }

    /**
     * Registers the instance before onCreate, so static helpers can reach it.
     */
    public ObbefenApp() {
        setmObbefenApp(this);
    }

    public static synchronized ObbefenApp getAppInstance() {
        return mObbefenApp;
    }

    /**
     * Only the two instance bitmaps are recycled; the static icons such as mIconODP stay
     * allocated.
     */
    public void onTerminate() {
        goToSleepMode();
        if(mIconBroad!=null&&!mIconBroad.isRecycled()){
        	mIconBroad.recycle();
        }
        if(mIconVoice!=null&&!mIconVoice.isRecycled()){
        	mIconVoice.recycle();
        }
        super.onTerminate();
    }

    public static Intent createInCallIntent() {
        Intent intent = new Intent(ObbefenApp.getAppInstance(), MainActivity.class);
        // Needed because the intent is launched through notification PendingIntents rather than
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public void getNetworkInfo() {
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo(); 
        DhcpInfo dhcpInfo = wifi.getDhcpInfo();
        int m = dhcpInfo.netmask;
        int g = dhcpInfo.gateway;
        Log.i("rk", "dhcp info;" + m + ":" + g);
        netmask = Formatter.formatIpAddress(m);
        gateway = Formatter.formatIpAddress(g);
        Log.i("rk", "dhcp info;" + netmask + ":" + gateway);
        
        String macAddress = info.getMacAddress();
        // getMacAddress can return null; the fallback then yields "" if no MAC was ever stored.
        if(macAddress != null) {
	        // For example, "aa:bb:cc:00:11:22" becomes "AABBCC001122".
	        macAddress = remove(macAddress);
	        macAddress.toUpperCase();
	        wifiMac = macAddress;
        } else {
        	wifiMac = getSharedPreferences("PREF_SETTING", Context.MODE_PRIVATE).getString("WIFI_MAC", "");
        }
    }
    
    // Drops ':' and '.' separators and upper-cases letters.
    public static String remove(String s) {
        // A null argument throws at s.length(), so callers check first, as getNetworkInfo does.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c!= ':' && c!='.') {
                // Only ASCII a to z shift down 32 code points, so 'f' (102) becomes 'F' (70);
                // other characters pass through unchanged.
                if (c>='a' && c<='z') {
                    c -= 32;
                }
                sb.append(c);
            } 
        }
        return sb.toString();
    }
    /**
     * Writes 0 or 1 into three Utils flags once at startup.
     */
    private void initNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo infoAt = cm.getActiveNetworkInfo();
        if (infoAt == null || !infoAt.isConnected()) {
        	Utils.newworkState = 0;
        } else {
        	Utils.newworkState = 1;
        }
        
        NetworkInfo infoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (infoWifi != null) {
	        NetworkInfo.State wifi = infoWifi.getState();
	        // A Wi-Fi link that is still connecting already counts as up.
	        if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
	        	Utils.wifiState = 1;
	        } else {
	        	Utils.wifiState = 0;
	        }
        } else {
        	Utils.wifiState = 0;
        }
        
        NetworkInfo info3G = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info3G != null) {
	        NetworkInfo.State mobile =  info3G.getState();
	        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) { 
		    	Utils.thirdGenState = 1;
	        }
	        
	        // Any state other than CONNECTED, CONNECTING or DISCONNECTED, such as SUSPENDED,
	        // leaves thirdGenState at its previous value.
	        if (mobile == NetworkInfo.State.DISCONNECTED) {
	        	Utils.thirdGenState = 0;
	        }
        } else {
        	Utils.thirdGenState = 0;
        }
    }
    
}
