package com.lf.commons.codec.impl;

/**
 * The DoubleCodec class.  It knows how to encode/decode Double objects.
 */
public class DoubleCodec extends SimpleCodec
{
	public DoubleCodec()
	{
		// NaN and Infinity are written by name, and Double.valueOf reads them back.
		super(Double.class, String::valueOf, value -> Double.valueOf(value.trim()));
	}
}
