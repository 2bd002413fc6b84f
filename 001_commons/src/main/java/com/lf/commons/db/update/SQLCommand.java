package com.lf.commons.db.update;

import org.jdom.Element;

/**
 * An SQL step of the update description: its statements, each a &lt;command&gt; element.
 */
public class SQLCommand extends ConditionTarget {

	public SQLCommand(Element element) {
		super(element);
	}

	/**
	 * Each statement is trimmed only at its ends, so line breaks inside a statement are kept. New
	 * array on every call.
	 */
	public String[] getCommands() {
		return ((java.util.List<Element>) getElement().getChildren("command")).stream().map(Element::getTextTrim).toArray(String[]::new);
	}
}
