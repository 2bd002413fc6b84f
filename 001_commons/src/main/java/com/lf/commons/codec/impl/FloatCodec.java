package com.lf.commons.codec.impl;

/**
 * The FloatCodec class.  It knows how to encode/decode Float objects.
 */
public class FloatCodec extends SimpleCodec
{
	public FloatCodec()
	{
		// Blanks are trimmed before parsing; NaN and Infinity are accepted.
		super(Float.class, String::valueOf, value -> Float.valueOf(value.trim()));
	}
}
