package com.lf.commons.db.update;

/**
 * A step of a schema update as the update log keeps it: the action's number, its phase (pre,
 * update, post), version, the group's number, the step's type (sql, task), its status (-1 not
 * matched, 1 applied, 2 error ignored, 3 failed) and description, in the columns' order of the
 * log's table.
 */
public class UpdateLogEntry {
	private final Object[] values;

	/**
	 * description comes before status here, but is stored after it to match the STATUS,
	 * DESCRIPTION column order that save reads by index.
	 */
	public UpdateLogEntry(int action, String phase, String versionID, int group, String type, String description, int status) {
		values = new Object[] { action, phase, versionID, group, type, status, description };
	}

	public Object[] getValues() {
		return values;
	}
}
