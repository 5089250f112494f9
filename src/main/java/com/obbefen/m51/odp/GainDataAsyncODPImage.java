/*
 * Streams pictures from a TCP server on a background thread: the shared task connects through the
 * client to the host and port passed to execute. It then loops, reading a picture length and that
 * many bytes, and decodes them into a Bitmap for the registered callback. Disconnect, cancellation
 * or a bad length stops the loop, and an exception closes the stream and socket.
 */
package com.obbefen.m51.odp;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.obbefen.ip3052.util.PhoneUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;

public class GainDataAsyncODPImage extends AsyncTask<Object, Object, Object> {

	private OdpCilent mOdpCilent;
	private Socket mOdpSocketsocket;
	private IreturnBitmap mGainBitmap;
	private InputStream socketIn;
	public static GainDataAsyncODPImage instance = null;

	public interface IreturnBitmap {
		void gainBitamp(Bitmap bm);
	}

	/**
	 * Lazily creates the shared task under the class lock. An AsyncTask executes only once, so a
	 * new run needs instance reset to null first.
	 */
	public static GainDataAsyncODPImage getInstance() {
		synchronized (GainDataAsyncODPImage.class) {
			if (instance == null) {
				instance = new GainDataAsyncODPImage();
			}
		}
		return instance;
	}

	private GainDataAsyncODPImage() {
		mOdpCilent = OdpCilent.getTcpClient();
	}

	public void setIreturnBitmap(IreturnBitmap mGainBitmap) {
		this.mGainBitmap = mGainBitmap;
	}

	/**
	 * Expects params[0] as a String host and params[1] as an Integer port; a wrong type throws
	 * inside the try and ends in the cleanup branch.
	 */
	protected Integer doInBackground(Object... params) {
		try {
			String odpServerIP = (String) params[0];
			int odpPortNumber = (Integer) params[1];

			mOdpSocketsocket = mOdpCilent.connection(odpServerIP, odpPortNumber);
			while (mOdpSocketsocket != null
					&& mOdpCilent != null
					&& mOdpCilent.isTcpConnection()
					&& !isCancelled()) {
				byte pic_data[] = null;

				int pic_byte_length = -1;
				OdpAcceptProssDate odpAcceptProssDate = new OdpAcceptProssDate(mOdpSocketsocket);

				socketIn = odpAcceptProssDate.getInPutStream();

				if (socketIn != null && socketIn.available() != -1) {
					pic_byte_length = odpAcceptProssDate.getPicLength(socketIn);
					// Accepts 0 to 10240 bytes; for example, 10241 or -1 stops the whole loop
					// rather than skipping one picture.
					if (pic_byte_length > 10 * 1024 || pic_byte_length < 0) {
						Log.e("km", "no normal image length !");
						break;
					}
					pic_data = odpAcceptProssDate.getOnePicInPutStream(pic_byte_length, socketIn);
				}

				if (pic_data == null) {
					continue;
				}
				Bitmap bm = PhoneUtils.returnBitMap(pic_data);
				if (bm != null && mGainBitmap != null) {
					// Runs on the background thread, so the callback must pass UI work to the main
					// thread itself.
					mGainBitmap.gainBitamp(bm);

				}
			}
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			e.printStackTrace(pw);
			pw.flush();
			sw.flush();
			Log.e("km", "e =" + sw.toString());
			if (socketIn != null) {
				try {
					socketIn.close();
					socketIn = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			mOdpCilent.closeTcpSocket();
		}
		return 0;

	}

	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

	}

	protected void onCancelled() {
		super.onCancelled();
		Log.d("km", "onCancelled()");
		mOdpCilent.closeTcpSocket();
		// Nulling the client makes the loop condition false on its next check.
		mOdpCilent = null;
	}

	protected void onProgressUpdate(Object... progress) {
		super.onProgressUpdate(progress);
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

}
