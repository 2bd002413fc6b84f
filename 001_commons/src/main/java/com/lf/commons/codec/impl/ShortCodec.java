package com.lf.commons.codec.impl;

/**
 * The ShortCodec class.  It knows how to encode/decode Short objects.
 */
public class ShortCodec extends SimpleCodec
{
	public ShortCodec()
	{
		// Decoding accepts only -32768 to 32767, after trimming blanks.
		super(Short.class, String::valueOf, value -> Short.valueOf(value.trim()));
	}
}
