/*
 * Stand-in data: the IG gateway that the engine stand-in (Engine) plays, read from
 * stubs/gateway.properties (or the file named by the system property "standin.gateway").
 * The real gateway is a device on the local network; this one lives on this machine only.
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class Gateway {
	private final Properties p = new Properties();

	Gateway() {
		String file = System.getProperty("standin.gateway", "stubs/gateway.properties");
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("gateway data " + file, e);
		}
	}

	public String get(String key, String def) {
		return p.getProperty(key, def).trim();
	}

	public int getInt(String key, int def) {
		String v = p.getProperty(key);
		return v == null ? def : Integer.parseInt(v.trim());
	}

	public void set(String key, String value) {
		p.setProperty(key, value);
	}

	public void remove(String key) {
		p.remove(key);
	}

	/** The fields of one '|' separated entry, or null. */
	public String[] fields(String key) {
		String v = p.getProperty(key);
		return v == null ? null : v.trim().split("\\|", -1);
	}

	/** The fields of the numbered entries prefix.1, prefix.2, ... */
	public List<String[]> list(String prefix) {
		List<String[]> out = new ArrayList<>();
		for (int i = 1; fields(prefix + "." + i) != null; i++) {
			out.add(fields(prefix + "." + i));
		}
		return out;
	}

	public String address() {
		return get("address", "127.0.0.1");
	}

	/** The password of an extension the gateway knows, or null. */
	public String password(String extension) {
		String[] a = fields("account." + extension);
		return a == null ? null : a[0];
	}

	/** The display name of an extension, or the extension itself. */
	public String name(String extension) {
		String[] a = fields("account." + extension);
		return a == null || a.length < 2 ? extension : a[1];
	}
}
