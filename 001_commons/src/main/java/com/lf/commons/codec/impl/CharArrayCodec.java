package com.lf.commons.codec.impl;

/**
 * The CharArrayCodec class.  It knows how to encode/decode char[] objects.
 */
public class CharArrayCodec extends SimpleCodec
{
	public CharArrayCodec()
	{
		// No trimming is done: leading and trailing blanks stay part of the characters.
		super(char[].class, value -> new String((char[]) value), String::toCharArray);
	}
}
