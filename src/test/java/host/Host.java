package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbefen.m51.MainActivity;
import com.obbefen.m51.R;
import com.obbefen.m51.errorcode.ErrorCodeSubject;
import com.obbefen.m51.errorcode.Observer;
import com.obbefen.m51.setting.profiles.RegisterInfo;
import com.obbefen.m51.support.CallLogDataSource;
import com.obbefen.m51.support.Settings;
import com.obbefen.m51.widget.VoiceRateView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.ContactsProvider;
import standin.Engine;
import standin.MediaProvider;

/**
 * The host's part, which Android plays on a phone: the device's network, the app's saved state,
 * and running each service and activity that the app starts, stops or finishes, with the main
 * looper turning while the engine's thread calls back. Used by the launcher (Start) and the tests.
 */
public final class Host {
	public static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	public static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

	/** Every message the status strip was given since the start, oldest first. */
	public static final List<String> messages = new CopyOnWriteArrayList<>();
	private static final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsSeen = new IdentityHashMap<>();
	private static long skipped;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone is on the gateway's Wi-Fi (wifi) or on mobile data only. */
	public static void network(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo m = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// the active network first: Robolectric drops the network infos when there is none
		shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:1a:11:00:00:01");
		if (wifi) {
			shadowOf(info).setSSID("office");
		}
		try {
			shadowOf(info).setInetAddress(InetAddress.getByName(wifi ? "127.0.0.1" : "0.0.0.0"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.netmask = wifi ? 0x00ffffff : 0;
		dhcp.gateway = wifi ? 0x0100007f : 0;
		shadowOf(wm).setDhcpInfo(dhcp);
		// Android tells of each change with the sticky connectivity broadcast (a receiver gets the last one at once)
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi ? w : m);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, wifi ? ConnectivityManager.TYPE_WIFI
				: ConnectivityManager.TYPE_MOBILE);
		change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !wifi && !mobile);
		app().sendStickyBroadcast(change);
	}

	/** The app saved this account on an earlier run (as it does once it has registered). */
	public static void savedAccount(String extension, String password) {
		Settings s = Settings.getInstance();
		s.init(app());
		s.setSipNumber(extension);
		s.setSipPwd(password);
		s.setSipProxy(Engine.get().gateway.address());
		s.saveAndApply(app());
		app().getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putBoolean("CHECKED", true).commit();
		// and in the profile in use, through the app's data source, as the pairing and SettingRegister write it
		RegisterInfo info = new RegisterInfo();
		info.setmSipNumber(extension);
		info.setmSipPassword(password);
		info.setmProxyServer(s.getSipProxy());
		CallLogDataSource db = CallLogDataSource.getInstance(app());
		db.changeUsingAccount((int) db.InSertProfile(info));
	}

