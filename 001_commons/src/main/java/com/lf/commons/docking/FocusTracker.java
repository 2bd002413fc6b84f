package com.lf.commons.docking;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;

/**
 * Makes the docking item that holds the focused component the selected item, and hides unpinned
 * items that don't hold it. Items in automatic mode are hidden when they lose the focus.
 */
class FocusTracker extends FocusAdapter {
	final DockingPanel host;

	FocusTracker(DockingPanel host) {
		this.host = host;
	}

	@Override
	public void focusGained(FocusEvent e) {
		final Component component = e.getComponent();
		final Dockable item = findItem(component);
		if (item != null)
			host.setSelectedItem(item);
		// Runs for every focus gain, even outside all items, so unrelated unpinned items are
		// hidden when the content gets the focus.
		host.closeUnrelatedItems(component);
	}

	@Override
	public void focusLost(FocusEvent e) {
		final Dockable item = findItem(e.getComponent());
		final Component opposite = e.getOppositeComponent();
		// Temporary losses, such as to a popup menu or another window, and losses with no new
		// owner are ignored. Only items in automatic mode are hidden.
		if (item == null || opposite == null || e.isTemporary() || !host.eventHandler.automaticItems.contains(item))
			return;
		final Component itemComponent = item.getComponent();
		// Focus moving within the item keeps it. Hiding is put off until after the focus event.
		if (opposite != itemComponent && !(itemComponent instanceof Container c && SwingUtilities.isDescendingFrom(opposite, c)))
			SwingUtilities.invokeLater(() -> host.minimizeItem(item));
	}

	/** The item whose component is or holds the component. */
	private Dockable findItem(Component component) {
		for (Dockable item : host.getAllItems()) {
			final Component itemComponent = item.getComponent();
			// The first item in getAllItems order that holds the component wins.
			if (itemComponent == component || SwingUtilities.isDescendingFrom(component, itemComponent))
				return item;
		}
		return null;
	}
}
