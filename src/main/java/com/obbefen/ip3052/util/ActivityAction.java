/*
 * Keeps one static Activity reference that callers can read, replace or finish; destroyActivity
 * finishes it and clears the slot.
 */
package com.obbefen.ip3052.util;

import android.app.Activity;

public class ActivityAction {
	private static Activity instance;
	public static Activity getInstance() {
		return instance;
	}
	public static void setInstance(Activity ins) {
		instance = ins;
	}
	public static void destroyActivity() {
		if (instance != null) {
			instance.finish();
			instance = null;
		}
	}
	
}
