/*
 * Part of the engine stand-in (see Engine): the SIP calls and the media engine: dialling, answering, hold, transfer,
 * conference, paging, voicemail, DTMF, line keys, and the remote parties that call in.
 *
 * One call at a time. Its states are Config's visual states (0 idle, 1 outgoing ringing, 2 connected, 3 incoming
 * ringing, 5 local hold), reported with OnVisualStateChange(state, number of the far end, its display name, "", 0):
 * an empty optionalReason means no second call, optional 0 an extension (intercom) call, not a trunk call (8).
 * The far end is an extension of the gateway (its accounts); its user answers after the delay that the gateway data
 * gives as answer.EXT (ms), or never when there is none.
 */
package standin;

final class Calls implements Engine.Area {
	private final Engine engine;
	private int state;
	private String number = "";
	private String name = "";
	/** Counts the calls, so that a far end's answer that falls due after its call ended is dropped. */
	private int call;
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
		case "MakeCall":
			makeCall((String) args[0]);
			break;
		case "EndCall":
		case "CancelCall":
			if (state != 0) {
				visual(0);
			}
			break;
		case "AcceptCall":
			if (state == 3) {
				visual(2);
			}
			break;
		case "RejectCall":
			if (state == 3) {
				visual(0);
			}
			break;
		case "HoldCall":
			if (state == 2) {
				visual(5);
			}
			break;
		case "ResumeCall":
			if (state == 5) {
				visual(2);
			}
			break;
		case "Destroy":
			state = 0;
			call++;
			break;
		case "MuteMIC":
			muted = (Integer) args[0] != 0;
			break;
		case "SendDTMF":
		case "MediaSendDTMF":
			if (state == 2) {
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

	/** The app calls an extension: it rings (with ringback tone) until its user answers. */
	private void makeCall(String to) {
		if (state != 0) {
			return;
		}
		number = to;
		if (engine.gateway.password(to) == null) {
			name = "";
			engine.cm.OnProtocolErrorInfo(404);
			visual(0);
			return;
		}
		name = engine.gateway.name(to);
		dtmf.setLength(0);
		visual(1);
		engine.cm.OnPlayTone(10);
		int delay = engine.gateway.getInt("answer." + to, -1);
		if (delay >= 0) {
			int thisCall = call;
			engine.post(delay, () -> {
				if (call == thisCall && state == 1) {
					visual(2);
				}
			});
		}
	}

	/** An extension of the gateway calls this phone, which must be registered and idle. */
	void callIn(String from) {
		if (!engine.registered() || state != 0) {
			return;
		}
		number = from;
		name = engine.gateway.name(from);
		dtmf.setLength(0);
		visual(3);
	}

	private void visual(int newState) {
		state = newState;
		if (newState == 0) {
			call++;
		}
		engine.cm.OnVisualStateChange(newState, number, name, "", 0);
	}
}
