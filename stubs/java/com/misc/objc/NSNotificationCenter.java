/*
 * Stand-in for the com.misc.objc notification library, which is not available: a process-wide
 * notification centre. Observers register for a name (null: any name) and a sender (null: any
 * sender, else matched by identity); a posted notification is delivered synchronously, on the
 * posting thread, to every matching observer in registration order. All methods may be called
 * from any thread, also from inside a delivery.
 */
package com.misc.objc;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NSNotificationCenter {
	private static final NSNotificationCenter DEFAULT_CENTER = new NSNotificationCenter();

	private static class Entry {
		final Object observer;
		final NSSelector selector;
		final String name;
		final Object sender;
		/** Set on removal, so a delivery already under way skips this entry. */
		volatile boolean removed;

		Entry(Object observer, NSSelector selector, String name, Object sender) {
			this.observer = observer;
			this.selector = selector;
			this.name = name;
			this.sender = sender;
		}

		boolean matches(String postedName, Object postedSender) {
			return (name == null || name.equals(postedName))
					&& (sender == null || sender == postedSender);
		}
	}

	private final CopyOnWriteArrayList<Entry> entries = new CopyOnWriteArrayList<Entry>();

	public static NSNotificationCenter defaultCenter() {
		return DEFAULT_CENTER;
	}

	/**
	 * Registering the same observer, selector, name and sender again is ignored.
	 */
	public synchronized void addObserver(Object observer, NSSelector selector, String name, Object sender) {
		if (observer == null || selector == null) {
			throw new IllegalArgumentException("observer and selector are required");
		}
		for (Entry e : entries) {
			if (e.observer == observer && e.selector.equals(selector) && e.sender == sender
					&& (name == null ? e.name == null : name.equals(e.name))) {
				return;
			}
		}
		entries.add(new Entry(observer, selector, name, sender));
	}

	/**
	 * Removes every registration of the observer.
	 */
	public void removeObserver(Object observer) {
		removeObserver(observer, null, null);
	}

	/**
	 * Removes the observer's registrations for that name and sender; a null name or sender
	 * matches any.
	 */
	public synchronized void removeObserver(Object observer, String name, Object sender) {
		for (Entry e : entries) {
			if (e.observer == observer && (name == null || name.equals(e.name))
					&& (sender == null || e.sender == sender)) {
				e.removed = true;
				entries.remove(e);
			}
		}
	}

	public void postNotification(String name, Object sender, Map<String, Object> userInfo) {
		NSNotification note = new NSNotification(name, sender, userInfo);
		// Iterates a snapshot, without the lock, so observers may add or remove during delivery.
		for (Entry e : entries) {
			if (!e.removed && e.matches(note.name(), note.object())) {
				e.selector.invoke(e.observer, note);
			}
		}
	}
}
