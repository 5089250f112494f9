/*
 * Reads length-prefixed images from a client socket's input stream. getPicLength takes a 4-byte
 * prefix and converts it with PhoneUtils.hBytesToInt, and getOnePicInPutStream reads a given
 * number of bytes into a new array. getInPutStream supplies the stream, or null if the socket
 * cannot give one, and failures are logged rather than thrown.
 */
package com.obbefen.m51.odp;

import android.util.Log;

import com.obbefen.ip3052.util.PhoneUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;

public class OdpAcceptProssDate implements ISocketProcess {
	public static final int buffSize = 1024;
	private Socket mOdpSocketsocket;
	public static final int mBsizePic = 4;

	public OdpAcceptProssDate(Socket odSocket) {
		mOdpSocketsocket = odSocket;
	}

	@Override
	public InputStream getInPutStream() {
		InputStream mSocketIn = null;
		try {
			mSocketIn = mOdpSocketsocket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mSocketIn;
	}

	@Override
	public byte[] getOnePicInPutStream(int picLength, InputStream mSocketIn) {

		byte[] input = null;
		int offsetSum = 0, offset = 0;
		// Lengths above 10240 bytes or below zero are rejected and give null, while a length of
		// zero gives an empty array without reading.
		if (picLength > 10 * 1024 || picLength < 0) {
			Log.d("km", "no normal image length !");
		} else {
			input = new byte[picLength];
			InputStream dis = new DataInputStream(mSocketIn);
			try {
				// Loops until picLength bytes have arrived. A read of 0 retries, but end of stream
				// breaks out and returns the array partly filled, with the rest left as zeros.
				while (mOdpSocketsocket != null && picLength - offsetSum != 0) {
					offset = dis.read(input, offsetSum, picLength - offsetSum);
					if (offset > 0)
						offsetSum = offsetSum + offset;
					else if (offset < 0)
						break;
				}
			} catch (IOException e) {
				// An IOException partway through an image discards the partial data and yields
				// null.
				input = null;
				e.printStackTrace();
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw, true);
				e.printStackTrace(pw);
				pw.flush();
				sw.flush();
				Log.e("km", "e =" + sw.toString());
			}
		}
		return input;
	}

	@Override
	public int getPicLength(InputStream mSocketIn) {
		int picLenth = 0;
		byte b[] = new byte[mBsizePic];
		try {
			if (mOdpSocketsocket != null && mSocketIn != null
					&& mSocketIn.available() != -1) {
				try {
					// The 4-byte length prefix is read in full, across several reads if needed.
					// Any IOException, including end of stream, leaves the result at 0.
					new DataInputStream(mSocketIn).readFully(b, 0, mBsizePic);
					picLenth = PhoneUtils.hBytesToInt(b);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return picLenth;
	}
}
