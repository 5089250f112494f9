/*
 * Stand-in for an IP camera on the gateway's network, with pan and tilt. One TCP port on this machine
 * speaks both the camera protocol of the SDK (described in net.reecam.ipc.libs.IpCamera) and HTTP; the
 * first line of a connection tells which.
 *   Camera protocol: LOGIN is checked against the camera's user and password ("OK 8", its pictures
 *   being 320x240, or "ERR" and the connection closes); PLAY sends pictures five a second until STOP;
 *   "PTZ <command>" starts or stops a pan or tilt, which goes on a step a picture until stopped.
 *   HTTP, with basic authentication by the same user and password (else 401 with realm = the camera's
 *   name): "/" its page, "/snapshot.cgi" one picture.
 * The picture it draws is a dark grey field with a white square placed where the camera points.
 * Switched off, it closes its port and every connection; switched on, it listens on the same port.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Camera {
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;
	public static final int COLOUR = 0x37474F;
	private static final int FRAME_MS = 200;
	private static final int STEP = 4;

	/** 0: a web camera (its page is shown), 1: video over the camera protocol. */
	public final int type;
	public final String name;
	final String user;
	final String password;
	private final String address;
	private int port;
	private ServerSocket server;
	private final List<Socket> connections = new CopyOnWriteArrayList<>();
	/** The PTZ commands received, in order. */
	public final List<String> moves = new CopyOnWriteArrayList<>();
	/** Where the camera points (steps from the middle) and how it moves each picture (-1, 0, 1). */
	private volatile int pan;
	private volatile int tilt;
	private volatile int panning;
	private volatile int tilting;

	/** From the gateway's entry: type|name|user|password|address|port|on. */
	Camera(String[] entry) throws IOException {
		type = Integer.parseInt(entry[0]);
		name = entry[1];
		user = entry[2];
		password = entry[3];
		address = entry[4];
		port = Integer.parseInt(entry[5]);
		on();
		if (!"1".equals(entry[6])) {
			off();
		}
	}

	public synchronized int port() {
		return port;
	}

	public synchronized boolean isOn() {
		return server != null;
	}

	/** Its address as the gateway gives it to the phones, with the user and password. */
	public synchronized String url() {
		return "http://" + user + ":" + password + "@" + address + ":" + port + "/";
	}

	public synchronized void on() throws IOException {
		if (server != null) {
			return;
		}
		server = new ServerSocket(port, 8, InetAddress.getByName(address));
		port = server.getLocalPort();
		ServerSocket s = server;
		Thread t = new Thread(() -> accept(s), "camera " + name);
		t.setDaemon(true);
		t.start();
	}

	public synchronized void off() {
		if (server == null) {
			return;
		}
		close(server);
		server = null;
		for (Socket s : connections) {
			close(s);
		}
	}

	private void accept(ServerSocket s) {
		while (true) {
			try {
				Socket c = s.accept();
				connections.add(c);
				Thread t = new Thread(() -> serve(c), "camera " + name + " connection");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket c) {
		try {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String first = line(in);
			if (first.startsWith("LOGIN ")) {
				session(c, in, first);
			} else if (first.startsWith("GET ")) {
				http(c, in, first);
			}
		} catch (IOException e) {
			// the other side closed the connection, or the camera was switched off
		} finally {
			connections.remove(c);
			close(c);
		}
	}

	// ---- camera protocol -----------------------------------------------------------------

	private void session(Socket c, InputStream in, String login) throws IOException {
		String[] a = login.split(" ", 3);
		OutputStream out = c.getOutputStream();
		if (a.length < 3 || !a[1].equals(user) || !a[2].equals(password)) {
			out.write("ERR\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		out.write("OK 8\n".getBytes(StandardCharsets.UTF_8));
		out.flush();
		Thread[] video = new Thread[1];
		try {
			for (String cmd = line(in);; cmd = line(in)) {
				if (cmd.equals("PLAY") && video[0] == null) {
					video[0] = new Thread(() -> video(out), "camera " + name + " video");
					video[0].setDaemon(true);
					video[0].start();
				} else if (cmd.equals("STOP") && video[0] != null) {
					video[0].interrupt();
					video[0] = null;
				} else if (cmd.startsWith("PTZ ")) {
					ptz(cmd.substring(4));
				}
			}
		} finally {
			if (video[0] != null) {
				video[0].interrupt();
			}
		}
	}

	private void video(OutputStream out) {
		try {
			DataOutputStream d = new DataOutputStream(out);
			while (!Thread.currentThread().isInterrupted()) {
				pan += panning;
				tilt += tilting;
				byte[] jpeg = picture();
				synchronized (out) {
					d.writeInt(jpeg.length);
					d.write(jpeg);
					d.flush();
				}
				Thread.sleep(FRAME_MS);
			}
		} catch (IOException | InterruptedException e) {
			// stopped, or the connection ended
		}
	}

	private void ptz(String command) {
		moves.add(command);
		switch (command) {
		case "P_LEFT": panning = -1; tilting = 0; break;
		case "P_RIGHT": panning = 1; tilting = 0; break;
		case "T_UP": panning = 0; tilting = -1; break;
		case "T_DOWN": panning = 0; tilting = 1; break;
		case "PT_LEFT_UP": panning = -1; tilting = -1; break;
		case "PT_LEFT_DOWN": panning = -1; tilting = 1; break;
		case "PT_RIGHT_UP": panning = 1; tilting = -1; break;
		case "PT_RIGHT_DOWN": panning = 1; tilting = 1; break;
		case "P_PATROL_STOP": panning = 0; break;
		case "T_PATROL_STOP": tilting = 0; break;
		case "PT_DOWN_STOP": panning = 0; tilting = 0; break;
		default: break;
		}
	}

	/** The view: the square stands still in the world, so it moves against the camera's turn. */
	private byte[] picture() {
		int x = Math.floorMod(WIDTH / 2 - 10 - pan * STEP, WIDTH - 20);
		int y = Math.floorMod(HEIGHT / 2 - 10 - tilt * STEP, HEIGHT - 20);
		return DoorPicture.picture(WIDTH, HEIGHT, COLOUR, x, y);
	}

	// ---- HTTP ----------------------------------------------------------------------------

	private void http(Socket c, InputStream in, String request) throws IOException {
		boolean allowed = false;
		String expected = "Basic " + Base64.getEncoder().encodeToString(
				(user + ":" + password).getBytes(StandardCharsets.UTF_8));
		for (String h = line(in); !h.isEmpty(); h = line(in)) {
			int colon = h.indexOf(':');
			if (colon > 0 && h.substring(0, colon).trim().equalsIgnoreCase("Authorization")
					&& h.substring(colon + 1).trim().equals(expected)) {
				allowed = true;
			}
		}
		String path = request.split(" ")[1];
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		OutputStream out = c.getOutputStream();
		if (!allowed) {
			reply(out, "401 Unauthorized", "WWW-Authenticate: Basic realm=\"" + name + "\"\r\n", "text/plain",
					"401 Unauthorized".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/")) {
			reply(out, "200 OK", "", "text/html", ("<html><head><title>" + name + "</title></head><body>"
					+ "<img src=\"/snapshot.cgi\"></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/snapshot.cgi")) {
			reply(out, "200 OK", "", "image/jpeg", picture());
		} else {
			reply(out, "404 Not Found", "", "text/plain", "404 Not Found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(OutputStream out, String status, String headers, String type, byte[] body)
			throws IOException {
		String head = "HTTP/1.0 " + status + "\r\n" + headers + "Content-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	/** A line without its end ("\n" or "\r\n"); IOException at the end of the stream. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new IOException("connection closed");
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
