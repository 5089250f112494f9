/*
 * Stand-in for the com.misc.objc notification library, which is not available: one notification,
 * a name with the object that sent it and a map of extra values.
 */
package com.misc.objc;

import java.util.Collections;
import java.util.Map;

public class NSNotification {
	private final String name;
	private final Object object;
	private final Map<String, Object> userInfo;

	/**
	 * A null userInfo becomes an empty map.
	 */
	public NSNotification(String name, Object object, Map<String, Object> userInfo) {
		this.name = name;
		this.object = object;
		this.userInfo = userInfo != null ? userInfo : Collections.<String, Object>emptyMap();
	}

	public String name() {
		return name;
	}

	public Object object() {
		return object;
	}

	public Map<String, Object> userInfo() {
		return userInfo;
	}

	@Override
	public String toString() {
		return "NSNotification[" + name + ", " + object + ", " + userInfo.keySet() + "]";
	}
}
