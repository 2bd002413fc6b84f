package com.lf.commons.table;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * A button of an {@link ActionToolBar} (and the item of its table's context menu), or a separator.
 * Its enablement is "always", "never", "+" (while rows are selected) or an action that the button
 * runs and takes its enablement from.
 */
public class ActionEntry {
	public static final String SEPARATOR = "Separator";

	final String command;
	final String tooltip;
	final Icon icon;
	/**
	 * A String or an Action; any other value leaves the button disabled.
	 */
	final Object enablement;
	final String popupText;

	public ActionEntry(String command, String tooltip, Icon icon, Object enablement, String popupText) {
		this.command = command;
		this.tooltip = tooltip;
		this.icon = icon;
		this.enablement = enablement;
		this.popupText = popupText;
	}

	/** A separator. */
	public ActionEntry(String command) {
		// Only a command equal to SEPARATOR makes a separator; any other command makes a button
		// that is never enabled.
		this(command, null, null, "never", null);
	}

	boolean isSeparator() {
		return SEPARATOR.equals(command);
	}

	Action getAction() {
		// Only an Action enablement gives an action; string enablements give null.
		return enablement instanceof Action ? (Action) enablement : null;
	}
}
