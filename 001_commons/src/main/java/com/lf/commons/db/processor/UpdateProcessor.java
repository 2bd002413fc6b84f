package com.lf.commons.db.processor;

import com.lf.commons.db.changelog.UpdateChangeLogger;

/**
 * Writes the change-log entry of a row that the schema update has updated (optional; the
 * change-log writer's interface under the updater's name).
 */
public interface UpdateProcessor extends UpdateChangeLogger {
}
