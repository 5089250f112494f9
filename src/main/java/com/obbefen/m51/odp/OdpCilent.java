/*
 * Holds one shared TCP socket behind the getTcpClient singleton; connection opens it and
 * closeTcpSocket drops it. The shared fields are guarded by the OdpCilent.class monitor, which the
 * static synchronized getTcpClient also uses. connection opens its socket outside that lock and
 * stores it only if no close happened in the meantime.
 */
package com.obbefen.m51.odp;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

public class OdpCilent {

	private static final String TAG = "OdpCilent";
	public static OdpCilent odpClient = null;

	private Socket tcpClientSocket = null;
	/**
	 * Incremented by every closeTcpSocket, so a connect that is already in flight can tell it was
	 * cancelled.
	 */
	private int closeGeneration = 0;

	private OdpCilent() {
	}

	public Socket connection(String odpServerIP, int odpPortNumber) {
		try {
			Log.i(TAG, "ODP socket connected to " + odpServerIP + " port="
					+ odpPortNumber);
			if (tcpClientSocket == null) {
				int generation;
				synchronized (OdpCilent.class) {
					generation = closeGeneration;
				}
				Socket socket = new Socket(odpServerIP, odpPortNumber);
				synchronized (OdpCilent.class) {
					// If a close ran meanwhile (for example, 0 was read here but the field is now
					// 1) or another thread already stored a socket, the new socket is closed below
					// and the stored one, possibly null, is returned.
					if (generation == closeGeneration && tcpClientSocket == null) {
						tcpClientSocket = socket;
						socket = null;
					}
				}
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (tcpClientSocket != null) {
					tcpClientSocket.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				tcpClientSocket = null;
			}
		}
		return tcpClientSocket;
	}

	public boolean isTcpConnection() {
		synchronized (OdpCilent.class) {
			return (tcpClientSocket != null
					&& tcpClientSocket.isConnected() && !tcpClientSocket
						.isClosed());
		}
	}

	// 单例getInstance
	public static synchronized OdpCilent getTcpClient() {
		if (odpClient == null) {
			odpClient = new OdpCilent();
		}
		return odpClient;
	}

	public void closeTcpSocket() {
		synchronized (OdpCilent.class) {
			Log.i(TAG, "Close ODP TCP Socket.");
			closeGeneration++;
			if (tcpClientSocket != null) {
				try {
					tcpClientSocket.close();
					Log.i(TAG, "close socket");
				} catch (IOException e) {
					tcpClientSocket = null;
					e.printStackTrace();
				} finally {
					tcpClientSocket = null;
				}
				Log.i(TAG, "ODP TCP Socket is null now.");
			}
		}
	}
}
