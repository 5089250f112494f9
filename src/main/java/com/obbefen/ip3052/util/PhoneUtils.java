package com.obbefen.ip3052.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obbefen.config.Config;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.support.HomeToIntentHelper;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.support.ToneRingManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers shared by the call screens and services.
 */
public class PhoneUtils {

	private static final String TAG = "PhoneUtils";

	/**
	 * BroadCall: the all-page number; BroadGroup: a page group; VoiceMailCall: the voicemail
	 * number; InVail: an ordinary number.
	 */
	public enum PhoneType {
		BroadCall, BroadGroup, VoiceMailCall, InVail
	}

	/**
	 * Distance below which the proximity sensor counts as near, in centimetres.
	 */
	private static final float PROXIMITY_THRESHOLD = 5.0f;

	private static int mAudioControlState = 0;

	/**
	 * "allpage" and the stored page number give BroadCall, a number inside the stored page range
	 * gives BroadGroup, "voicemail"/"vm" (any case) or a number inside the stored voicemail range
	 * gives VoiceMailCall. Everything else, null included, is InVail. An empty setting leaves its
	 * number or range out.
	 */
	public static PhoneType getPhoneType(String number) {
		if (number == null) {
			return PhoneType.InVail;
		}
		String num = number.trim();
		if (Config.CALL_SYSTEM_BROAD_NUMBER.equals(num)) {
			return PhoneType.BroadCall;
		}
		if (Config.CALL_VOICE_MAIL_NUMBER.equalsIgnoreCase(num) || "vm".equalsIgnoreCase(num)) {
			return PhoneType.VoiceMailCall;
		}
		long value;
		try {
			value = Long.parseLong(num);
		} catch (NumberFormatException e) {
			return PhoneType.InVail;
		}
		// The stored numbers live in the app's preferences, which need the app instance.
		if (ObbefenApp.getAppInstance() == null) {
			return PhoneType.InVail;
		}
		Long page = parseSetting(Settings.PAGE);
		if (page != null && value == page) {
			return PhoneType.BroadCall;
		}
		if (inRange(value, Settings.PAGE_NUMBER, Settings.PAGE_NUMBER_END)) {
			return PhoneType.BroadGroup;
		}
		if (inRange(value, Settings.VM_START_NUMBER, Settings.VM_END_NUMBER)) {
			return PhoneType.VoiceMailCall;
		}
		return PhoneType.InVail;
	}

	private static boolean inRange(long value, String startKey, String endKey) {
		Long start = parseSetting(startKey);
		Long end = parseSetting(endKey);
		return start != null && end != null && value >= start && value <= end;
	}

