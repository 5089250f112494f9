/*
 * Stand-in for the net.reecam.ipc.libs IP camera SDK, which is not available. It reaches the
 * camera with the small TCP protocol below (a camera stand-in server must speak the same) and
 * reports through NSNotificationCenter.defaultCenter(), with this camera as the object:
 *   "IPCamera_CameraStatusChanged_Notification"  userInfo "status" = CAMERA_STATUS
 *   "IPCamera_VideoStatusChanged_Notification"   userInfo "status" = VIDEO_STATUS
 *   "IPCamera_Image_Notification"                userInfo "data"   = NSData, one JPEG picture
 *
 * Protocol (one TCP connection to host:port per start(); text lines are UTF-8 ending in "\n"):
 *   client -> server  "LOGIN <user> <pwd>\n"   once, first. Single spaces; an empty user or
 *                                              password stays empty; the password is the rest
 *                                              of the line (the user has no spaces).
 *   server -> client  "OK\n" or "OK <resolution>\n"  accepted; resolution is a number returned
 *                                              by get_resolution(): 2 = 160x120, 8 = 320x240,
 *                                              32 = 640x480 (0 when left out)
 *                     "ERR\n"                  bad user or password (start() gives BAD_AUTH)
 *                     "BUSY\n"                 too many viewers (start() gives MAX_SESSION)
 *                     the server closes the connection after ERR or BUSY.
 *   client -> server  "PLAY\n"                 start sending pictures
 *                     "STOP\n"                 stop sending pictures
 *                     "PTZ <command>\n"        move the camera; <command> is a PTZ_COMMAND
 *                                              name, e.g. "PTZ P_LEFT", "PTZ P_PATROL_STOP"
 *   server -> client  after the login reply only pictures, each a 4-byte big-endian length
 *                     followed by that many bytes of JPEG. No replies to PLAY, STOP or PTZ.
 *   Either side ends the session by closing the connection; the client closes it in stop().
 * The client waits at most 10 s for the connection and for the login reply.
 */
package net.reecam.ipc.libs;

