/*
 * Part of the engine stand-in (see Engine): the gateway's administration side: login, WAN, Wi-Fi security, account
 * removal, VPN, remote log, firmware.
 *
 * The administrator logs in with SetIGAuthenticate (the gateway's admin.login); that opens a session, which
 * LogoutIgSetup ends. The gateway answers a login and each WAN or Wi-Fi change with OnIGParametersChange: the result
 * ("Success", "AuthFailed" for a wrong user or password, "SetupSuccess", "ValueFailed" for values it refuses) and
 * its parameters as it then holds them (admin.wan, admin.wifi, admin.vpn, admin.remotelog); a failed login gets
 * none. The WAN and Wi-Fi changes carry the administrator's login; the other commands need the session. Removed
 * handsets leave the phonebook, which the gateway then sends again. The firmware on offer is admin.firmware; the
 * gateway restarts on it after an upgrade.
 */
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Admin implements Engine.Area {
	/** The gateway's own labels of its WAN types and Wi-Fi security modes. */
	private static final String[] WAN = { "DHCP", "Static IP", "PPPoE" };
	private static final String[] WIFI = { "None", "WEP", "WPA-PSK", "WPA2-PSK" };
	private static final Pattern TAG = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
	/** How long the gateway takes to restart on its new firmware (ms). */
	private static final int RESTART_MS = 2000;

	private final Engine engine;
	/** An administrator is logged in. */
	private boolean session;

	Admin(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(String name, Object[] args) {
		switch (name) {
		case "SetIGAuthenticate":
			session = login((String) args[0], (String) args[1]);
			answer(session ? "Success" : "AuthFailed");
			break;
		case "SetIGWANIP":
			wan(tags((String) args[0]));
			break;
		case "SetIGWiFiSecurity":
			wifi(tags((String) args[0]));
			break;
		case "SetIGRemoveTable":
			if (session) {
				remove((String[]) args[0]);
			}
			break;
		case "SetIGVPN":
			engine.cm.OnVPNResult(toggle("admin.vpn", (Integer) args[0]), session ? 1 : 0);
			break;
		case "SetIGRemoteLog":
			engine.cm.OnRemoteLogResult(toggle("admin.remotelog", (Integer) args[0]), session ? 1 : 0);
			break;
		case "CheckIGUpgrade":
			String[] f = engine.gateway.fields("admin.firmware");
			if (session && newer()) {
				engine.cm.OnIGNewVersionInfo(1, f[0], f[1]);
			} else {
				engine.cm.OnIGNewVersionInfo(0, "", "");
			}
			break;
		case "StartIGUpgrade":
			if (session && newer()) {
				String[] s = engine.gateway.fields("system");
				s[3] = engine.gateway.fields("admin.firmware")[0];
				engine.gateway.set("system", String.join("|", s));
				engine.restartGateway(RESTART_MS);
			}
			break;
		case "LogoutIgSetup":
			session = false;
			break;
		default:
			break;
		}
	}

	private boolean login(String user, String password) {
		String[] a = engine.gateway.fields("admin.login");
		return a[0].equals(user) && a[1].equals(password);
	}

	private static Map<String, String> tags(String xml) {
		Map<String, String> t = new HashMap<>();
		Matcher m = TAG.matcher(xml);
		while (m.find()) {
			t.put(m.group(1), m.group(2));
		}
		return t;
	}

	private void wan(Map<String, String> t) {
		if (!login(t.get("Line_IgUsername"), t.get("Line_IgPassword"))) {
			answer("AuthFailed");
			return;
		}
		String type = t.get("Line_IgWanType");
		String ip = t.get("Line_IgStaticIp");
		String mask = t.get("Line_IgStaticSubnetMask");
		String gw = t.get("Line_IgStaticGatewayIp");
		String dns1 = t.get("Line_IgStaticDNS1");
		String dns2 = t.get("Line_IgStaticDNS2");
		String user = t.get("Line_IgPPPoEUsername");
		String pwd = t.get("Line_IgPPPoEPassword");
		boolean ok;
		if (WAN[1].equals(type)) {
			ok = ip(ip) >= 0 && ip(gw) >= 0 && ip(dns1) >= 0 && (dns2.isEmpty() || ip(dns2) >= 0) && netmask(mask)
					&& (ip(ip) & ip(mask)) == (ip(gw) & ip(mask));
		} else if (WAN[2].equals(type)) {
			ok = !user.isEmpty() && !pwd.isEmpty();
		} else {
			ok = WAN[0].equals(type);
		}
		if (ok) {
			engine.gateway.set("admin.wan", String.join("|", type, ip, mask, gw, dns1, dns2, user, pwd));
		}
		answer(ok ? "SetupSuccess" : "ValueFailed");
	}

	private void wifi(Map<String, String> t) {
		if (!login(t.get("Line_IgUsername"), t.get("Line_IgPassword"))) {
			answer("AuthFailed");
			return;
		}
		String mode = t.get("Line_IgWifiSecurityMode");
		String key = t.get("Line_IgWifiKey");
		boolean ok;
		if (WIFI[1].equals(mode)) {
			int n = key.length();
			ok = n == 5 || n == 13 || (n == 10 || n == 26) && key.matches("[0-9a-fA-F]+");
		} else if (WIFI[2].equals(mode) || WIFI[3].equals(mode)) {
			ok = key.length() >= 8 && key.length() <= 63 && key.matches("[\\x20-\\x7e]+");
		} else {
			ok = WIFI[0].equals(mode);
			key = "";
		}
		if (ok) {
			engine.gateway.set("admin.wifi", mode + "|" + key);
		}
		answer(ok ? "SetupSuccess" : "ValueFailed");
	}

	/** The IPv4 address as a number, or -1. */
	private static long ip(String s) {
		if (s == null || !s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return -1;
		}
		long v = 0;
		for (String p : s.split("\\.")) {
			int b = Integer.parseInt(p);
			if (b > 255) {
				return -1;
			}
			v = v << 8 | b;
		}
		return v;
	}

	/** A netmask: ones, then zeros. */
	private static boolean netmask(String s) {
		long m = ip(s);
		long hosts = ~m & 0xffffffffL;
		return m > 0 && (hosts & hosts + 1) == 0;
	}

	/** Sets an enable/disable entry when a session is open; its value afterwards, 1 or 0. */
	private int toggle(String key, int on) {
		if (session) {
			engine.gateway.set(key, on == 1 ? "enable" : "disable");
		}
		return engine.gateway.get(key, "disable").equals("enable") ? 1 : 0;
	}

	private boolean newer() {
		return !engine.gateway.fields("admin.firmware")[0].equals(engine.gateway.fields("system")[3]);
	}

	/** OnIGParametersChange with the result and, unless the login failed, the gateway's parameters. */
	private void answer(String result) {
		String[] p = new String[12];
		Arrays.fill(p, "");
		if (!result.equals("AuthFailed")) {
			String[] wan = engine.gateway.fields("admin.wan");
			String[] wifi = engine.gateway.fields("admin.wifi");
			System.arraycopy(wan, 0, p, 0, 8);
			p[8] = wifi[0];
			p[9] = wifi[1];
			p[10] = engine.gateway.get("admin.vpn", "disable");
			p[11] = engine.gateway.get("admin.remotelog", "disable");
		}
		engine.cm.OnIGParametersChange(result, p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10],
				p[11]);
	}

	/** Takes the handsets out of the phonebook (entries phone.N), then sends the phonebook again. */
	private void remove(String[] numbers) {
		List<String[]> book = engine.gateway.list("phone");
		for (int i = 1; i <= book.size(); i++) {
			engine.gateway.remove("phone." + i);
		}
		book.removeIf(e -> Arrays.asList(numbers).contains(e[0]));
		for (int i = 0; i < book.size(); i++) {
			engine.gateway.set("phone." + (i + 1), String.join("|", book.get(i)));
		}
		if (engine.registered()) {
			engine.phonebook();
		}
	}
}
