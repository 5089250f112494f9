/*
 * Stand-in for the native SIP engine, media engine and IG gateway that the app drives through
 * TcCallManager, MediaEngineCoreManager and Logger. The real ones are native libraries talking to
 * a gateway device; they can't be had. stubs/engine/engine.c forwards each native method here.
 *
 * The engine keeps the TcCallManager given to Init and answers the app's commands with its On*
 * callbacks, from its own thread ("engine"), as the real engine would. Every command is queued to
 * that thread, so a callback may call the engine again. The gateway it talks to is described by
 * Gateway (stubs/gateway.properties).
 */
package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.framework.service.TcCallManager;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Engine {
	private static Engine instance;
	/** How long the engine takes to start (its SIP stack and sockets) before it first registers, ms. */
	private static final int STARTUP_MS = 1000;

	public final Gateway gateway = new Gateway();
	private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "engine");
		t.setDaemon(true);
		return t;
	});
	TcCallManager cm;
	/** The parts of the engine and gateway; each command goes to each of them after the core. */
	private final Calls calls = new Calls(this);
	private final Doors doors = new Doors(this);
	private final Area[] areas = { calls, new Features(this), doors, new Admin(this), new Pairing(this) };
	private final Map<String, String> config = new HashMap<>();
	private volatile boolean started;
	private volatile boolean registered;
	/** The gateway is restarting: it answers no REGISTER. */
	private volatile boolean down;
	private String registeredAccount = "";
	/** Commands as received, "Name arg1 arg2", for a look from tests and the launcher. */
	public final List<String> commands = new CopyOnWriteArrayList<>();
	private String logPath;
	/** Logger.OpenDebug: while on, the engine writes a trace of the commands it gets to its log. */
	private volatile boolean debug;
	private volatile int transform = -1;
	/** Keep-alives of the registered line that the gateway answered. */
	private volatile int keepAlives;

	public static synchronized Engine get() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	/** Entry point of engine.c: target is the TcCallManager, MediaEngineCoreManager or Logger class. */
	public static int invoke(Object target, String name, Object[] args) {
		return get().call(target, name, args);
	}

	private int call(Object target, String name, Object[] args) {
		switch (name) {
		case "Iterate":
			return 0;
		case "LogInit":
			logPath = (String) args[0];
			return 0;
		case "LogOpenDebug":
			debug = (Integer) args[0] == 1;
			return 0;
		case "LogAdd":
			return log((String) args[1]);
		case "LogPrintln":
			return log(args[1] + ": " + args[2]);
		case "Init":
			cm = (TcCallManager) target;
			break;
		default:
			break;
		}
		StringBuilder line = new StringBuilder(name);
		for (Object a : args) {
			line.append(' ').append(a instanceof Object[] ? String.join(",", (String[]) a) : a);
		}
		commands.add(line.toString());
		if (debug) {
			log(line.toString());
		}
		post(0, () -> handle(name, args));
		return 0;
	}

	private int log(String message) {
		if (logPath == null) {
			return -1;
		}
		try (FileWriter w = new FileWriter(logPath + "/engine.log", true)) {
			w.write(message + "\n");
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	/** Runs r on the engine's thread after delayMs. */
	void post(long delayMs, Runnable r) {
		thread.schedule(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}, delayMs, TimeUnit.MILLISECONDS);
	}

	private void handle(String name, Object[] args) {
		switch (name) {
		case "Config":
			configure((String) args[0]);
			break;
		case "Start":
			// the engine brings up its SIP stack, then registers the configured line
			post(STARTUP_MS, () -> {
				started = true;
				register();
			});
			break;
		case "Destroy":
			started = false;
			registered = false;
			break;
		case "SendRegister":
		case "Reregister":
		case "Register":
			register();
			break;
		case "Unregister":
		case "StopRegister":
			unregister();
			break;
		case "SendKeepAlive":
			if (registered) {
				keepAlives++;
			}
			break;
		case "InquireLiveStatus":
			liveStatus();
			break;
		case "EnableTransform":
			transform = (Integer) args[0];
			break;
		default:
			break;
		}
		for (Area a : areas) {
			a.handle(name, args);
		}
	}

	/** A part of the engine: it reacts to the commands it knows, on the engine's thread. */
	interface Area {
		void handle(String name, Object[] args);
	}

	// ---- registration -------------------------------------------------------------------

	private static final Pattern TAG = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

	private void configure(String xml) {
		String before = account();
		Matcher m = TAG.matcher(xml);
		while (m.find()) {
			config.put(m.group(1), m.group(2));
		}
		// a Config that names the account registers it when it changed or the line is not registered
		if (started && (!account().equals(before) || !registered && xml.contains("<Line_Extention>"))) {
			register();
		}
	}

	private String account() {
		return config.getOrDefault("Line_Extention", "") + "/" + config.getOrDefault("Line_Password", "")
				+ "@" + config.getOrDefault("Line_SipProxy", "");
	}

	/** The value the app last configured under this tag, or "". */
	public String config(String tag) {
		return config.getOrDefault(tag, "");
	}

	void register() {
		String ext = config("Line_Extention");
		if (!started || ext.isEmpty()) {
			return;
		}
		int reason;
		// without a network (or with the gateway away) the REGISTER gets no answer
		if (!network() || down || !gateway.address().equals(config("Line_SipProxy"))) {
			reason = 408;
		} else if (gateway.password(ext) == null) {
			reason = 404;
		} else if (!gateway.password(ext).equals(config("Line_Password"))) {
			reason = 403;
		} else {
			registered = true;
			registeredAccount = ext;
			cm.OnSipRegistrationStateChange(1, 0, gateway.getInt("register.expire", 180));
			cm.OnSpecialStatus(1, 0);
			return;
		}
		cm.OnProtocolErrorInfo(reason);
		cm.OnSipRegistrationStateChange(0, reason, 0);
		registered = false;
		registeredAccount = "";
	}

	/** The phone has a network (Android's connectivity, as the host sets it). */
	private static boolean network() {
		ConnectivityManager c = (ConnectivityManager) ObbefenApp.getAppInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = c.getActiveNetworkInfo();
		return n != null && n.isConnected();
	}

	/**
	 * The gateway restarts (on new firmware, see Admin): the line drops; once the gateway is back, after ms, the
	 * engine registers again and the gateway reports its system info.
	 */
	void restartGateway(long ms) {
		down = true;
		register();
		post(ms, () -> {
			down = false;
			register();
			if (registered) {
				systemInfo();
			}
		});
	}

	/** The gateway handed this account over when the phone paired (see Pairing): the engine registers with it. */
	void paired(String extension, String password) {
		config.put("Line_Extention", extension);
		config.put("Line_Password", password);
		config.put("Line_SipProxy", gateway.address());
		register();
	}

	private void unregister() {
		if (!registered) {
			return;
		}
		registered = false;
		registeredAccount = "";
		cm.OnUnregisterResult(0);
		cm.OnSipRegistrationStateChange(0, 0, 0);
	}

	public boolean registered() {
		return registered;
	}

	public String registeredAccount() {
		return registeredAccount;
	}

	public int keepAlives() {
		return keepAlives;
	}

	/** SIP message transform as EnableTransform last set it (1 on, 0 off), -1 before. */
	public int transform() {
		return transform;
	}

	// ---- the gateway's live status ---------------------------------------------------------

	private void liveStatus() {
		if (!registered) {
			return;
		}
		systemInfo();
		doors.liveStatus();
		phonebook();
		waitingMessages();
	}

	private void systemInfo() {
		String[] s = gateway.fields("system");
		cm.OnIGSystemInfo(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), s[3]);
	}

	private void waitingMessages() {
		String[] vm = gateway.fields("voicemail");
		if (vm != null) {
			cm.OnMWIStateChange(Integer.parseInt(vm[0]), Integer.parseInt(vm[1]), Integer.parseInt(vm[2]),
					Integer.parseInt(vm[3]));
		}
	}

	/**
	 * The mailbox of the registered extension changed (new|new urgent|old|old urgent): the gateway
	 * tells the phone at once, as its message-waiting NOTIFY does.
	 */
	public void mailbox(String counts) {
		gateway.set("voicemail", counts);
		post(0, () -> {
			if (registered) {
				waitingMessages();
			}
		});
	}

	void phonebook() {
		List<String[]> book = gateway.list("phone");
		int n = book.size();
		int[] type = new int[n];
		int[] online = new int[n];
		String[] mobile = new String[n];
		String[] name = new String[n];
		String[] ext = new String[n];
		for (int i = 0; i < n; i++) {
			String[] e = book.get(i);
			ext[i] = e[0];
			name[i] = e[1];
			mobile[i] = e[2];
			online[i] = Integer.parseInt(e[3]);
			type[i] = Integer.parseInt(e[4]);
		}
		cm.OnPhonebookStateChange(type, online, mobile, name, ext);
	}

	// ---- for the host (launcher and tests) ---------------------------------------------------

	/** A remote party, an extension of the gateway, calls this phone (see Calls). */
	public void callIn(String extension) {
		post(0, () -> calls.callIn(extension));
	}

	/** The gateway's door phones and IP cameras. */
	public Doors doors() {
		return doors;
	}

	/** Waits until every command queued so far, and what it queued at once, has run. */
	public void settle() {
		for (int i = 0; i < 3; i++) {
			try {
				thread.submit(() -> { }).get(5, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
