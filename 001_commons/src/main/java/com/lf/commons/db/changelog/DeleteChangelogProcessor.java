package com.lf.commons.db.changelog;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnAccessor;

/**
 * Writes the change-log entry of a deleted row.
 */
public interface DeleteChangelogProcessor {

	/**
	 * before holds the row's values as they were before the delete.
	 */
	public void createDELETEChangelog(AbstractDatabase db, String table, ColumnAccessor before, Integer rowId);
}
