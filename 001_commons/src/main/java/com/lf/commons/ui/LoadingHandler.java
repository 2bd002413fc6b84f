package com.lf.commons.ui;

/**
 * Told what a view is loading: the entry being read, or null when it is done.
 */
public interface LoadingHandler {
	/**
	 * Null means the loading has ended.
	 */
	void update(Object entry);

	void setEntry(Object entry);
}
