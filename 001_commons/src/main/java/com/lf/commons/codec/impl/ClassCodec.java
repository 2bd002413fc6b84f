package com.lf.commons.codec.impl;

/**
 * The ClassCodec class.  It knows how to encode/decode Class objects.
 */
public class ClassCodec extends SimpleCodec
{
	public ClassCodec()
	{
		// Decoding loads by name through this class's loader. An unknown name fails.
		super(Class.class, value -> ((Class) value).getName(), value -> Class.forName(value.trim()));
	}
}
