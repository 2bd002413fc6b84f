package com.lf.commons.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the support data dialog's window acts like its close key: Cancel.
 */
class SupportDataWindowListener extends WindowAdapter {
	private final SupportDataDialog dialog;

	SupportDataWindowListener(SupportDataDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// The root pane as source makes the action handler cancel, just as the close key does.
		dialog.actionHandler.actionPerformed(new ActionEvent(dialog.getRootPane(), ActionEvent.ACTION_PERFORMED, "close"));
	}
}
