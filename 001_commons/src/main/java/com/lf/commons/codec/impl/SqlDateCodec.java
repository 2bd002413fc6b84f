package com.lf.commons.codec.impl;

/**
 * The SqlDateCodec class.  It knows how to encode/decode java.sql.Date objects.
 */
public class SqlDateCodec extends SimpleCodec
{
	public SqlDateCodec()
	{
		// Both directions use the ISO form yyyy-mm-dd, as java.sql.Date writes and reads it.
		super(java.sql.Date.class, String::valueOf, value -> java.sql.Date.valueOf(value.trim()));
	}
}
