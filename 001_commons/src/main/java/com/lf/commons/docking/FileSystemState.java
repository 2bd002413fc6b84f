package com.lf.commons.docking;

import com.lf.commons.ui.ActionHolder;

import java.net.URL;

/**
 * The state of a docking item, kept in public fields: what it shows on its button, how it is
 * sized and placed, its floating window bounds, the panel that hosts it and its actions.
 */
public class FileSystemState {
	public String title;
	public String tooltip;
	public String description;
	public URL iconUrl;
	/** The name under which the item's settings are stored. */
	public String taskName;
	public String groupName;

	/**
	 * The sizes, the divider location, the floating bounds and the indexes all default to -1.
	 */
	public int minWidth = -1;
	public int minHeight = -1;
	public int maxWidth = -1;
	public int maxHeight = -1;
	public int preferredWidth = -1;
	public int preferredHeight = -1;
	public int dividerLocation = -1;
	/** The location (1 top, 2 left, 3 bottom, 4 right) the item is docked at by default. */
	public int dockPosition = DockingPanel.LOCATION_BOTTOM;
	/**
	 * Defaults to the bottom, like dockPosition.
	 */
	public int placement = DockingPanel.LOCATION_BOTTOM;

	public boolean autoHide;
	public boolean floatable;
	public boolean closeable;
	public boolean resizable;
	public boolean detachable;
	public boolean pinned;
	public boolean verticalStretch;
	public boolean horizontalStretch;
	public boolean verticalJump;
	public boolean floatingCloseable;

	public int floatX = -1;
	public int floatY = -1;
	public int floatWidth = -1;
	public int floatHeight = -1;
	public int floatDock = -1;

	/** The docking mode, one of the Dockable.MODE_* values. */
	public int leftIndex = -1, rightIndex = -1, topIndex = -1, bottomIndex = -1, floatIndex = -1;
	public boolean autoRefresh, draggable, enabledState, stackable;

	/**
	 * An item starts pinned, not floating, not shown and not active.
	 */
	public int mode = Dockable.MODE_PINNED;
	/** True while the item is shown in a window of its own. */
	public boolean floating;
	public boolean shown;
	public boolean active;
	/**
	 * The only flag that defaults to true.
	 */
	public boolean visibleByDefault = true;
	public boolean selectedByDefault;

	/** The panel hosting the item, or null while it is not docked. */
	public DockingPanel dockingPanel;
	public DockingPanel host;

	public String[] actionCommands;
	public String[] actionNames;
	public ActionHolder[] actions;
	public ActionHolder[] actionItems;
}
