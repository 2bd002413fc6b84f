package com.lf.commons.codec.impl;

/**
 * The CharacterCodec class.  It knows how to encode/decode Character objects.
 */
public class CharacterCodec extends SimpleCodec
{
	public CharacterCodec()
	{
		// Only the first character is decoded and the rest is ignored; empty text fails.
		super(Character.class, String::valueOf, value -> value.charAt(0));
	}
}
