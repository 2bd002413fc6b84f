package com.lf.commons.docking;

import com.lf.commons.docking.vfs.VFSSession;
import com.lf.commons.vfs.session.ConnectionDialogProvider;

import com.lf.commons.autooff.ui.DockingPreferencesPanel;
import com.lf.commons.codec.Configuration;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Static helpers of the docking panel: pressing an item's button, finding the panel that hosts a
 * component, and keeping an item's place (its bar, whether it is shown, its docking mode) in the
 * settings.
 */
public class Dialogs {
	/** The client property of a floating item's window root pane that names its docking panel. */
	static final String HOST_PROPERTY = "com.lf.commons.docking.host";

	private Dialogs() {
	}

	/** Presses the button as the user does, so the docking panel's selection path runs. */
	public static void pressButton(JToggleButton button) {
		// doClick must run on the event dispatch thread; from any other thread this waits until
		// the click has run there.
		if (SwingUtilities.isEventDispatchThread())
			button.doClick(0);
		else {
			try {
				SwingUtilities.invokeAndWait(() -> button.doClick(0));
			} catch (Exception ex) {
				// Interruption and errors thrown by the click end up here.
				throw new IllegalStateException(ex);
			}
		}
	}

	/**
	 * The docking panel that holds the component, also where the component sits in a floating
	 * item's window; null if there is none.
	 */
	public static DockingPanel findDockingPanel(Component c) {
		if (c == null)
			return null;
		if (c instanceof DockingPanel panel)
			return panel;
		DockingPanel panel = (DockingPanel) SwingUtilities.getAncestorOfClass(DockingPanel.class, c);
		if (panel != null)
			return panel;
		// A floating item's window lies outside the panel's hierarchy; its root pane names the
		// host (see setHost).
		Window window = c instanceof Window w ? w : SwingUtilities.getWindowAncestor(c);
		if (window instanceof RootPaneContainer container)
			return (DockingPanel) container.getRootPane().getClientProperty(HOST_PROPERTY);
		return null;
	}

	/**
	 * Moves the item to the bar, shows or hides it and sets its docking mode as stored under the
	 * unit name. An item that is not on a docking panel only takes the mode.
	 */
	/** The network window docked in the panel, null where there is none. */
	public static VFSSession findNetworkDock(DockingPanel panel) {
		// A null panel finds none; where several match, only the first is used.
		Dockable[] docks = panel != null ? panel.findItemsByClass(VFSSession.class) : new Dockable[0];
		return docks.length >= 1 ? (VFSSession) docks[0] : null;
	}

	/** The connection dialog of the network window docked in the window or in one of its owners, null where there is none. */
	public static ConnectionDialogProvider forOwner(Window owner) {
		// Walks up the owner chain, so a dialog owned by a window with a network dock finds it;
		// the nearest owner wins.
		for (Window w = owner; w != null; w = w.getOwner()) {
			VFSSession network = findNetworkDock(findDockingPanel(w));
			if (network != null) return network.getConnectionDialog();
		}
		return null;
	}

	/**
	 * Moves the item to the stored bar, shows or hides it and sets its mode; an item on no docking
	 * panel only takes the mode.
	 */
	public static void configureDockable(String unitName, Configuration config, Dockable item) {
		// Keys are the unit name, ":dock." and then mode, location or shown, for example
		// "files:dock.mode".
		final String key = unitName + ":dock.";
		// The current mode is the fallback, so a missing key keeps it.
		item.setMode(config.getInt(key + "mode", item.getMode()));
		final DockingPanel host = item.getDockingPanel();
		if (host == null)
			return;
		final int location = config.getInt(key + "location", -1);
		// A stored location outside 1 to 4, or the -1 of a missing key, is ignored. The item moves
		// only where its bar differs.
		if (location >= DockingPanel.LOCATION_TOP && location <= 4 && location != host.getLocation(item))
			host.eventHandler.moveItem(item, location);
		// Without a stored "shown" the item's visibility stays as it is.
		if (config.containsKey(key + "shown")) {
			final boolean shown = config.getBoolean(key + "shown");
			if (shown && !host.isItemShown(item))
				host.showItemSelection(item, false);
			else if (!shown && host.isItemShown(item))
				host.closeItemWithAction(item, DockingPreferencesPanel.DOCK_HIDE, false);
		}
	}

	/** Stores the item's bar, whether it is shown and its docking mode under the unit name. */
	public static void storeDockable(String unitName, Configuration config, Dockable item) {
		final String key = unitName + ":dock.";
		config.setInt(key + "mode", item.getMode());
		final DockingPanel host = item.getDockingPanel();
		if (host == null)
			return;
		final int location = host.getLocation(item);
		// -1 (the item is on no bar) is not stored, so an earlier location stays in the settings.
		if (location != -1)
			config.setInt(key + "location", location);
		config.setBoolean(key + "shown", host.isItemShown(item));
	}

	public static void configure(String unitName, Configuration config, Dockable item) {
		configureDockable(unitName, config, item);
	}

	public static void store(String unitName, Configuration config, Dockable item) {
		storeDockable(unitName, config, item);
	}

	/** Names the docking panel on the root pane of a floating item's window. */
	static void setHost(JComponent rootPane, DockingPanel host) {
		rootPane.putClientProperty(HOST_PROPERTY, host);
	}
}
