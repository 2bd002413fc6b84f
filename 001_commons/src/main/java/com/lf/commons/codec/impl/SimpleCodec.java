package com.lf.commons.codec.impl;

import com.lf.commons.codec.TypeHandler;

import java.util.Objects;

/**
 * The base of the codecs whose String form is given by two functions; any failure is reported as
 * IllegalArgumentException, as by every other codec.
 */
public abstract class SimpleCodec implements TypeHandler
{
	/** A conversion that may fail with any exception. */
	protected interface Conversion<A, B>
	{
		B apply(A value) throws Exception;
	}

	private final Class type;
	private final Conversion<Object, String> encoder;
	private final Conversion<String, Object> decoder;

	protected SimpleCodec(Class type, Conversion<Object, String> encoder, Conversion<String, Object> decoder)
	{
		this.type = type;
		this.encoder = encoder;
		this.decoder = decoder;
	}

	@Override
	public String getTypeName()
	{
		return type.getName();
	}

	@Override
	public Class getType()
	{
		return type;
	}

	@Override
	public String encode(Object value)
	{
		try
		{
			// The cast makes a value of the wrong type fail as IllegalArgumentException as well.
			return encoder.apply(type.cast(value));
		}
		catch (Exception e)
		{
			// Callers see only IllegalArgumentException, with no message and no cause.
			throw new IllegalArgumentException();
		}
	}

	@Override
	public Object decode(String value)
	{
		try
		{
			// null is no encoded value: a missing entry fails like an unparseable one
			return decoder.apply(Objects.requireNonNull(value));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException();
		}
	}
}
