package com.lf.commons.codec.impl;

import com.lf.commons.codec.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The PropertyBagCodec class.  It knows how to encode/decode Configuration objects.
 */
public class PropertyBagCodec extends SimpleCodec
{
	public PropertyBagCodec()
	{
		super(Configuration.class, PropertyBagCodec::store, PropertyBagCodec::load);
	}

	/** A nested configuration is kept as its properties text. */
	private static String store(Object value) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((Configuration) value).saveProperties(out);
		// ISO-8859-1 maps every byte to one char and back, so the text returns exactly the bytes
		// saveProperties wrote.
		return out.toString(StandardCharsets.ISO_8859_1);
	}

	private static Object load(String value) throws IOException
	{
		Configuration configuration = new Configuration();
		// Must use the same charset as store; any other charset could change bytes above 0x7f.
		configuration.loadProperties(new ByteArrayInputStream(value.getBytes(StandardCharsets.ISO_8859_1)));
		return configuration;
	}
}
