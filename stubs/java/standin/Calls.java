/*
 * Part of the engine stand-in (see Engine): the SIP calls and the media engine: dialling, answering, hold, transfer,
 * conference, paging, voicemail, DTMF, line keys, and the remote parties that call in.
 *
 * Up to two calls at a time. Their states are Config's visual states (0 idle, 1 outgoing ringing, 2 connected,
 * 3 incoming ringing, 5 local hold, 7 conference), reported with OnVisualStateChange(state, number of the far end,
 * its display name, optionalReason, optional) for the current call, the one the app's commands act on. With a second
 * call, optionalReason tells of it as "status=STATE;number=NUMBER;displayname=NAME" (empty: no second call); in a
 * conference it lists the parties, "conference=2;NUMBER;NUMBER". optional is 8 for a call on a trunk line, 1 for a
 * page, 0 for an extension (intercom) call.
 * The far end is an extension of the gateway (its accounts); its user answers after the delay that the gateway data
 * gives as answer.EXT (ms), or never when there is none; an extension already in a call with this phone is busy
 * (486). "allpage" and the gateway's page groups page the extensions that are online (special status 3: 1 in
 * progress, 2 unavailable, once the gateway has reached them); "voicemail" reaches the mailbox, which answers at
 * once and takes DTMF; "pstnN" takes trunk line N (a call another extension holds there is picked up); a transfer
 * succeeds to an extension the gateway knows (special status 6: 0 done, 1 failed), and the call leaves the phone; a
 * 3-way conference takes a meeting room (special status 2: 0 joined, 1 busy). The trunk lines' LEDs go to the app with
 * OnTrunkLEDStateChange, as this phone sees them: 1 idle, 2 in use by another phone, 4 held by another phone, 5 this
 * phone's call, 6 ringing here, 7 held here. While a call is connected the media engine reports its RTP statistics
 * every second to the app's loopback port as "type=0|interarrival=MS" (received) and "type=1|interarrival=MS" (sent),
 * MS as the gateway data gives them for the far end (interarrival.EXT=in|out, 20|20 when none).
 */
package standin;