	/** Launches the app from the launcher icon, as Android would, and runs what it starts. */
	public static MainActivity start() {
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		sounds();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		ErrorCodeSubject.getInstance().attach(new Observer() {
			@Override
			public void update(ErrorCodeSubject cs) {
				if (cs.getMessage() != null && !cs.getMessage().isEmpty()) {
					messages.add(cs.getMessage());
				}
			}

			@Override
			public void updateIcon(HashMap<Long, Integer> orderList) {
			}
		});
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), MainActivity.class);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activities.add(c);
		pump();
		return c.get();
	}

	/** The phone's media player plays the app's own sounds (res/raw, by android.resource: Uri). */
	private static void sounds() {
		for (Field f : R.raw.class.getFields()) {
			try {
				Uri uri = Uri.parse("android.resource://" + app().getPackageName() + "/" + f.getInt(null));
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), uri), new ShadowMediaPlayer.MediaInfo());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs what the app asked of the system and the main looper, until nothing is left to do. */
	public static void pump() {
		for (int round = 0; round < 200; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean did = false;
			Intent i;
			while ((i = shadowOf(app()).getNextStartedService()) != null) {
				startService(i);
				did = true;
			}
			while ((i = shadowOf(app()).getNextStoppedService()) != null) {
				stopService(i);
				did = true;
			}
			while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
				startActivity(i);
				did = true;
			}
			did |= reapFinished();
			did |= fireDueAlarms();
			if (!did) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps until the condition holds (the engine's thread and timers run meanwhile). */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		// timeoutMs is what a phone would need; a slower machine (or a busy one) gets three times as long
		long end = System.currentTimeMillis() + 3 * timeoutMs;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				// the engine may be halfway through a run of callbacks: let it finish them
				Engine.get().settle();
				pump();
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Lets time pass on the main looper (delayed messages run) while the engine works. */
	public static void pass(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			pump();
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		pump();
	}

	/** Real time passes (SystemClock.sleep only moves Robolectric's clock, at once). */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Fires the alarms whose time has come, as the phone's alarm manager would. The app reads the
	 * real clock; time that later() lets pass at once counts for each alarm from when it was set.
	 */
	private static boolean fireDueAlarms() {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		boolean did = false;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			long passed = skipped - alarmsSeen.computeIfAbsent(a, k -> skipped);
			boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
			long now = rtc ? System.currentTimeMillis() + passed : SystemClock.elapsedRealtime();
			if (a.triggerAtTime <= now) {
				long seen = alarmsSeen.remove(a);
				shadowOf(am).fireAlarm(a);
				// a repeating alarm comes again an interval later on the clock it was set by
				for (ShadowAlarmManager.ScheduledAlarm next : shadowOf(am).getScheduledAlarms()) {
					if (a.interval > 0 && next.operation == a.operation
							&& next.triggerAtTime == a.triggerAtTime + a.interval) {
						alarmsSeen.put(next, seen);
					}
				}
				did = true;
			}
		}
		return did;
	}

	/** Lets simulated time pass at once (delayed messages and alarms fall due), then pumps. */
	public static void later(long ms) {
		for (long t = 0; t < ms; t += 1000) {
			skipped += Math.min(1000, ms - t);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, ms - t)));
			pump();
		}
	}

	private static void startService(Intent intent) {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			c = Robolectric.buildService(serviceClass(name), intent).create();
			services.put(name, c);
		} else {
			c.withIntent(intent);
		}
		c.startCommand(0, 1);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(String name) {
		try {
			return (Class<? extends Service>) Class.forName(name, true, app().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void stopService(Intent intent) {
		ServiceController<? extends Service> c = services.remove(intent.getComponent().getClassName());
		if (c != null) {
			c.destroy();
		}
	}

	@SuppressWarnings("unchecked")
	private static void startActivity(Intent intent) {
		String name;
		if (intent.getComponent() == null && intent.getAction() == null) {
			// Android finds no activity for an intent that names none (startActivity throws)
			System.err.println("host: no activity for " + intent);
			return;
		}
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo r = app().getPackageManager().resolveActivity(intent, 0);
			if (r == null) {
				System.err.println("host: no activity for " + intent);
				return;
			}
			name = r.activityInfo.name;
		}
		ActivityController<? extends Activity> existing = find(name);
		if (existing != null && reuses(existing, intent)) {
			// A singleInstance activity is a task of its own: it comes to the front as it is, and
			// it stays when the activities above another one in its task close.
			boolean ownTask = singleInstance(existing);
			for (int i = activities.size() - 1; activities.get(i) != existing; i--) {
				if (!ownTask && !singleInstance(activities.get(i))) {
					activities.get(i).get().finish();
				}
			}
			reapFinished();
			if (existing != top()) {
				top().pause().stop();
				activities.remove(existing);
				activities.add(existing);
				existing.newIntent(intent);
				existing.restart().resume();
				return;
			}
			existing.newIntent(intent);
			return;
		}
		ActivityController<? extends Activity> top = top();
		if (top != null) {
			top.pause().stop();
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(name, true, app().getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		activities.add(c);
		c.setup();
	}

	private static boolean reuses(ActivityController<? extends Activity> existing, Intent intent) {
		int mode = existing.get().getPackageManager() == null ? 0 : launchMode(existing.get());
		return (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
				|| mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
				|| (mode == ActivityInfo.LAUNCH_SINGLE_TOP && existing == top());
	}

	private static boolean singleInstance(ActivityController<? extends Activity> c) {
		return launchMode(c.get()) == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
	}

	private static int launchMode(Activity a) {
		try {
			return a.getPackageManager().getActivityInfo(a.getComponentName(), 0).launchMode;
		} catch (Exception e) {
			return 0;
		}
	}

	private static ActivityController<? extends Activity> find(String name) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).get().getClass().getName().equals(name)) {
				return activities.get(i);
			}
		}
		return null;
	}

	private static boolean reapFinished() {
		boolean did = false;
		for (int i = activities.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = activities.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = c == activities.get(activities.size() - 1);
				activities.remove(i);
				c.pause().stop().destroy();
				// the activity below comes back to the front, unless it is finishing too
				if (wasTop && top() != null && !top().get().isFinishing()) {
					top().restart().resume();
				}
				did = true;
			}
		}
		return did;
	}

	private static ActivityController<? extends Activity> top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** The activity the user sees. */
	public static Activity screen() {
		return top() == null ? null : top().get();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T screen(Class<T> cls) {
		ActivityController<? extends Activity> c = find(cls.getName());
		return c == null ? null : (T) c.get();
	}

	/** Chooses an item of the activity's options menu, as the user would. */
	public static boolean menu(Activity activity, int itemId) {
		boolean done = Shadow.<ShadowActivity>extract(activity).clickMenuItem(itemId);
		pump();
		return done;
	}

	/** The dialog in front, if one shows. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts that show on the screen (dialog in front included), one a line. */
	public static String texts() {
		StringBuilder sb = new StringBuilder();
		if (screen() != null) {
			collect(screen().getWindow().getDecorView(), sb);
		}
		if (dialog() != null) {
			sb.append("-- dialog --\n");
			collect(dialog().getWindow().getDecorView(), sb);
		}
		if (ShadowToast.getLatestToast() != null) {
			sb.append("-- last toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String status = ErrorCodeSubject.getInstance().getMessage();
		if (v instanceof VoiceRateView && status != null && !status.isEmpty()) {
			sb.append("[status] ").append(status).append('\n');
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Writes a PNG of the screen (with the dialog in front, if any). */
	public static void screenshot(File file) throws IOException {
		View root = screen().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		root.draw(canvas);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			canvas.save();
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
