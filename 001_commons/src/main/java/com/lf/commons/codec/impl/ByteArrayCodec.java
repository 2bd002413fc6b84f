package com.lf.commons.codec.impl;

import com.lf.commons.codec.TypeHandler;
import com.lf.commons.io.GzipUtil;

import java.nio.charset.StandardCharsets;

/**
 * The ByteArrayCodec class.  It knows how to encode/decode ByteArray objects.
 */
public class ByteArrayCodec implements TypeHandler
{
	/**
	 * Constructor method.
	 */
	public ByteArrayCodec()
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
		return byte[].class.getName();
	}

	/**
	 * Gets the type this object is used to encode/decode.
	 *
	 * @return the type this object is used to encode/decode.
	 */
	@Override
	public Class getType()
	{
		return byte[].class;
	}

	/**
	 * Encode a ByteArray object into a String.
	 *
	 * @param value a ByteArray object to be encoded.
	 * @return a String that represents the state of the value.
	 * @throws IllegalArgumentException if the value cannot be encoded.
	 */
	@Override
	public String encode(Object value)
	{
		try
		{
			// ISO-8859-1 maps each byte 0-255 to exactly one char, so the gzipped bytes survive
			// the trip through a String. UTF-8 would corrupt any byte sequence that is not valid
			// UTF-8.
			return new String(GzipUtil.encode((byte[]) value), StandardCharsets.ISO_8859_1);
		}
		catch (Exception e)
		{
			// Every failure, including a ClassCastException on a value that is not a byte[], is
			// reported as the same IllegalArgumentException, and the cause is discarded.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Decode a String into a ByteArray object.
	 *
	 * @param value the encoded String of a ByteArray object.
	 * @return a ByteArray object whose state is represented by the String passed into this method.
	 * @throws IllegalArgumentException if the value cannot be decoded.
	 */
	@Override
	public Object decode(String value)
	{
		try
		{
			// The decoder has to use the same charset as encode; any other charset changes the
			// byte values before gunzip sees them.
			return GzipUtil.decode(value.getBytes(StandardCharsets.ISO_8859_1));
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException();
		}
	}
}
