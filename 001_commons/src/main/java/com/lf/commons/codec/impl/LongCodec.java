package com.lf.commons.codec.impl;

/**
 * The LongCodec class.  It knows how to encode/decode Long objects.
 */
public class LongCodec extends SimpleCodec
{
	public LongCodec()
	{
		// Decimal text only: "0x10" or a trailing "L" fails to decode.
		super(Long.class, String::valueOf, value -> Long.valueOf(value.trim()));
	}
}
