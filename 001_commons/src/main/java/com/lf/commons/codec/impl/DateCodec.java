package com.lf.commons.codec.impl;

import java.util.Date;

/**
 * The DateCodec class.  It knows how to encode/decode Date objects.
 */
public class DateCodec extends SimpleCodec
{
	public DateCodec()
	{
		// Stored as milliseconds since the epoch, which does not depend on time zone or locale.
		super(Date.class, value -> String.valueOf(((Date) value).getTime()), value -> new Date(Long.parseLong(value.trim())));
	}
}
