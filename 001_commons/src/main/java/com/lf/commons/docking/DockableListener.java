package com.lf.commons.docking;

/**
 * Hears about the state changes of one docking item (see
 * {@link DockingPanel#addItemListener(Dockable, DockableListener)}); the int is the item's
 * location.
 */
public interface DockableListener {
	/**
	 * Every method is empty by default, so a listener overrides only the changes it needs.
	 */
	default void onAdded(DockingPanel panel, int location) {
	}

	default void onRemoved(DockingPanel panel, int location) {
	}

	default void onSelecting(int location) {
	}

	default void onDeselecting(int location) {
	}

	default void onActivated(int location) {
	}

	default void onDeactivated(int location) {
	}

	default void onFocused(int location) {
	}

	default void onBlurred(int location) {
	}

	default void onClosed(int location) {
	}
}
