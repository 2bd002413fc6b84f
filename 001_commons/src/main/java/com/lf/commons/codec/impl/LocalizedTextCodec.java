package com.lf.commons.codec.impl;

import com.lf.commons.codec.TypeHandler;
import com.lf.commons.i18n.LocaleCode;

public class LocalizedTextCodec implements TypeHandler
{
	/**
	 * Constructor method.
	 */
	public LocalizedTextCodec()
	{
		super();
	}

	/**
	 * Gets the fully qualified name of the type this object is used to encode/decode.
	 *
	 * @return the fully qualified name of the type this object is used to encode/decode.
	 */
	@Override
	public String getTypeName()
	{
		return LocaleCode.class.getName();
	}

	/**
	 * Gets the type this object is used to encode/decode.
	 *
	 * @return the type this object is used to encode/decode.
	 */
	@Override
	public Class getType()
	{
		return LocaleCode.class;
	}

	/**
	 * Encode the specified value into a String.
	 *
	 * @param value A value to be encoded.
	 * @return A String that represents the state of the value.
	 * @throws IllegalArgumentException if the value cannot be encoded.
	 */
	@Override
	public String encode(Object value)
	{
		try
		{
			// The output is whatever LocaleCode.toString gives, so decode works only if
			// LocaleCode.parse accepts that same form.
			return ((LocaleCode) value).toString();
		}
		catch (Exception e)
		{
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Decode a String into a value
	 *
	 * @param value The encoded String of a LocaleCode object.
	 * @return A LocaleCode object whose state is represented by the String passed into this method.
	 * @throws IllegalArgumentException if the value cannot be decoded.
	 */
	@Override
	public Object decode(String value)
	{
		try
		{
			// A null value or an unparseable text is turned into IllegalArgumentException and the
			// cause is discarded.
			return LocaleCode.parse(value);
		}
		catch (Exception e)
		{
		}
		throw new IllegalArgumentException();
	}
}
