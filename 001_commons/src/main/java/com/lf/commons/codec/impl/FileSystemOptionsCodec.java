package com.lf.commons.codec.impl;

import com.lf.commons.codec.CodecRegistry;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.ConfigurationHelper;
import com.lf.commons.codec.TypeHandler;

import org.apache.commons.vfs2.FileSystemOptions;

public class FileSystemOptionsCodec implements TypeHandler
{
	/**
	 * Constructor method.
	 */
	public FileSystemOptionsCodec()
	{
		super();
	}

	/**
	 * Gets the fully qualified name of the type this object is used to en/decode.
	 *
	 * @return The fully qualified name of the type this object is used to en/decode.
	 */
	@Override
	public String getTypeName()
	{
		return FileSystemOptions.class.getName();
	}

	/**
	 * Gets the type this object is used to en/decode.
	 *
	 * @return The type this object is used to encode/decode.
	 */
	@Override
	public Class getType()
	{
		return FileSystemOptions.class;
	}

	/**
	 * Encode a value into a String.
	 *
	 * @param value A FileSystemOptions object to be encoded.
	 * @return A String that represents the state of the value.
	 * @throws IllegalArgumentException if the value cannot be encoded.
	 */
	@Override
	public String encode(Object value)
	{
		try
		{
			FileSystemOptions systemOptions = (FileSystemOptions) value;
			// The lock keeps other code that synchronizes on the same options object from changing
			// it while it is turned into a Configuration.
			synchronized (systemOptions)
			{
				String encoded = null;
				try
				{
					Configuration props = ConfigurationHelper.toConfiguration(systemOptions);
					// Encoding goes through the registry's Configuration codec, so the string
					// format follows that codec's format.
					encoded = ((TypeHandler) CodecRegistry.getCodec(Configuration.class)).encode(props);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				// A null result falls out of the lock and ends in IllegalArgumentException. The
				// stack trace printed above is the only trace of the underlying cause.
				if (encoded != null) return encoded;
			}
		}
		catch (Exception e)
		{
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Decode a String into a value
	 *
	 * @param value The encoded String of a FileSystemOptions object.
	 * @return A FileSystemOptions object whose state is represented by the String passed into this method.
	 * @throws IllegalArgumentException if the value cannot be decoded.
	 */
	@Override
	public Object decode(String value)
	{
		try
		{
			// The value must be a string produced by the Configuration codec. Any decode or
			// conversion failure is printed and then turned into IllegalArgumentException.
			return ConfigurationHelper.fromConfiguration((Configuration) ((TypeHandler) CodecRegistry.getCodec(Configuration.class)).decode(value));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		throw new IllegalArgumentException();
	}
}
