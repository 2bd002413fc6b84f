package com.lf.commons.gui;

/**
 * Tells what a window is busy with or points at: the entry it shows (a file, or null), and
 * whether it is busy.
 */
public interface BusyIndicator {
	void setTarget(Object target);

	/**
	 * Takes the object the window is busy with, not a flag.
	 */
	void setBusy(Object target);
}
