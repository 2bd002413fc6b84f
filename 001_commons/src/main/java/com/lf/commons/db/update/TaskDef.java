package com.lf.commons.db.update;

import java.util.Properties;

import org.jdom.Element;

/**
 * A task step of the update description: the {@link UpdateTask} class (attribute class) and its
 * parameters (&lt;param name="..."&gt;value&lt;/param&gt;).
 */
public class TaskDef extends ConditionTarget {

	public TaskDef(Element element) {
		super(element);
	}

	/**
	 * Null where the attribute is absent.
	 */
	public String getTaskClass() {
		return getElement().getAttributeValue("class");
	}

	/**
	 * A name given twice keeps its last value. Values are not trimmed.
	 */
	public Properties getParams() {
		Properties params = new Properties();
		for (Object param : getElement().getChildren("param"))
			params.setProperty(((Element) param).getAttributeValue("name"), ((Element) param).getText());
		return params;
	}
}
