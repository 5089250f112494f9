/*
 * Contract for reading one picture from a socket: stream, length, then bytes.
 */
package com.obbefen.m51.odp;

import java.io.InputStream;

public interface ISocketProcess {

	public int getPicLength(InputStream inPutStream);

	public byte[] getOnePicInPutStream(int pic_byte_length,InputStream inPutStream);

	public InputStream getInPutStream();

}
