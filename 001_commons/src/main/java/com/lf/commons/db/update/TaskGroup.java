package com.lf.commons.db.update;

import org.jdom.Element;

/**
 * A group of task steps (&lt;task&gt; elements) of an update action.
 */
public class TaskGroup extends ConditionTarget {

	public TaskGroup(Element element) {
		super(element);
	}

	/**
	 * Only the "task" children count, in document order. Each call builds new TaskDef objects.
	 */
	public TaskDef[] getTaskDefs() {
		return ((java.util.List<Element>) getElement().getChildren("task")).stream().map(TaskDef::new).toArray(TaskDef[]::new);
	}
}
