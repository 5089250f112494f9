/*
 * Stand-in for the com.misc.objc notification library, which is not available: a byte buffer
 * carried in a notification's userInfo (the camera's JPEG frames under "data").
 */
package com.misc.objc;

public class NSData {
	private final byte[] bytes;

	/**
	 * Wraps the array without copying it.
	 */
	public NSData(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] bytes() {
		return bytes;
	}

	public int length() {
		return bytes.length;
	}
}
