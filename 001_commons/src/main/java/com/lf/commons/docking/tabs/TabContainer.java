package com.lf.commons.docking.tabs;

import com.lf.commons.docking.Dockable;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.h.tabs.TabHostBase;

/**
 * A docked window that holds session tabs: the tabs reach their docking panel and the window's
 * help through it.
 */
public interface TabContainer extends Dockable {
	DockingPanel getDockingPanel();

	/**
	 * Gives the same panel as getDockingPanel, for callers that ask for the container's host.
	 */
	default DockingPanel getHost() {
		return getDockingPanel();
	}

	/**
	 * The help id that the window's tabs show their help under.
	 */
	String getHelpId();

	void selectComponent(java.awt.Component component);

	void closeSelectedTab();

	void removeTab(TabHostBase tab);

	/** @return the tab host of the id ({@link TabHostBase#getTabId()}), or null */
	TabHostBase findTab(String tabId);
}
