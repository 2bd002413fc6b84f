package com.lf.commons.vfs.tabs;

import com.lf.commons.h.logtab.TabItem;

/**
 * Takes the results of a network session's search, a tab for the search window.
 */
public interface SessionListener {
	/**
	 * Called with one tab that holds the results for the search window.
	 */
	void resultsFound(TabItem results);
}
