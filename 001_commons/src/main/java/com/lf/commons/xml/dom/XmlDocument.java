package com.lf.commons.xml.dom;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.jaxen.JaxenException;
import org.jaxen.jdom.JDOMXPath;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * An XML document of one kind, named by its root element and checked against its DTD when it is
 * loaded; it is armed once a document has been loaded. Its parts are found by XPath.
 */
public abstract class XmlDocument {
	private final URL dtdUrl;
	private final String rootElementName;
	private Document document = null;

	/**
	 * @param dtdUrl the DTD that a loaded document is validated against, whatever system id it names
	 */
	protected XmlDocument(URL dtdUrl, String rootElementName) {
		this.dtdUrl = dtdUrl;
		this.rootElementName = rootElementName;
	}

	/**
	 * Loads the document: it must be valid against the DTD and have the expected root element.
	 */
	public void load(InputStream in) throws IOException, JDOMException {
		// The parser validates only when a DTD is given.
		SAXBuilder builder = new SAXBuilder(dtdUrl != null);
		// The parser gets this DTD for every external entity it asks for, whatever the public or
		// system id. A document that names another DTD location is still checked against this one.
		builder.setEntityResolver((publicId, systemId) -> new InputSource(dtdUrl.openStream()));
		Document loaded = builder.build(in);
		// The loaded document replaces the held one only after parsing, validation and the root
		// check all succeed. A failed load keeps the previous document.
		if (!loaded.getRootElement().getName().equals(rootElementName))
			throw new JDOMException("The root element is not " + rootElementName);
		document = loaded;
	}

	public void load(URL url) throws IOException, JDOMException {
		// The stream is closed even when the load fails.
		try (InputStream in = url.openStream()) {
			load(in);
		}
	}

	public boolean isArmed() {
		return document != null;
	}

	public Document getDocument() {
		return document;
	}

	/** The nodes that the XPath expression selects. */
	public List getElements(String xpath) throws JaxenException {
		return new JDOMXPath(xpath).selectNodes(document);
	}

	/** The value of the attribute that the XPath expression selects, or null. */
	public String getAttributeValue(String xpath) throws JaxenException {
		// The expression must select an attribute; any other kind of node fails this cast.
		Attribute attribute = (Attribute) new JDOMXPath(xpath).selectSingleNode(document);
		return attribute != null ? attribute.getValue() : null;
	}
}
