package com.lf.commons.docking;

import com.lf.commons.ui.Actionable;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * An item that a {@link DockingPanel} hosts: a toggle button on one of its bars that shows the
 * item's component beside the content area, or in a window of its own. The panel tells the item
 * about each change of its state through the notify methods; the int they get is the item's
 * location (1 top, 2 left, 3 bottom, 4 right).
 */
public interface Dockable {
	/** Shown beside the content while selected, hidden as soon as another component has the focus. */
	int MODE_PINNED = 1;
	/** Shown beside the content while selected; hidden when the focus moves to an unrelated item. */
	int MODE_UNPINNED = 2;
	/** Shown in a window of its own when selected. */
	int MODE_WINDOW = 3;
	/** Shown alone: selecting it hides the selected items of the other bars. */
	int MODE_EXCLUSIVE = 4;

	Component getComponent();

	/** The item's unique id, also the name its settings are stored under. */
	String getId();

	String getTitle();

	ImageIcon getIcon();

	String getToolTip();

	boolean isEnabled();

	int getMode();

	void setMode(int mode);

	/** True while the item is shown in a window of its own. */
	boolean isFloating();

	void setFloating(boolean floating);

	/** True if the item may be shown in a window of its own. */
	boolean isFloatable();

	boolean isVisibleByDefault();

	boolean isSelectedByDefault();

	void setShown(boolean shown);

	void setActive(boolean active);

	/**
	 * Used as the least width of the item's holder at the left or right location.
	 */
	int getMinWidth();

	/**
	 * The item's height at the top or bottom, without its title frame; 0 or less keeps the
	 * holder's preferred height.
	 */
	int getPreferredHeight();

	void refresh();

	/** The docking panel the item was added to, or null. */
	DockingPanel getDockingPanel();

	/** The actions of the item, or of the part of it that is selected. */
	Actionable getActionable();

	void onAdded(DockingPanel panel, int location);

	void onRemoved(DockingPanel panel, int location);

	void notifySelecting(int location);

	void notifyDeselecting(int location);

	void notifyActivated(int location);

	void notifyDeactivated(int location);

	void notifyFocused(int location);

	void notifyBlurred(int location);

	void notifyClosed(int location);
}
