package com.lf.commons.h.tabs;

import com.lf.commons.ui.Actionable;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A tab of a tab host such as {@link TabbedContainer}: its component and header, and the calls
 * of its life in the host (activated and deactivated, shown and hidden as it is selected and
 * left, refreshed, closed, disposed when it is removed).
 */
public interface TabContent {
	Component getComponent();

	String getTitle();

	Icon getIcon();

	String getTooltip();

	boolean isCloseable();

	/** The actions of the tab, or null if it has none. */
	Actionable getActionable();

	/**
	 * Unlike TabItem, every call here is abstract, so each implementation must provide all of
	 * them, even if only as empty bodies.
	 */
	void setOwner(TabHostBase owner);

	void setEnabled(boolean enabled);

	/**
	 * Activation follows focus, while show and hide follow selection.
	 */
	void activate();

	void deactivate();

	void show();

	void hide();

	/** Reads the tab's data again. */
	void refresh();

	/** Closes the tab's view of its data, for example its result set, until it is shown again. */
	void close();

	void dispose();
}
