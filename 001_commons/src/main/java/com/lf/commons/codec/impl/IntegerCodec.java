package com.lf.commons.codec.impl;

/**
 * The IntegerCodec class.  It knows how to encode/decode Integer objects.
 */
public class IntegerCodec extends SimpleCodec
{
	public IntegerCodec()
	{
		// Decimal text only. Values outside the int range fail as IllegalArgumentException.
		super(Integer.class, String::valueOf, value -> Integer.valueOf(value.trim()));
	}
}