import com.misc.objc.NSData;
import com.misc.objc.NSNotificationCenter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IpCamera {
	public enum CAMERA_ERROR { OK, BAD_PARAMS, SOCKET_ERROR, BAD_AUTH, MAX_SESSION }

	public enum CAMERA_STATUS { DISCONNECTED, DNSRESOLVING, CONNECTING, LOGINING, VERIFYING, CONNECTED }

	public enum VIDEO_STATUS { STOPPED, REQUESTING, PLAYING }

	public enum PTZ_COMMAND {
		T_UP, T_DOWN, P_LEFT, P_RIGHT, PT_LEFT_UP, PT_LEFT_DOWN, PT_RIGHT_UP, PT_RIGHT_DOWN,
		PT_DOWN_STOP, P_PATROL_STOP, T_PATROL_STOP
	}

	private static final String CAMERA_STATUS_NOTIFICATION = "IPCamera_CameraStatusChanged_Notification";
	private static final String VIDEO_STATUS_NOTIFICATION = "IPCamera_VideoStatusChanged_Notification";
	private static final String IMAGE_NOTIFICATION = "IPCamera_Image_Notification";
	private static final int TIMEOUT = 10000;

	public volatile CAMERA_STATUS camera_status = CAMERA_STATUS.DISCONNECTED;
	public volatile VIDEO_STATUS video_status = VIDEO_STATUS.STOPPED;
	/** True from start() until stop() or the end of the connection. */
	public volatile boolean started;

	private String identity;
	private String name;
	private String host;
	private String port;
	private String user = "";
	private String pwd = "";
	private String audio_buffer_time;
	private volatile int resolution;

	/** The current session; each method checks it so a finished session changes nothing. */
	private Socket socket;
	private OutputStream out;
	/** Writes commands off the calling thread (play_video and ptz_control come from the UI). */
	private ExecutorService sender;

	public void setIdentity(String identity) { this.identity = identity; }
	public void setName(String name) { this.name = name; }
	public void setHost(String host) { this.host = host; }
	public void setPort(String port) { this.port = port; }
	public void setUser(String user) { this.user = user != null ? user : ""; }
	public void setPwd(String pwd) { this.pwd = pwd != null ? pwd : ""; }
	public void setAudio_buffer_time(String time) { this.audio_buffer_time = time; }

	/**
	 * Connects and logs in, blocking until the login reply (call it off the UI thread). Status
	 * goes DNSRESOLVING, CONNECTING, LOGINING, VERIFYING, CONNECTED, or back to DISCONNECTED on
	 * failure. Returns OK at once when already started.
	 */
	public CAMERA_ERROR start() {
		int portNo;
		try {
			portNo = Integer.parseInt(port.trim());
		} catch (RuntimeException e) {
			return CAMERA_ERROR.BAD_PARAMS;
		}
		if (host == null || host.trim().length() == 0) {
			return CAMERA_ERROR.BAD_PARAMS;
		}
		Socket s = new Socket();
		synchronized (this) {
			if (started) {
				return CAMERA_ERROR.OK;
			}
			started = true;
			socket = s;
		}
		try {
			setCameraStatus(s, CAMERA_STATUS.DNSRESOLVING);
			InetAddress address = InetAddress.getByName(host.trim());
			setCameraStatus(s, CAMERA_STATUS.CONNECTING);
			s.connect(new InetSocketAddress(address, portNo), TIMEOUT);
			s.setSoTimeout(TIMEOUT);
			setCameraStatus(s, CAMERA_STATUS.LOGINING);
			OutputStream o = s.getOutputStream();
			o.write(("LOGIN " + user + " " + pwd + "\n").getBytes(StandardCharsets.UTF_8));
			o.flush();
			setCameraStatus(s, CAMERA_STATUS.VERIFYING);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			String[] reply = readLine(in).trim().split(" +");
			CAMERA_ERROR error = "OK".equals(reply[0]) ? CAMERA_ERROR.OK
					: "ERR".equals(reply[0]) ? CAMERA_ERROR.BAD_AUTH
					: "BUSY".equals(reply[0]) ? CAMERA_ERROR.MAX_SESSION : CAMERA_ERROR.SOCKET_ERROR;
			if (error != CAMERA_ERROR.OK) {
				end(s);
				return error;
			}
			resolution = reply.length > 1 ? Integer.parseInt(reply[1]) : 0;
			s.setSoTimeout(0);
			synchronized (this) {
				if (socket != s) {
					return CAMERA_ERROR.SOCKET_ERROR; // stop() came first
				}
				out = o;
				sender = Executors.newSingleThreadExecutor();
			}
			setCameraStatus(s, CAMERA_STATUS.CONNECTED);
			new Thread(() -> receive(s, in), "IpCamera " + host).start();
			return CAMERA_ERROR.OK;
		} catch (IOException | RuntimeException e) {
			end(s);
			return CAMERA_ERROR.SOCKET_ERROR;
		}
	}

	/**
	 * Closes the connection; status becomes DISCONNECTED and video STOPPED.
	 */
	public void stop() {
		Socket s;
		synchronized (this) {
			s = socket;
		}
		if (s != null) {
			end(s);
		}
	}

	/**
	 * Asks for pictures (status REQUESTING, then PLAYING with the first one). Does nothing unless
	 * connected and stopped.
	 */
	public void play_video() {
		synchronized (this) {
			if (sender == null || video_status != VIDEO_STATUS.STOPPED) {
				return;
			}
			video_status = VIDEO_STATUS.REQUESTING;
			send("PLAY\n");
		}
		post(VIDEO_STATUS_NOTIFICATION, "status", VIDEO_STATUS.REQUESTING);
	}

	public void stop_video() {
		synchronized (this) {
			if (video_status == VIDEO_STATUS.STOPPED) {
				return;
			}
			video_status = VIDEO_STATUS.STOPPED;
			send("STOP\n");
		}
		post(VIDEO_STATUS_NOTIFICATION, "status", VIDEO_STATUS.STOPPED);
	}

	/**
	 * The code from the login reply: 2, 8 or 32 (see the top of the file), 0 when unknown.
	 */
	public int get_resolution() {
		return resolution;
	}

	public synchronized void ptz_control(PTZ_COMMAND command) {
		send("PTZ " + command.name() + "\n");
	}

	/** Queues a line for the sender; dropped when not connected. Caller holds the lock. */
	private void send(String line) {
		if (sender == null) {
			return;
		}
		OutputStream o = out;
		sender.execute(() -> {
			try {
				o.write(line.getBytes(StandardCharsets.UTF_8));
				o.flush();
			} catch (IOException e) {
				// the receiving thread sees the broken connection and ends the session
			}
		});
	}

	/** Reads pictures until the connection ends; those arriving while STOPPED are dropped. */
	private void receive(Socket s, DataInputStream in) {
		try {
			while (true) {
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				boolean first;
				synchronized (this) {
					if (socket != s || video_status == VIDEO_STATUS.STOPPED) {
						continue;
					}
					first = video_status == VIDEO_STATUS.REQUESTING;
					video_status = VIDEO_STATUS.PLAYING;
				}
				if (first) {
					post(VIDEO_STATUS_NOTIFICATION, "status", VIDEO_STATUS.PLAYING);
				}
				post(IMAGE_NOTIFICATION, "data", new NSData(frame));
			}
		} catch (IOException | RuntimeException e) {
			end(s);
		}
	}

	private void setCameraStatus(Socket s, CAMERA_STATUS status) {
		synchronized (this) {
			if (socket != s || camera_status == status) {
				return;
			}
			camera_status = status;
		}
		post(CAMERA_STATUS_NOTIFICATION, "status", status);
	}

	/** Ends session s if it is still the current one and reports the changed statuses. */
	private void end(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
		boolean videoChanged;
		boolean cameraChanged;
		synchronized (this) {
			if (socket != s) {
				return;
			}
			socket = null;
			out = null;
			started = false;
			if (sender != null) {
				sender.shutdown();
				sender = null;
			}
			videoChanged = video_status != VIDEO_STATUS.STOPPED;
			video_status = VIDEO_STATUS.STOPPED;
			cameraChanged = camera_status != CAMERA_STATUS.DISCONNECTED;
			camera_status = CAMERA_STATUS.DISCONNECTED;
		}
		if (videoChanged) {
			post(VIDEO_STATUS_NOTIFICATION, "status", VIDEO_STATUS.STOPPED);
		}
		if (cameraChanged) {
			post(CAMERA_STATUS_NOTIFICATION, "status", CAMERA_STATUS.DISCONNECTED);
		}
	}

	private void post(String notification, String key, Object value) {
		Map<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put(key, value);
		NSNotificationCenter.defaultCenter().postNotification(notification, this, userInfo);
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != '\n') {
			if (b < 0) {
				throw new EOFException("connection closed before the login reply");
			}
			line.write(b);
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
