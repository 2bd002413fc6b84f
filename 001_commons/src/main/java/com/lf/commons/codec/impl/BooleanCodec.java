package com.lf.commons.codec.impl;

/**
 * The BooleanCodec class.  It knows how to encode/decode Boolean objects.
 */
public class BooleanCodec extends SimpleCodec
{
	public BooleanCodec()
	{
		// Anything except "true" in any case decodes to false and never fails.
		super(Boolean.class, String::valueOf, value -> Boolean.valueOf(value.trim()));
	}
}
