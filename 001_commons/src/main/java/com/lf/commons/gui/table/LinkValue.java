package com.lf.commons.gui.table;

/**
 * The value of a table cell shown as a link: its text, the action that a click on it runs, its
 * tool tip, and the data the link is about.
 */
public class LinkValue {
	private final String label;
	private final Runnable action;
	private final String tooltip;
	private Object data;

	public LinkValue(String label, Runnable action, String tooltip) {
		this.label = label;
		this.action = action;
		this.tooltip = tooltip;
	}

	public String getLabel() {
		return label;
	}

	public String getTooltip() {
		return tooltip;
	}

	/** True if a click on the link runs an action. */
	public boolean isActive() {
		return action != null;
	}

	/** Runs the link's action, if it has one. */
	public void perform() {
		if (action != null)
			action.run();
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return label;
	}
}
