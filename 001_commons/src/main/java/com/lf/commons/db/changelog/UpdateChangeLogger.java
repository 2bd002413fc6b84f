package com.lf.commons.db.changelog;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ColumnAccessor;

/**
 * Writes the change-log entry of an updated row.
 */
public interface UpdateChangeLogger {

	/**
	 * before and after hold the row's values on either side of the update.
	 */
	public void createUPDATEChangelog(AbstractDatabase db, String table, ColumnAccessor before, ColumnAccessor after, Integer rowId);
}
