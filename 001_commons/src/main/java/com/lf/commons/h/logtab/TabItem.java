package com.lf.commons.h.logtab;

import com.lf.commons.ui.Actionable;
import com.lf.commons.ui.Context;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A tab of a {@link TabbedPanel}: its component, header (title, icon, tool tip) and the
 * notifications of its life in the panel (attached, opened and closed as it is selected and left,
 * focused and blurred, hidden and detached when it is removed).
 */
public interface TabItem {
	/**
	 * Hosts such as TabHostBase return a wrapper here, not their inner content.
	 */
	Component getComponent();

	String getTitle();

	Icon getIcon();

	String getTooltip();

	boolean isCloseable();

	/** The message the tab gives the status bar of its window, or null. */
	default Context getState() {
		return null;
	}

	/** The actions of the tab, or null if it has none. */
	default Actionable getActionable() {
		return null;
	}

	/**
	 * Every life-cycle call does nothing by default, so an implementation overrides only those it
	 * needs.
	 */
	default void attach(TabbedPanel panel, String id) {
	}

	/**
	 * Called when the tab leaves the panel. TabHostBase passes this on to onTabRemoved.
	 */
	default void onDetach(TabbedPanel panel, String id) {
	}

	default void onOpen() {
	}

	default void onClose() {
	}

	default void onFocus() {
	}

	default void onBlur() {
	}

	default void onHide() {
	}

	/** Reads the content of the tab again. */
	default void reload() {
	}

	default void dispose() {
	}
}
