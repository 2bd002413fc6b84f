package com.lf.commons.codec.impl;

import java.sql.Timestamp;

/**
 * The TimestampCodec class.  It knows how to encode/decode Timestamp objects.
 */
public class TimestampCodec extends SimpleCodec
{
	public TimestampCodec()
	{
		// Uses the JDBC escape form, which keeps fractions down to nanoseconds.
		super(Timestamp.class, String::valueOf, value -> Timestamp.valueOf(value.trim()));
	}
}
