/*
 * Converts Properties to the text written by Properties.store and back through Properties.load;
 * SimpleCodec turns any IOException into IllegalArgumentException.
 */
package com.lf.commons.codec.impl;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * The PropertiesCodec class.  It knows how to encode/decode Properties objects.
 */
public class PropertiesCodec extends SimpleCodec
{
	public PropertiesCodec()
	{
		super(Properties.class, PropertiesCodec::store, PropertiesCodec::load);
	}

	private static String store(Object value) throws IOException
	{
		// store writes a timestamp comment line even when the comment is null, so two encodings of
		// the same properties can differ as text.
		StringWriter writer = new StringWriter();
		((Properties) value).store(writer, null);
		return writer.toString();
	}

	private static Object load(String value) throws IOException
	{
		Properties properties = new Properties();
		properties.load(new StringReader(value));
		return properties;
	}
}