	private static Long parseSetting(String key) {
		String s = Settings.getStringValue(key);
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		try {
			return Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * 0 for the M51 build, 1 for the IP3054 build. Read while TcServiceCallback loads, so it only
	 * looks at the app's apk_type string, or at MainActivity.app_type when there is no app
	 * instance yet or the string is missing.
	 */
	public static int getIGType() {
		String type = MainActivity.app_type;
		ObbefenApp app = ObbefenApp.getAppInstance();
		if (app != null) {
			try {
				type = app.getString(R.string.apk_type);
			} catch (Resources.NotFoundException e) {
				Log.w(TAG, "apk_type missing, using " + type);
			}
		}
		return Config.APP_TYPE_IP3051.equals(type) ? 0 : 1;
	}

	/**
	 * Index of the number in the door-phone number list, or -1.
	 */
	public static int checkOdpNumber(String number) {
		String[] odp = TcServiceCallback.getInstance().mODPNumber;
		if (odp == null || TextUtils.isEmpty(number)) {
			return -1;
		}
		for (int i = 0; i < odp.length; i++) {
			if (number.equals(odp[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True when both calls go to the same non-empty number (case ignored).
	 */
	public static boolean isSameCallId(String first, String second) {
		if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
			return false;
		}
		return first.trim().equalsIgnoreCase(second.trim());
	}

	/**
	 * Feature codes start with '*'; they are sent to the gateway but are not real calls.
	 */
	public static boolean isNotifyNumber(String number) {
		return number != null && number.trim().startsWith("*");
	}

	/**
	 * Keeps letters, digits and '*', '#', '+'; drops separators such as spaces, '-', '.', '(' and
	 * ')'. Example: "(02) 555-01 23" gives "025550123", "pstn1" stays "pstn1".
	 */
	public static String formatPhoneNumber(String number) {
		if (number == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '*' || c == '#' || c == '+') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Dotted IPv4 address, four parts 0 to 255.
	 */
	public static boolean isIpAddress(String address) {
		if (address == null) {
			return false;
		}
		String[] parts = address.trim().split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (part.length() == 0 || part.length() > 3) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				if (!Character.isDigit(part.charAt(i))) {
					return false;
				}
			}
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Splits a camera URL of the form http://user:pwd@host:port/path into {user, password, host,
	 * port}. Missing user or password give "", a missing port gives "80". Null or an URL without
	 * a host gives null.
	 */
	public static String[] getHttpAuthRequest(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		String rest = url.trim();
		int scheme = rest.indexOf("://");
		if (scheme >= 0) {
			rest = rest.substring(scheme + 3);
		}
		int slash = rest.indexOf('/');
		if (slash >= 0) {
			rest = rest.substring(0, slash);
		}
		String user = "";
		String pwd = "";
		int at = rest.lastIndexOf('@');
		if (at >= 0) {
			String userInfo = rest.substring(0, at);
			rest = rest.substring(at + 1);
			int colon = userInfo.indexOf(':');
			if (colon >= 0) {
				user = userInfo.substring(0, colon);
				pwd = userInfo.substring(colon + 1);
			} else {
				user = userInfo;
			}
		}
		String host = rest;
		String port = "80";
		int colon = rest.lastIndexOf(':');
		if (colon >= 0) {
			host = rest.substring(0, colon);
			if (colon + 1 < rest.length()) {
				port = rest.substring(colon + 1);
			}
		}
		if (host.length() == 0) {
			return null;
		}
		return new String[] { user, pwd, host, port };
	}

	/**
	 * True when the current (first) call is on a trunk line, that is its number is "pstnN".
	 */
	public static boolean isCurrentLedForAction() {
		TcServiceCallback cb = TcServiceCallback.getInstance();
		String number = cb.mCallerNumber;
		return cb.mCurrentCallState != 0 && number != null && number.toLowerCase().startsWith("pstn");
	}

	/**
	 * 1 when the current call is on trunk "pstn" + lineId (and currentOnTrunk says the current
	 * call is a trunk call), 2 when the other call named in optionReason
	 * ("status=..;number=..;...") is on it, otherwise 0.
	 */
	public static int getTruckCallIndex(boolean currentOnTrunk, int lineId) {
		TcServiceCallback cb = TcServiceCallback.getInstance();
		String line = "pstn" + lineId;
		if (currentOnTrunk && line.equalsIgnoreCase(cb.mCallerNumber)) {
			return 1;
		}
		String optionReason = cb.optionReason;
		if (!TextUtils.isEmpty(optionReason)) {
			for (String part : optionReason.split("\\;")) {
				String[] kv = part.split("\\=");
				if (kv.length > 1 && "number".equals(kv[0].trim()) && line.equalsIgnoreCase(kv[1].trim())) {
					return 2;
				}
			}
		}
		return 0;
	}

	/**
	 * Posts the status notification for the current settings and records its type in
	 * NotificationMgr: 1 always forward (or DND with a forward target), 2 DND, 3 busy or
	 * no-answer forward, 4 registered, 0 not logged in.
	 */
	public static void updateStatus() {
		NotificationMgr nmgr = NotificationMgr.getDefault();
		if (nmgr == null) {
			return;
		}
		Settings s = Settings.getInstance();
		if (s.isLoggedIn()) {
			if ((!TextUtils.isEmpty(s.getAlwaysForwardDst()) && s.isAlwaysForward() != 3)
					|| (s.getDndForwardType() != 3 && !TextUtils.isEmpty(s.getDndForwardDst()) && s.getDndType() > 0)) {
				nmgr.updateAlwaysForwardNotification();
				nmgr.setNotificationType(NotificationMgr.ALWAYS_FORWARD_NOTIFICATION_TYPE);
			} else if (s.getDndType() > 0) {
				nmgr.updatesetDNDNotification();
				nmgr.setNotificationType(NotificationMgr.SET_NDN_NOTIFICATION_TYPE);
			} else if ((!TextUtils.isEmpty(s.getBusyForwardDst()) && s.isBusyForward() != 3)
					|| (!TextUtils.isEmpty(s.getNoAnserForDst()) && s.getNoAnserType() != 3)) {
				nmgr.updateBusyOrNOAnswerForwardNotification();
				nmgr.setNotificationType(NotificationMgr.BUSY_OR_NOANSWER_FORWARD_NOTIFICATION_TYPE);
			} else {
				nmgr.updateRegisterNotification();
				nmgr.setNotificationType(NotificationMgr.REGISTER_SUCCESS_NOTIFICATION_TYPE);
			}
		} else {
			nmgr.updateUnRegisterNotification();
			nmgr.setNotificationType(NotificationMgr.REGISTER_FAIL_NOTIFICATION_TYPE);
		}
	}

	/**
	 * The status icon for NotificationMgr's current type, the same one its notification uses. No
	 * type yet (or no NotificationMgr) gives the offline icon.
	 */
	public static int getNoticationIcon() {
		NotificationMgr nmgr = NotificationMgr.getDefault();
		int type = nmgr == null ? -1 : nmgr.getNotificationType();
		switch (type) {
		case NotificationMgr.ALWAYS_FORWARD_NOTIFICATION_TYPE:
		case NotificationMgr.BUSY_OR_NOANSWER_FORWARD_NOTIFICATION_TYPE:
			return R.drawable.statusbar_forward;
		case NotificationMgr.SET_NDN_NOTIFICATION_TYPE:
			return R.drawable.statusbar_dnd;
		case NotificationMgr.REGISTER_SUCCESS_NOTIFICATION_TYPE:
			return R.drawable.statusbar_online_ip3051;
		default:
			return R.drawable.statusbar_offline_ip3051;
		}
	}

	public static Uri getResourceUri(Context context, int resId) {
		return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
	}

	/**
	 * Starts the looping call-waiting tone and returns its manager, which the caller stops with
	 * stopTone(). Returns null when the call-waiting tone is switched off in the settings.
	 */
	public static ToneRingManager playCallWaitingTone() {
		if (!Settings.getInstance().isCallWaitingTone()) {
			return null;
		}
		ToneRingManager manager = new ToneRingManager();
		manager.createMedia();
		manager.playTone(getResourceUri(ObbefenApp.getAppInstance(), R.raw.call_waiting_tone));
		return manager;
	}

	/**
	 * Records the audio control state handed over by the call layer (2 while a call is up).
	 */
	public static void setAudioControlState(int state) {
		mAudioControlState = state;
		Log.i(TAG, "setAudioControlState " + state);
	}

	/**
	 * Sets the AudioManager mode, e.g. 2 = AudioManager.MODE_IN_CALL.
	 */
	public static void setAudioMode(Context context, int mode) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am != null && am.getMode() != mode) {
			am.setMode(mode);
		}
	}

	/**
	 * Switches the device's built-in echo canceller on. Returns the resulting state, so true.
	 */
	public static boolean enableEchoCancellation(AudioManager am) {
		if (am == null) {
			return false;
		}
		am.setParameters("noise_suppression=on");
		return true;
	}

	/**
	 * Switches the built-in echo canceller off again. Returns the resulting state, so false.
	 */
	public static boolean disableEchoCancellation(AudioManager am) {
		if (am != null) {
			am.setParameters("noise_suppression=off");
		}
		return false;
	}

	/**
	 * Toggles the speakerphone; the caller reads isSpeakerphoneOn() afterwards.
	 */
	public static void closeSpeaker(AudioManager am) {
		if (am != null) {
			am.setSpeakerphoneOn(!am.isSpeakerphoneOn());
		}
	}

	/**
	 * Volume keys change the voice-call volume and are consumed; other keys return false.
	 */
	public static boolean onKeyVolumeAdjust(int keyCode, AudioManager am) {
		if (am == null) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		return false;
	}

	/**
	 * Same as BaseLedActivity.handleKeyBack: during a call a first back press opens the screen
	 * HomeToIntentHelper remembers, or the home screen, and is consumed. Otherwise false.
	 */
	public static boolean onKeyBackGoHome(Activity activity, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (TcServiceCallback.getInstance().mCurrentCallState != 0) {
				String popIntent = HomeToIntentHelper.getInstnace().getPopIntent();
				try {
					if (!TextUtils.isEmpty(popIntent)) {
						Intent intent = new Intent();
						intent.setClass(activity, Class.forName(popIntent));
						activity.startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						activity.startActivity(intent);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					activity.startActivity(intent);
				}
				return true;
			}
		}
		return false;
	}

	public static void onProxSensorChangeView(Activity activity, boolean near) {
		onProxSensorChangeView(activity, near, false);
	}

	/**
	 * Near with the speaker off darkens the screen and ignores touches, so the cheek cannot press
	 * buttons; otherwise the screen is restored. With the speaker on the phone is not at the ear.
	 */
	public static void onProxSensorChangeView(Activity activity, boolean near, boolean speakerOn) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		if (near && !speakerOn) {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		} else {
			lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			window.setAttributes(lp);
			window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		}
	}

	/**
	 * Near when the distance is below 5 cm and below the sensor's maximum range.
	 */
	public static boolean isProximitySensorNearby(SensorEvent event) {
		if (event == null || event.values == null || event.values.length == 0) {
			return false;
		}
		float distance = event.values[0];
		float max = event.sensor != null ? event.sensor.getMaximumRange() : PROXIMITY_THRESHOLD;
		return distance >= 0.0f && distance < PROXIMITY_THRESHOLD && distance < max;
	}

	/**
	 * Sets enabled state, background and the top drawable of a call-screen button.
	 */
	public static void enableBtn(Button btn, int backgroundResId, Drawable top, boolean enabled) {
		btn.setEnabled(enabled);
		btn.setBackgroundResource(backgroundResId);
		btn.setCompoundDrawables(null, top, null, null);
	}

	/**
	 * Call timer text: "mm:ss" below an hour ("00:05"), "h:mm:ss" from an hour on ("1:02:03").
	 */
	public static String formatTime(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		int h = seconds / 3600;
		int m = (seconds % 3600) / 60;
		int s = seconds % 60;
		if (h > 0) {
			return String.format("%d:%02d:%02d", h, m, s);
		}
		return String.format("%02d:%02d", m, s);
	}

	/**
	 * Decodes a photo stream; null input or undecodable data gives null.
	 */
	public static Bitmap getBitmapForInput(InputStream input) {
		if (input == null) {
			return null;
		}
		return BitmapFactory.decodeStream(input);
	}

	/**
	 * Big-endian int from the first four bytes (the door phone's picture length prefix).
	 */
	public static int hBytesToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/**
	 * Decodes one JPEG frame; null, empty or undecodable data gives null.
	 */
	public static Bitmap returnBitMap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Saves a door-phone snapshot as JPEG under external storage, folder "odp", named with the
	 * time and the photo count of this session. True when written.
	 */
	public static boolean storeInSD(Bitmap bitmap, int count) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "odp");
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		File file = new File(dir, "odp_" + System.currentTimeMillis() + "_" + count + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "storeInSD " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
