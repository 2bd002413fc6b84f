package com.lf.commons.swing;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps collected components registered under a name, for example the components of an options
 * page while the page is open while they are in use.
 */
public class VectorUtil {
	/**
	 * Shared by all callers and keyed by pattern; it is used only inside the synchronized methods.
	 */
	private static final Hashtable<String, Vector<Component>> registered = new Hashtable<>();

	private VectorUtil() {
	}

	/**
	 * Keeps only the components whose text or tool tip holds the pattern (in any case), and
	 * registers them under it, in addition to those already registered there.
	 */
	public static synchronized void register(Vector components, String pattern) {
		// The root locale keeps the case folding independent of the user's language.
		final String lower = pattern.toLowerCase(java.util.Locale.ROOT);
		// This changes the caller's vector: the components that don't match are removed from it.
		components.removeIf(c -> !textOf(c).toLowerCase(java.util.Locale.ROOT).contains(lower));
		final Vector<Component> list = registered.computeIfAbsent(pattern, n -> new Vector<>());
		// Components already registered are skipped, so registering twice keeps one entry each.
		// Elements that aren't Components make the cast throw.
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
		// A name left without components is dropped from the table.
		if (list.isEmpty())
			registered.remove(name);
	}

	private static String textOf(Object component) {
		String text = component instanceof javax.swing.JLabel label ? label.getText()
				: component instanceof javax.swing.AbstractButton button ? button.getText() : null;
		String tip = component instanceof javax.swing.JComponent c ? c.getToolTipText() : null;
		// A missing text or tool tip counts as empty.
		return (text != null ? text : "") + " " + (tip != null ? tip : "");
	}
}
