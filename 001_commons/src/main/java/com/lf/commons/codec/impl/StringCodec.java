package com.lf.commons.codec.impl;

/**
 * The StringCodec class.  It knows how to encode/decode String objects.
 */
public class StringCodec extends SimpleCodec
{
	public StringCodec()
	{
		// Encoding null gives the text "null". Decoding returns the text without trimming.
		super(String.class, String::valueOf, value -> value);
	}
}
