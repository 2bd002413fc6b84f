package com.lf.commons.docking;

/**
 * The content area of a {@link DockingPanel}: the item shown at each of the four locations,
 * placed around the content component.
 */
public interface DockingContent {
	/**
	 * Shows the item at the location. Locations run 1 top, 2 left, 3 bottom, 4 right.
	 */
	void showDockable(Dockable item, int location);

	/**
	 * Leaves the location with no item shown.
	 */
	void clearLocation(int location);

	/** Lays the item shown at the location out again, for example after its size changed. */
	void refreshLocation(int location);
}
