package com.lf.commons.codec.impl;

import java.sql.Time;

/**
 * The TimeCodec class.  It knows how to encode/decode Time objects.
 */
public class TimeCodec extends SimpleCodec
{
	public TimeCodec()
	{
		// Both directions use hh:mm:ss; milliseconds are dropped when encoding.
		super(Time.class, String::valueOf, value -> Time.valueOf(value.trim()));
	}
}
