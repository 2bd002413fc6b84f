package com.lf.commons.db.update;

import org.jdom.Element;

/**
 * A versioned action of the update description (&lt;action version="..."&gt;): it brings the
 * schema to its version.
 */
public class UpdateAction extends PrePostAction {

	public UpdateAction(Element element) {
		super(element);
	}

	/**
	 * Null where the element has no version attribute.
	 */
	public String getVersionID() {
		return element.getAttributeValue("version");
	}
}
