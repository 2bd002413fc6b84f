package com.lf.commons.docking;

import java.awt.Component;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Tracks the focus of a window that holds a docking panel: when the window gains the focus, the
 * item that holds its focused component becomes the selected item, or else the item selected last.
 * A floating item's window selects its item (see WindowFocusHandler).
 */
class WindowFocusTracker extends WindowFocusHandler {
	WindowFocusTracker(DockingPanel panel) {
		super(panel);
	}

	@Override
	public void windowGainedFocus(WindowEvent e) {
		// The superclass handles the floating windows first.
		super.windowGainedFocus(e);
		// The window's most recent focus owner is used, since the focus may not have reached a
		// component yet when the window gains it.
		final Component owner = e.getWindow().getMostRecentFocusOwner();
		if (owner != null) {
			for (Dockable item : host.getAllItems()) {
				final Component component = item.getComponent();
				if (component == owner || SwingUtilities.isDescendingFrom(owner, component)) {
					host.setSelectedItem(item);
					return;
				}
			}
		}
		// Falls back to the last item only when no item is selected.
		if (host.getSelectedItem() == null)
			host.setSelectedItem(host.getLastItem());
	}
}
