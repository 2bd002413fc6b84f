package com.lf.commons.io.ds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.Properties;

/**
 * A data source holding properties: its content is the properties in their text form (under the
 * comment) as they were when it was made, and what is written to it is read into them.
 */
public class PropertiesDataSource extends BinaryDataSource {
	private final Properties properties;

	/**
	 * @param contentType the content type, or null for plain text
	 * @param comment the comment above the properties, or null for none
	 * @param size the size of the content in bytes, or -1 for the length of the text form
	 */
	public PropertiesDataSource(String name, String path, Date date, String contentType, Properties properties, String comment, int size) {
		// The text is made once here, so later changes to the properties don't appear in the
		// content. Properties.store also writes a date comment line, which counts toward the size.
		super(name, path, date, contentType != null ? contentType : "text/plain", encode(properties, comment), size);
		this.properties = properties;
	}

	private static byte[] encode(Properties properties, String comment) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			properties.store(out, comment);
		} catch (IOException ex) {
			// Writing to a byte array never really fails; the wrap lets this run inside the super
			// call.
			throw new UncheckedIOException(ex);
		}
		return out.toByteArray();
	}

	public Properties getProperties() {
		return properties;
	}

	@Override
	public void finish(OutputStream out) throws IOException {
		// The bytes must be replaced first so that getInputStream reads the new text. Clearing
		// before loading drops keys that were not written.
		super.finish(out);
		properties.clear();
		properties.load(getInputStream());
	}
}
