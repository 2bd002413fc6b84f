package com.lf.commons.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The register dialog's key text offers Paste on a right click, to paste a key from the clipboard.
 */
class KeyTextMouseListener extends MouseAdapter {
	private final RegisterDialog dialog;

	KeyTextMouseListener(RegisterDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Both press and release are checked, because platforms differ on which of them is the
		// popup trigger.
		showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger()) return;
		// A new menu is built on every trigger.
		JPopupMenu popup = new JPopupMenu();
		JMenuItem paste = new JMenuItem("Paste");
		// The key text area's paste inserts the clipboard text at its caret.
		paste.addActionListener(event -> dialog.textAreaKey_I18N.paste());
		popup.add(paste);
		popup.show(e.getComponent(), e.getX(), e.getY());
	}
}
