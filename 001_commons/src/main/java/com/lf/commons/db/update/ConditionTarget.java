package com.lf.commons.db.update;

import org.jdom.Element;

/**
 * A part of the update description that conditions can bind (a group, an SQL command or a task),
 * with the attributes of its XML element: the condition classes (separated by blanks), whether a
 * group is required, and for a step its description, the DBMS name and version it is bound to
 * (exactly or by a regular expression) and whether an error stops the update.
 */
public abstract class ConditionTarget {
	private final Element element;

	protected ConditionTarget(Element element) {
		this.element = element;
	}

	public String[] getConditionClasses() {
		String classes = element.getAttributeValue("conditions");
		// A missing attribute gives null. " A  B " gives ["A", "B"], and an empty attribute gives
		// [""].
		return classes == null ? null : classes.trim().split("\\s+");
	}

	public boolean isRequired() {
		// Only "true", in any case, makes a group required; a missing attribute gives false.
		return Boolean.parseBoolean(element.getAttributeValue("required"));
	}

	public String getDescription() {
		return element.getAttributeValue("description");
	}

	public String getDBName() {
		return element.getAttributeValue("dbname");
	}

	public String getDBNameRegex() {
		return element.getAttributeValue("dbnameregex");
	}

	public String getDBVersion() {
		return element.getAttributeValue("dbversion");
	}

	public String getDBVersionRegex() {
		return element.getAttributeValue("dbversionregex");
	}

	/** @return false only where the element says failonerror="no" */
	public boolean getFailOnError() {
		// The match is case sensitive, so "No" or a missing attribute still stops the update.
		return !"no".equals(element.getAttributeValue("failonerror"));
	}

	protected Element getElement() {
		return element;
	}
}
