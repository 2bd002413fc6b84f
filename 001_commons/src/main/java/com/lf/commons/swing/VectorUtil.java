package com.lf.commons.swing;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps collected components registered under a name, for example the components of an options
 * page while the page is open while they are in use.
 */
public class VectorUtil {
	private static final Hashtable<String, Vector<Component>> registered = new Hashtable<>();

	private VectorUtil() {
	}

	/** Registers the components under the name, in addition to those already registered there. */
	public static synchronized void register(Vector components, String name) {
		final Vector<Component> list = registered.computeIfAbsent(name, n -> new Vector<>());
		for (Object component : components)
			if (!list.contains(component))
				list.addElement((Component) component);
	}

	/** Takes the components off the name's registration. */
	public static synchronized void unregister(Vector components, String name) {
		final Vector<Component> list = registered.get(name);
		if (list == null)
			return;
		list.removeAll(components);
		if (list.isEmpty())
			registered.remove(name);
	}
}
