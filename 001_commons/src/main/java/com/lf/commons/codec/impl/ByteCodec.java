package com.lf.commons.codec.impl;

/**
 * The ByteCodec class.  It knows how to encode/decode Byte objects.
 */
public class ByteCodec extends SimpleCodec
{
	public ByteCodec()
	{
		// Decoding accepts only -128 to 127, after trimming blanks.
		super(Byte.class, String::valueOf, value -> Byte.valueOf(value.trim()));
	}
}
