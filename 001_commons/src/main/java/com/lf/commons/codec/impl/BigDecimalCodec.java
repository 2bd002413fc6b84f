package com.lf.commons.codec.impl;

import java.math.BigDecimal;

/**
 * The BigDecimalCodec class.  It knows how to encode/decode BigDecimal objects.
 */
public class BigDecimalCodec extends SimpleCodec
{
	public BigDecimalCodec()
	{
		// toPlainString writes 1E+3 as "1000", which reads back with scale 0.
		super(BigDecimal.class, value -> ((BigDecimal) value).toPlainString(), value -> new BigDecimal(value.trim()));
	}
}
