package com.lf.commons.codec;

/**
 * A TypeHandler converts objects of one Java type to their String form and back, so that a
 * {@link Configuration} can keep typed values as text.
 */
public interface TypeHandler
{
	/** @return the fully qualified name of the type this object is used to encode/decode. */
	String getTypeName();

	/** @return the type this object is used to encode/decode. */
	Class getType();

	/**
	 * @throws IllegalArgumentException if the value cannot be encoded.
	 */
	String encode(Object value);

	/**
	 * @throws IllegalArgumentException if the value cannot be decoded.
	 */
	Object decode(String value);
}
