package com.lf.commons.db.update;

/**
 * A condition class named in the update description: whether a group or step applies to the
 * database being updated.
 */
public interface UpdateCondition {
	boolean allow(ConditionTarget target, DatabaseUpdater updater);
}
