package com.lf.commons.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.jdom.Element;

/**
 * An XML document written element by element with indentation ({@link #exportTo}) and read back
 * in the same order ({@link #importFrom}, then the find methods, which walk the document forward).
 */
public abstract class AbstractXmlExport {

	/** The document type of the export. */
	protected final URL dtd;
	protected final String rootName;
	protected String encoding = "UTF-8";
	protected String comment = null;
	protected String lineSeparator = "\n";
	protected String indentation = "  ";
	/** The document read by importFrom; the find methods take their elements from it in order. */
	protected XMLEventReader definition = null;

	/** For bean design tools. */
	protected AbstractXmlExport() {
		this(null, null);
	}

	protected AbstractXmlExport(URL dtd, String rootName) {
		this.dtd = dtd;
		this.rootName = rootName;
	}

	public abstract void exportTo(OutputStream stream, Properties properties) throws XMLStreamException;

	/** Opens the document for reading; PARAM_ENCODING names its encoding. */
	public void importFrom(InputStream stream, Properties properties) throws XMLStreamException {
		// Properties come first, so PARAM_ENCODING is set before the reader is created with it.
		applyProperties(properties);
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// With DTD support off, the DOCTYPE is not processed, so no external DTD or entity is
		// loaded on import.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		// The find methods read from this reader in document order, and each call moves past what
		// it has read.
		definition = factory.createXMLEventReader(stream, encoding);
	}

	public void close() throws XMLStreamException {
		if (definition != null) {
			definition.close();
		}
	}

	protected void applyProperties(Properties properties) {
		if (properties != null) {
			// A missing property keeps the current value, and null Properties change nothing.
			encoding = properties.getProperty("PARAM_ENCODING", encoding);
			comment = properties.getProperty("PARAM_WRITE_COMMENT", comment);
			lineSeparator = properties.getProperty("PARAM_WRITE_LINE_SEPARATOR", lineSeparator);
			indentation = properties.getProperty("PARAM_WRITE_INDENTATION", indentation);
		}
	}

	/**
	 * Writes the start of an element at its indentation level, with its text (then also its end)
	 * and attributes; an attribute whose name is null is left out.
	 */
	protected void writeStartElement(XMLStreamWriter writer, String name, int level, String text, String[][] attributes) throws XMLStreamException {
		// level must be zero or more, or repeat throws. Level 2 with the default indentation
		// writes four spaces.
		writer.writeCharacters(indentation.repeat(level));
		writer.writeStartElement(name);
		writeAttributes(writer, attributes);
		// Without text the element stays open until writeEndElement closes it at its own level.
		if (text != null) {
			writer.writeCharacters(text);
			writer.writeEndElement();
		}
		writer.writeCharacters(lineSeparator);
	}

	protected void writeEmptyElement(XMLStreamWriter writer, String name, int level, String[][] attributes) throws XMLStreamException {
		writer.writeCharacters(indentation.repeat(level));
		writer.writeEmptyElement(name);
		writeAttributes(writer, attributes);
		writer.writeCharacters(lineSeparator);
	}

	protected void writeEndElement(XMLStreamWriter writer, int level) throws XMLStreamException {
		writer.writeCharacters(indentation.repeat(level));
		writer.writeEndElement();
		writer.writeCharacters(lineSeparator);
	}

	private void writeAttributes(XMLStreamWriter writer, String[][] attributes) throws XMLStreamException {
		if (attributes != null) {
			for (String[] attribute : attributes) {
				// Each pair needs at least two entries; a pair with a null name or a null value is
				// skipped.
				if (attribute[0] != null && attribute[1] != null) {
					writer.writeAttribute(attribute[0], attribute[1]);
				}
			}
		}
	}

	/**
	 * The next element of the document with the whole of its content, if it is named so (the root
	 * is stepped into); null if the next element is another one or the document has ended.
	 */
	protected Element findElement(XMLEventReader reader, String name) {
		try {
			while (reader != null && reader.hasNext()) {
				XMLEvent event = reader.peek();
				if (event.isStartElement()) {
					String found = event.asStartElement().getName().getLocalPart();
					if (found.equals(name)) {
						return readElement(reader);
					}
					// The root's start tag is stepped over into its children; any other start tag
					// ends the search with null.
					if (!found.equals(rootName)) {
						return null;
					}
				}
				// Whitespace, comments and end tags before the element are consumed.
				reader.nextEvent();
			}
		} catch (XMLStreamException e) {
			// A read error is printed and treated as not found.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The next start or end tag of the name further on in the document, as an element with its
	 * attributes only (its content is read by the following calls); null at the document's end.
	 */
	protected Element findNestedElement(XMLEventReader reader, String name) {
		try {
			while (reader != null && reader.hasNext()) {
				XMLEvent event = reader.nextEvent();
				if (event.isStartElement() && event.asStartElement().getName().getLocalPart().equals(name)) {
					// Only the attributes are taken, and the reader stops just after the start
					// tag.
					return startElement(event.asStartElement());
				}
				if (event.isEndElement() && event.asEndElement().getName().getLocalPart().equals(name)) {
					// An end tag of the name also returns, as a bare element without attributes.
					return new Element(name);
				}
			}
		} catch (XMLStreamException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Element readElement(XMLEventReader reader) throws XMLStreamException {
		// peek showed a start tag, so this nextEvent is that tag.
		Element element = startElement(reader.nextEvent().asStartElement());
		StringBuilder text = new StringBuilder();
		while (reader.hasNext()) {
			XMLEvent event = reader.peek();
			if (event.isStartElement()) {
				// Each child is read whole and recursively before the parent's text continues.
				element.addContent(readElement(reader));
				continue;
			}
			reader.nextEvent();
			if (event.isEndElement()) {
				// The end tag is consumed, which leaves the reader on whatever follows the
				// element.
				break;
			}
			if (event.isCharacters()) {
				text.append(event.asCharacters().getData());
			}
		}
		// the text of an element with elements inside is only their indentation
		return element.getChildren().isEmpty() ? element.setText(text.toString()) : element;
	}

	private static Element startElement(StartElement start) {
		Element element = new Element(start.getName().getLocalPart());
		for (Iterator<?> i = start.getAttributes(); i.hasNext();) {
			Attribute attribute = (Attribute) i.next();
			element.setAttribute(attribute.getName().getLocalPart(), attribute.getValue());
		}
		return element;
	}
}
