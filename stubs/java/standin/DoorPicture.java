/*
 * Stand-in for a door phone's camera, which streams its picture to the phones of the gateway. A TCP
 * server on this machine: to each connection it sends the live picture as frames, each a 4-byte
 * big-endian length and then that many bytes of JPEG, written at once, five a second, until either
 * side closes. The picture is one it draws: the door phone's colour with a white square that moves
 * from frame to frame.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class DoorPicture {
	public static final int WIDTH = 160;
	public static final int HEIGHT = 120;
	private static final int FRAME_MS = 200;

	private final ServerSocket server;
	private final int colour;
	private final AtomicInteger frames = new AtomicInteger();
	private final AtomicInteger viewers = new AtomicInteger();

	/** Listens at the address (of this machine) and port (0: any free one). */
	DoorPicture(String address, int port, int colour) throws IOException {
		this.colour = colour;
		server = new ServerSocket(port, 4, InetAddress.getByName(address));
		Thread t = new Thread(this::accept, "door picture " + server.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The door phone's colour, 0xRRGGBB. */
	public int colour() {
		return colour;
	}

	/** Frames sent so far, to all viewers. */
	public int frames() {
		return frames.get();
	}

	/** Connections open now. */
	public int viewers() {
		return viewers.get();
	}

	private void accept() {
		while (true) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> stream(s), "door picture viewer");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void stream(Socket s) {
		viewers.incrementAndGet();
		try (Socket socket = s) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			for (int n = 0;; n++) {
				byte[] jpeg = picture(WIDTH, HEIGHT, colour, n * 8 % (WIDTH - 20), HEIGHT / 2 - 10);
				ByteArrayOutputStream frame = new ByteArrayOutputStream(jpeg.length + 4);
				new DataOutputStream(frame).writeInt(jpeg.length);
				frame.write(jpeg);
				out.write(frame.toByteArray());
				out.flush();
				frames.incrementAndGet();
				Thread.sleep(FRAME_MS);
			}
		} catch (IOException | InterruptedException e) {
			// the viewer closed the connection
		} finally {
			viewers.decrementAndGet();
		}
	}

	/** A JPEG of width x height in the colour, with a 20-pixel white square at x, y. */
	static byte[] picture(int width, int height, int colour, int x, int y) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(colour));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.fillRect(x, y, 20, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
