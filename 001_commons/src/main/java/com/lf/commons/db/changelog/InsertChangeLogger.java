package com.lf.commons.db.changelog;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnAccessor;

/**
 * Writes the change-log entry of an inserted row.
 */
public interface InsertChangeLogger {

	/**
	 * after holds the row's values as they were inserted.
	 */
	public void createINSERTChangelog(AbstractDatabase db, String table, ColumnAccessor after, Integer rowId);
}
