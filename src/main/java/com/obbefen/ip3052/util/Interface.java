package com.obbefen.ip3052.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared proximity-sensor state. DomainService stores each reading in proxSensorNear and then
 * calls every registered listener; screens register in onStart/onResume and remove themselves
 * again when they stop.
 */
public class Interface {

	/**
	 * Latest proximity reading, true when something is near the sensor. Screens read it on resume
	 * to catch up with changes they missed while hidden.
	 */
	public static boolean proxSensorNear = false;

	public interface IProxSensorListener {
		void onProximitySensorChanged(boolean near);
	}

	/**
	 * Copy-on-write, so a listener may add or remove listeners (itself included) while the sensor
	 * callback is iterating; the running loop keeps the snapshot it started with.
	 */
	private static final CopyOnWriteArrayList<IProxSensorListener> mProxSensorListeners = new CopyOnWriteArrayList<IProxSensorListener>();

	/**
	 * A listener already registered is not added a second time.
	 */
	public static void addProxSensorListener(IProxSensorListener listener) {
		if (listener != null) {
			mProxSensorListeners.addIfAbsent(listener);
		}
	}

	public static void delProxSensorListener(IProxSensorListener listener) {
		mProxSensorListeners.remove(listener);
	}

	public static List<IProxSensorListener> getProxSensorListener() {
		return mProxSensorListeners;
	}
}
