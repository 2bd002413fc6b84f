package com.lf.commons.docking.tabs;

import com.lf.commons.db.AbstractDatabase;

/**
 * A container of tabs, each showing one database.
 */
public interface DatabaseTabs {

	/**
	 * The databases shown, one for each tab.
	 */
	public AbstractDatabase[] getDatabases();
}
