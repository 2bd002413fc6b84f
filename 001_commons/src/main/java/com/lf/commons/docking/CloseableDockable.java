package com.lf.commons.docking;

/**
 * A docking item that must agree before the program's window closes, and is told when it does.
 */
public interface CloseableDockable extends Dockable {
	/** False if the item can't be closed now, for example because it holds unsaved data. */
	boolean canClose();

	/**
	 * Called when the window does close; canClose is asked first.
	 */
	void close();
}
