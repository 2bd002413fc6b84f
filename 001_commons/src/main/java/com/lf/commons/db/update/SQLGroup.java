package com.lf.commons.db.update;

import org.jdom.Element;

/**
 * A group of SQL steps (&lt;sql&gt; elements) of an update action.
 */
public class SQLGroup extends ConditionTarget {

	public SQLGroup(Element element) {
		super(element);
	}

	/**
	 * Only the "sql" children count, in document order. Each call builds new SQLCommand objects.
	 */
	public SQLCommand[] getSQLCommands() {
		return ((java.util.List<Element>) getElement().getChildren("sql")).stream().map(SQLCommand::new).toArray(SQLCommand[]::new);
	}
}