import com.obbefen.ip3052.framework.service.TcServiceCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Calls implements Engine.Area {
	/** Special status types (OnSpecialStatus) of the calls part. */
	private static final int CONFERENCE = 2;
	private static final int PAGE = 3;
	private static final int TRANSFER = 6;
	/** ms the gateway takes to reach the phones a page calls; the page shows nothing before. */
	private static final int PAGE_SETUP = 300;

	private final Engine engine;

	/** A call of this phone. */
	private static final class Call {
		final String number;
		final String name;
		int state;
		/** Trunk line 1-4 the call is on, 0 for none. */
		final int line;
		final boolean page;

		Call(String number, String name, int state, int line, boolean page) {
			this.number = number;
			this.name = name;
			this.state = state;
			this.line = line;
			this.page = page;
		}
	}

	/** The call the app acts on, and the second call, or null. */
	private Call cur;
	private Call other;
	private boolean conference;
	/** The call that ended last, reported with state 0. */
	private Call last = new Call("", "", 0, 0, false);
	private String leds = "";
	private boolean rtp;
	private DatagramSocket rtpSocket;
	/** What the media engine was given: microphone muted, gains, jitter buffer, DTMF digits sent. */
	private boolean muted;
	private float micGain;
	private float playGain;
	private int jitter;
	private final StringBuilder dtmf = new StringBuilder();

	Calls(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void handle(String name, Object[] args) {
		switch (name) {
		case "InquireLiveStatus":
			if (engine.registered()) {
				leds = "";
				trunkLeds();
			}
			break;
		case "MakeCall":
			makeCall((String) args[0]);
			break;
		case "EndCall":
		case "CancelCall":
		case "CancelConferenceCall":
			endCall();
			break;
		case "EndAllCall":
			free(other);
			other = null;
			conference = false;
			if (cur != null) {
				drop(cur);
			}
			break;
		case "AcceptCall":
			answer(ringing(), false);
			break;
		case "HoldAndAnswerCall":
			answer(ringing(), true);
			break;
		case "RejectCall":
			Call r = ringing();
			if (r != null) {
				drop(r);
			}
			break;
		case "HoldCall":
			if (cur != null && cur.state == 2 && !conference) {
				cur.state = 5;
				report();
			}
			break;
		case "ResumeCall":
			if (cur != null && cur.state == 5) {
				if (other != null && other.state == 2) {
					other.state = 5;
				}
				cur.state = 2;
				report();
			}
			break;
		case "SwitchCall":
			if (other != null && !conference) {
				Call c = cur;
				cur = other;
				other = c;
				if (other.state == 2) {
					other.state = 5;
				}
				report();
			}
			break;
		case "TransferCall":
			if (cur != null && !conference) {
				boolean known = engine.gateway.password((String) args[0]) != null;
				engine.cm.OnSpecialStatus(TRANSFER, known ? 0 : 1);
				drop(cur);
			}
			break;
		case "ThreeWayConferenceCalll":
			conference();
			break;
		case "Destroy":
			cur = null;
			other = null;
			conference = false;
			break;
		case "MuteMIC":
			muted = (Integer) args[0] != 0;
			break;
		case "SendDTMF":
		case "MediaSendDTMF":
			if (cur != null && (cur.state == 2 || conference)) {
				dtmf.append((char) (int) (Integer) args[0]);
			}
			break;
		case "MediaInit":
			micGain = (Float) args[1];
			break;
		case "SetMic":
		case "SetMicGain":
			micGain = (Float) args[0];
			break;
		case "SetPlayGain":
			playGain = (Float) args[0];
			break;
		case "SetJitterAudio":
			jitter = (Integer) args[0];
			break;
		default:
			break;
		}
	}

	/**
	 * The app calls a number, with no call or with its one call on hold: an extension rings (with ringback tone)
	 * until its user answers; a page, the mailbox and a trunk line answer at once.
	 */
	private void makeCall(String to) {
		if (other != null || conference || (cur != null && cur.state != 5)) {
			return;
		}
		Call held = cur;
		int line = line(to);
		List<String> members = pageMembers(to);
		if (members != null) {
			Call c = new Call(to, "", 1, 0, true);
			cur = c;
			other = held;
			engine.post(PAGE_SETUP, () -> {
				if (cur != c) {
					return;
				}
				engine.cm.OnSpecialStatus(PAGE, members.isEmpty() ? 2 : 1);
				if (members.isEmpty()) {
					drop(c);
				} else {
					c.state = 2;
					report();
				}
			});
		} else if (to.equals("voicemail")) {
			start(new Call(to, "", 2, 0, false), held);
		} else if (line > 0) {
			String[] t = engine.gateway.fields("trunk." + line);
			if (t == null || (t.length == 1 && !t[0].isEmpty())) {
				refuse(new Call(to, "", 1, 0, false), held, t == null ? 404 : 486);
				return;
			}
			engine.gateway.set("trunk." + line, engine.registeredAccount());
			start(new Call(to, "", 2, line, false), held);
		} else if (engine.gateway.password(to) == null) {
			refuse(new Call(to, "", 1, 0, false), held, 404);
		} else if (held != null && held.number.equals(to)) {
			refuse(new Call(to, engine.gateway.name(to), 1, 0, false), held, 486);
		} else {
			Call c = new Call(to, engine.gateway.name(to), 1, 0, false);
			start(c, held);
			engine.cm.OnPlayTone(10);
			int delay = engine.gateway.getInt("answer." + to, -1);
			if (delay >= 0) {
				engine.post(delay, () -> {
					if (cur == c && c.state == 1) {
						c.state = 2;
						report();
					}
				});
			}
		}
	}

	private void start(Call c, Call held) {
		dtmf.setLength(0);
		cur = c;
		other = held;
		report();
	}

	/** The far end refuses the call with a SIP error; with no call left the call never got to ring. */
	private void refuse(Call c, Call held, int error) {
		if (held != null) {
			start(c, held);
		}
		engine.cm.OnProtocolErrorInfo(error);
		if (held != null) {
			drop(c);
		} else {
			last = c;
			report();
		}
	}

	/** The extensions online that a page reaches, or null when the number pages nobody. */
	private List<String> pageMembers(String number) {
		List<String> exts = null;
		if (number.equals("allpage")) {
			exts = new ArrayList<>();
			for (String[] p : engine.gateway.list("phone")) {
				exts.add(p[0]);
			}
		} else {
			for (String[] g : engine.gateway.list("page")) {
				if (g[0].equals(number)) {
					exts = new ArrayList<>(List.of(g).subList(1, g.length));
				}
			}
		}
		if (exts == null) {
			return null;
		}
		List<String> online = new ArrayList<>();
		for (String[] p : engine.gateway.list("phone")) {
			if (exts.contains(p[0]) && p[3].equals("1") && !p[0].equals(engine.registeredAccount())) {
				online.add(p[0]);
			}
		}
		return online;
	}

	/** An extension of the gateway, or a caller on trunk line N ("pstnN"), calls this phone: it rings here. */
	void callIn(String from) {
		if (!engine.registered() || other != null || conference
				|| (cur != null && cur.number.equals(from))) {
			return;
		}
		int line = line(from);
		Call c = new Call(from, line > 0 ? from : engine.gateway.name(from), 3, line, false);
		if (cur == null) {
			dtmf.setLength(0);
			cur = c;
		} else {
			other = c;
		}
		report();
	}

	/** The ringing call, the current one first, or null. */
	private Call ringing() {
		if (cur != null && cur.state == 3) {
			return cur;
		}
		return other != null && other.state == 3 ? other : null;
	}

	/** Answers the ringing call; the other call is put on hold, which holdFirst asks for while it is connected. */
	private void answer(Call c, boolean holdFirst) {
		if (c == null) {
			return;
		}
		Call o = c == cur ? other : cur;
		if (o != null && o.state == 2) {
			if (!holdFirst) {
				return;
			}
			o.state = 5;
		}
		cur = c;
		other = o;
		c.state = 2;
		report();
	}

	private void endCall() {
		if (cur == null) {
			return;
		}
		if (conference) {
			conference = false;
			Call o = other;
			other = null;
			free(o);
		}
		drop(cur);
	}

	/** The call ends; the other call, if any, becomes the current one. */
	private void drop(Call c) {
		free(c);
		if (c == cur) {
			cur = other;
		}
		other = null;
		last = c;
		report();
	}

	private void free(Call c) {
		if (c != null && c.line > 0) {
			engine.gateway.set("trunk." + c.line, "");
		}
	}

	/** Joins the two calls in a conference, which takes a meeting room of the gateway. */
	private void conference() {
		String[] system = engine.gateway.fields("system");
		boolean can = cur != null && other != null && !conference && Integer.parseInt(system[2]) > 0
				&& (cur.state == 2 || cur.state == 5) && (other.state == 2 || other.state == 5);
		engine.cm.OnSpecialStatus(CONFERENCE, can ? 0 : 1);
		if (can) {
			conference = true;
			cur.state = 2;
			other.state = 2;
			report();
		}
	}

	private void report() {
		if (cur == null) {
			engine.cm.OnVisualStateChange(0, last.number, last.name, "", 0);
		} else if (conference) {
			engine.cm.OnVisualStateChange(7, cur.number, cur.name,
					"conference=2;" + cur.number + ";" + other.number, optional(cur));
		} else {
			String reason = other == null ? ""
					: "status=" + other.state + ";number=" + other.number + ";displayname=" + other.name;
			engine.cm.OnVisualStateChange(cur.state, cur.number, cur.name, reason, optional(cur));
		}
		trunkLeds();
		media();
	}

	private static int optional(Call c) {
		return c.line > 0 ? 8 : c.page ? 1 : 0;
	}

	/** The trunk line of "pstnN" (N 1-4), else 0. */
	private static int line(String number) {
		if (number.length() == 5 && number.startsWith("pstn") && number.charAt(4) >= '1' && number.charAt(4) <= '4') {
			return number.charAt(4) - '0';
		}
		return 0;
	}

	/** Sends the LEDs of the trunk lines when they changed. */
	private void trunkLeds() {
		int[] led = new int[4];
		for (int n = 1; n <= 4; n++) {
			String[] t = engine.gateway.fields("trunk." + n);
			led[n - 1] = t == null || t[0].isEmpty() ? 1 : t.length > 1 ? 4 : 2;
			for (Call c : new Call[] { cur, other }) {
				if (c != null && c.line == n) {
					led[n - 1] = c.state == 3 ? 6 : c.state == 5 ? 7 : 5;
				}
			}
		}
		String now = led[0] + "," + led[1] + "," + led[2] + "," + led[3];
		if (!now.equals(leds)) {
			leds = now;
			engine.cm.OnTrunkLEDStateChange(led[0], led[1], led[2], led[3]);
		}
	}

	/** Starts the RTP statistics once a call is connected; they stop with the last connected call. */
	private void media() {
		if (!rtp && connected() != null) {
			rtp = true;
			engine.post(0, this::rtpReport);
		}
	}

	private Call connected() {
		return cur != null && (cur.state == 2 || conference) ? cur : null;
	}

	private void rtpReport() {
		Call c = connected();
		if (c == null) {
			rtp = false;
			return;
		}
		String[] ms = engine.gateway.get("interarrival." + c.number, "20|20").split("\\|");
		// The IP3051 media engine reports to port 7994, the IP3054 one to 7997; the library loaded follows appType.
		int port = TcServiceCallback.appType == 0 ? 7994 : 7997;
		try {
			if (rtpSocket == null) {
				rtpSocket = new DatagramSocket();
			}
			for (int type = 0; type < 2; type++) {
				byte[] b = ("type=" + type + "|interarrival=" + ms[type]).getBytes(StandardCharsets.US_ASCII);
				rtpSocket.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), port));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		engine.post(1000, this::rtpReport);
	}
}
