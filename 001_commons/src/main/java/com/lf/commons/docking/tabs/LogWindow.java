package com.lf.commons.docking.tabs;

/**
 * A window that shows log tabs (the program's output window).
 */
public interface LogWindow {
	/** @return the id of the tab in the window */
	String addTab(LogTab tab);

	/**
	 * Takes the id that addTab returned for the tab.
	 */
	void selectTab(String id);
}
