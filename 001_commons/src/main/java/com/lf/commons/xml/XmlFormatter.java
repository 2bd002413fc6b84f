package com.lf.commons.xml;

import org.jdom.Element;

public class XmlFormatter {

	/** @return the element as indented XML text in the charset, or "" for none */
	public static String format(Element element, String charset, Object options) {
		// Delegates to XmlUtil, passing the charset and options unchanged.
		return XmlUtil.format(element, charset, options);
	}
}
