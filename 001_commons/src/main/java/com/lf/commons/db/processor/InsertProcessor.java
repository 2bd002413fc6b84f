package com.lf.commons.db.processor;

import com.lf.commons.db.changelog.InsertChangeLogger;

/**
 * Writes the change-log entry of a row that the schema update has inserted (optional; the
 * change-log writer's interface under the updater's name).
 */
public interface InsertProcessor extends InsertChangeLogger {
}
