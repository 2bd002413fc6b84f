package com.lf.commons.db.update;

import com.lf.commons.db.AbstractDatabase;

import java.sql.Connection;
import java.util.Properties;

/**
 * A step of the schema update that is code: the update description names its class, and the
 * updater creates it, hands it the conditions of its step and runs it.
 */
public interface UpdateTask {

	/**
	 * The condition class names of the task's step, as given in the update description.
	 */
	void setConditionClasses(String[] conditionClasses);

	String[] getConditionClasses();

	/** @return true if the step succeeded */
	boolean execute(AbstractDatabase db, Connection con, Properties props);
}
