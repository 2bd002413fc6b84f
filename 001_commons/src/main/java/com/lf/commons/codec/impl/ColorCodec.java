package com.lf.commons.codec.impl;

import java.awt.Color;

/**
 * The ColorCodec class.  It knows how to encode/decode Color objects.
 */
public class ColorCodec extends SimpleCodec
{
	public ColorCodec()
	{
		// getRGB includes alpha, so opaque red encodes as "ffff0000". parseUnsignedInt accepts all
		// eight digits.
		super(Color.class, value -> Integer.toHexString(((Color) value).getRGB()), value -> new Color(Integer.parseUnsignedInt(value.trim(), 16), true));
	}
}
