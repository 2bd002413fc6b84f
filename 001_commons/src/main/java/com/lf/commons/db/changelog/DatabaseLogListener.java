package com.lf.commons.db.changelog;

/**
 * Listener of the dataset logger: it is told of each dataset written to the database, to write
 * the change log of the insert.
 */
public interface DatabaseLogListener extends InsertChangeLogger {
}
