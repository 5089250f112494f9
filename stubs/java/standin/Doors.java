/*
 * Part of the engine stand-in (see Engine): the door phones and IP cameras of the gateway: opening a door and the
 * servers on this machine that send their pictures.
 *
 * The gateway has two door-phone places (door.1, door.2 of its data). A door phone is an extension of the gateway
 * (calls to and from it are Calls' part) with a camera, whose picture server (DoorPicture) listens where the data
 * says, and a door lock: OpenDoor opens it for door.open ms when the password is right (or none is needed), else the
 * gateway answers with a fail code. The cameras (camera.N) are Camera servers; the gateway reports each online
 * while it is on. Both lists go to the phone with the gateway's live status, and again when they change.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public final class Doors implements Engine.Area {
	/** ODPFailCode values: none, the door is open already, wrong password. */
	private static final char FAIL_NONE = 0;
	private static final char FAIL_OPEN = 1;
	private static final char FAIL_PASSWORD = 2;
	/** The colours of the pictures of the two places. */
	private static final int[] COLOURS = { 0x2E7D32, 0x1565C0 };

	private final Engine engine;
	private final String[] extension = { "", "" };
	private final String[] password = { "", "" };
	private final String[] address = { "", "" };
	private final DoorPicture[] picture = new DoorPicture[2];
	private final boolean[] open = new boolean[2];
	/** Counts the openings of each door, so that a close that falls due after a later opening is dropped. */
	private final int[] openings = new int[2];
	private final List<Camera> cameras = new ArrayList<>();

	Doors(Engine engine) {
		this.engine = engine;
		Gateway g = engine.gateway;
		try {
			for (int i = 0; i < 2; i++) {
				String[] d = g.fields("door." + (i + 1));
				if (d == null) {
					continue;
				}
				extension[i] = d[0];
				password[i] = d[1];
				address[i] = d[2];
				picture[i] = new DoorPicture(d[2], Integer.parseInt(d[3]), COLOURS[i]);
				g.set("door." + (i + 1), d[0] + "|" + d[1] + "|" + d[2] + "|" + picture[i].port());
			}
			List<String[]> list = g.list("camera");
			for (int i = 0; i < list.size(); i++) {
				String[] c = list.get(i);
				Camera camera = new Camera(c);
				cameras.add(camera);
				c[5] = String.valueOf(camera.port());
				g.set("camera." + (i + 1), String.join("|", c));
			}
		} catch (IOException e) {
			throw new UncheckedIOException("door phone and camera servers", e);
		}
	}

	@Override
	public void handle(String name, Object[] args) {
		if (name.equals("OpenDoor")) {
			openDoor((String) args[0], (String) args[1]);
		}
	}

	/** Sent with the gateway's live status. */
	void liveStatus() {
		doorPhones(new char[2]);
		cameras();
	}

	private void openDoor(String number, String given) {
		for (int i = 0; i < 2; i++) {
			if (extension[i].isEmpty() || !extension[i].equals(number)) {
				continue;
			}
			char[] fail = new char[2];
			if (open[i]) {
				fail[i] = FAIL_OPEN;
			} else if (!password[i].isEmpty() && !password[i].equals(given)) {
				fail[i] = FAIL_PASSWORD;
			} else {
				open[i] = true;
				int door = i;
				int opening = ++openings[i];
				engine.post(engine.gateway.getInt("door.open", 3000), () -> {
					if (openings[door] == opening && open[door]) {
						open[door] = false;
						doorPhones(new char[2]);
					}
				});
			}
			doorPhones(fail);
		}
	}

	private void doorPhones(char[] fail) {
		if (!engine.registered()) {
			return;
		}
		String[] name = new String[2];
		int[] port = new int[2];
		char[] passwordFlag = new char[2];
		char[] status = new char[2];
		for (int i = 0; i < 2; i++) {
			name[i] = extension[i].isEmpty() ? "" : engine.gateway.name(extension[i]);
			port[i] = picture[i] == null ? 0 : picture[i].port();
			passwordFlag[i] = password[i].isEmpty() ? (char) 0 : (char) 1;
			status[i] = open[i] ? (char) 1 : (char) 0;
		}
		engine.cm.OnODPChange(name, extension.clone(), address.clone(), port, passwordFlag, status, fail);
	}

	private void cameras() {
		if (!engine.registered()) {
			return;
		}
		int n = cameras.size();
		int[] type = new int[n];
		int[] status = new int[n];
		String[] name = new String[n];
		String[] url = new String[n];
		for (int i = 0; i < n; i++) {
			Camera c = cameras.get(i);
			type[i] = c.type;
			status[i] = c.isOn() ? 0 : 1;
			name[i] = c.name;
			url[i] = c.url();
		}
		engine.cm.OnIPCameraStateChange(type, status, name, url);
	}

	// ---- for the host (launcher and tests) ---------------------------------------------------

	/** The picture server of door phone place 1 or 2. */
	public DoorPicture picture(int place) {
		return picture[place - 1];
	}

	/** Whether the door of place 1 or 2 is open. */
	public boolean isOpen(int place) {
		return open[place - 1];
	}

	/** Camera n (1, 2, ...) of the gateway's data. */
	public Camera camera(int n) {
		return cameras.get(n - 1);
	}

	/** Switches camera n on or off; the gateway tells the phone. */
	public void power(int n, boolean on) {
		try {
			if (on) {
				camera(n).on();
			} else {
				camera(n).off();
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		engine.post(0, this::cameras);
	}
}
