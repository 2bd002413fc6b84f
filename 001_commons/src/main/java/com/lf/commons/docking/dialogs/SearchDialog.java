package com.lf.commons.docking.dialogs;

import com.lf.commons.docking.DockingPanel;

/**
 * The docked search options of a window: shows the message of the current options and is
 * closed when its window becomes active.
 */
public interface SearchDialog {
	void setMessage(String message);

	boolean isOpen();

	/**
	 * The panel the dialog is docked in.
	 */
	DockingPanel getHost();
}
