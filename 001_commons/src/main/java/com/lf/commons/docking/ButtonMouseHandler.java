package com.lf.commons.docking;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;

/**
 * Opens the item popup menu of a docking panel on the button that the user right-clicks.
 */
class ButtonMouseHandler extends MouseAdapter {
	final DockingPanel host;

	ButtonMouseHandler(DockingPanel host) {
		this.host = host;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		// Both press and release are checked, since the popup trigger comes on either, depending
		// on the platform.
		if (!e.isPopupTrigger() || !(e.getSource() instanceof JToggleButton button))
			return;
		final Dockable item = (Dockable) host.buttonItems.get(button);
		// A button without an item opens no menu.
		if (item == null)
			return;
		// Remembered so the menu's actions apply to this item.
		host.eventHandler.popupItem = item;
		host.popupMenu.show(button, e.getX(), e.getY());
	}
}
