package com.lf.commons.events;

import java.util.EventListener;
import java.util.Vector;

/**
 * The program's event bus, where parts that don't know each other register their listeners.
 */
public class EventBus {
	private static EventBus instance;

	private final Vector<EventListener> listeners = new Vector<>(0);

	/**
	 * Protected so that subclasses can extend it. Others go through getInstance.
	 */
	protected EventBus() {
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance.
	 */
	public static synchronized EventBus getInstance() {
		if (instance == null)
			instance = new EventBus();
		return instance;
	}

	public void addListener(EventListener listener) {
		// A listener that is already registered is not added a second time.
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public void removeListener(EventListener listener) {
		listeners.removeElement(listener);
	}
}
