/*
 * Stand-in for the com.misc.objc notification library, which is not available: names the public
 * method, taking one NSNotification, that a notification is handed to.
 */
package com.misc.objc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NSSelector {
	private final String name;

	public NSSelector(String name) {
		this.name = name;
	}

	/**
	 * Calls target.name(note). A missing method throws IllegalArgumentException; an exception
	 * thrown by the method reaches the caller unwrapped when it is unchecked.
	 */
	void invoke(Object target, NSNotification note) {
		Method method;
		try {
			method = target.getClass().getMethod(name, NSNotification.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(target.getClass().getName() + " has no public method "
					+ name + "(NSNotification)", e);
		}
		try {
			// A public method of a non-public class (e.g. an anonymous observer) needs this.
			method.setAccessible(true);
			method.invoke(target, note);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NSSelector && ((NSSelector) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
