/*
 * Part of the engine stand-in (see Engine): the account's call features that the app configures (DND, forwarding,
 * call waiting). The engine hands the gateway the features it was last configured with when the line registers, and
 * again with each Config that carries some; the gateway keeps them per account (entries features.EXT of
 * stubs/gateway.properties, starting from features.default) and reports them back with OnUserCallParametersInfo.
 */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Features implements Engine.Area {
	/** The Config tags of the features, in the order of OnUserCallParametersInfo's arguments. */
	private static final String[] TAGS = { "System_CallWaiting", "System_CallWaitingTone", "System_DND",
			"Line_NoAnswerTime", "Line_FwdNoAnswer", "Line_FwdNoAnswerType", "Line_FwdDnd", "Line_FwdDndType",
			"Line_FwdAlways", "Line_FwdAlwaysType", "Line_FwdBusy", "Line_FwdBusyType" };
	/** Which of them are numbers (the others are forwarding destinations). */
	private static final boolean[] NUMBER = { true, true, true, true, false, true, false, true, false, true, false,
			true };

	private final Engine engine;
	/** The features as the app last configured them. */
	private final Map<String, String> held = new HashMap<>();
	/** The gateway has had the features since the line last registered. */
	private boolean sent;

	Features(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(String name, Object[] args) {
		boolean given = false;
		if (name.equals("Config")) {
			for (String tag : TAGS) {
				Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher((String) args[0]);
				if (m.find()) {
					held.put(tag, m.group(1));
					given = true;
				}
			}
		}
		if (!engine.registered()) {
			sent = false;
			return;
		}
		if (sent && !given) {
			return;
		}
		sent = true;
		String key = "features." + engine.registeredAccount();
		String[] f = engine.gateway.fields(key);
		if (f == null) {
			f = engine.gateway.fields("features.default");
		}
		for (int i = 0; i < TAGS.length; i++) {
			String v = held.get(TAGS[i]);
			// a number the gateway can't read leaves its value as it was
			if (v != null && (!NUMBER[i] || v.matches("\\d+"))) {
				f[i] = v;
			}
		}
		engine.gateway.set(key, String.join("|", f));
		engine.cm.OnUserCallParametersInfo(n(f[0]), n(f[1]), n(f[2]), n(f[3]), f[4], n(f[5]), f[6], n(f[7]), f[8],
				n(f[9]), f[10], n(f[11]));
	}

	private static int n(String s) {
		return Integer.parseInt(s);
	}
}
