/*
 * Part of the engine stand-in (see Engine): the account's call features that the app configures (DND, forwarding,
 * call waiting), which the gateway keeps per account (entries features.EXT of stubs/gateway.properties, starting
 * from features.default) and reports back with OnUserCallParametersInfo.
 */
package standin;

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

	Features(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(String name, Object[] args) {
		if (!name.equals("Config") || !engine.registered()) {
			return;
		}
		String key = "features." + engine.registeredAccount();
		String[] f = engine.gateway.fields(key);
		if (f == null) {
			f = engine.gateway.fields("features.default");
		}
		boolean given = false;
		for (int i = 0; i < TAGS.length; i++) {
			Matcher m = Pattern.compile("<" + TAGS[i] + ">([^<]*)</" + TAGS[i] + ">").matcher((String) args[0]);
			if (m.find()) {
				given = true;
				// a number the gateway can't read leaves its value as it was
				if (!NUMBER[i] || m.group(1).matches("\\d+")) {
					f[i] = m.group(1);
				}
			}
		}
		if (!given) {
			return;
		}
		engine.gateway.set(key, String.join("|", f));
		engine.cm.OnUserCallParametersInfo(n(f[0]), n(f[1]), n(f[2]), n(f[3]), f[4], n(f[5]), f[6], n(f[7]), f[8],
				n(f[9]), f[10], n(f[11]));
	}

	private static int n(String s) {
		return Integer.parseInt(s);
	}
}
