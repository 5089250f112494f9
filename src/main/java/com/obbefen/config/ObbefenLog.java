/*
 * Sends module-prefixed messages to the Android log under the tag "km" at debug, error or info
 * level, each gated by its own flag, all initialised from Config.DEBUG.
 */
package com.obbefen.config;

import android.util.Log;

/**
 * @brief Log info
 * 
 */
public class ObbefenLog {

	private static boolean isDebug = Config.DEBUG;
	private static boolean isDebug_e = Config.DEBUG;
	private static boolean isDebug_i = Config.DEBUG;

	public static void Log(String module, String msg) {

		if (isDebug) {
			Log.d("km", module + ":" + msg);
		}
	}

	public static void Log_e(String module, String msg) {
		if (isDebug_e) {
			Log.e("km", module + ":" + msg);
		}
	}

	public static void Log_i(String module, String msg) {
		if (isDebug_i) {
			Log.i("km", module + ":" + msg);
		}
	}
}
