/*
 * Checked exception that carries only a message, passed to Exception unchanged.
 */
package com.obbefen.m51.setting.ig7200;

public class LoginException extends Exception {
	public LoginException(String msg) {
		super(msg);
	}
}
