package com.obbefen.log;

import com.obbefen.ip3052.framework.service.ObbefenApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder the native logger writes into, under the app's private files directory, and the
 * files in it.
 */
public class SaveLogHelper {
	private static final String LOG_DIR = "log";

	/**
	 * Created on first use. Needs the application instance to exist.
	 */
	public static File getTecomlogDirectory() {
		File dir = new File(ObbefenApp.getAppInstance().getFilesDir(), LOG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Names of the plain files in the log folder, never null.
	 */
	public static List<String> getLogFilenames() {
		List<String> names = new ArrayList<String>();
		File[] files = getTecomlogDirectory().listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					names.add(f.getName());
				}
			}
		}
		return names;
	}

	/**
	 * Deletes the named file in the log folder; returns false if it was not there.
	 */
	public static boolean deleteLogIfExists(String filename) {
		File f = new File(getTecomlogDirectory(), filename);
		return f.exists() && f.delete();
	}
}
