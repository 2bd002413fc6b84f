package com.lf.commons.codec.impl;

import com.lf.commons.codec.CodecRegistry;
import com.lf.commons.codec.Configuration;
import com.lf.commons.codec.TypeHandler;

import java.io.File;

import org.apache.commons.vfs2.provider.sftp.BytesIdentityInfo;
import org.apache.commons.vfs2.provider.sftp.IdentityInfo;
import org.apache.commons.vfs2.provider.sftp.IdentityProvider;

public class IdentityProviderArrayCodec implements TypeHandler
{
	/**
	 * Constructor method.
	 */
	public IdentityProviderArrayCodec()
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
		return IdentityProvider[].class.getName();
	}

	/**
	 * Gets the type this object is used to encode/decode.
	 *
	 * @return the type this object is used to encode/decode.
	 */
	@Override
	public Class getType()
	{
		return IdentityProvider[].class;
	}

	/**
	 * Encode a value into a String.
	 *
	 * @param value An IdentityProvider array to be encoded.
	 * @return A String that represents the state of the value.
	 * @throws IllegalArgumentException if the value cannot be encoded.
	 */
	@Override
	public String encode(Object value)
	{
		try
		{
			Configuration props = new Configuration();
			// These settings describe how the property set is stored when the Configuration codec
			// serialises it.
			props.setCompression("GZIPPED");
			props.setEncoding("UTF-8");

			IdentityProvider[] identities = (IdentityProvider[]) value;
			// Entries are numbered from 1 up to COUNT. Decode relies on COUNT to know how many
			// numbered PROVIDERCLASS_ keys to read back.
			props.setInt("COUNT", identities.length);

			for (int i = 0; i < identities.length; i++)
			{
				// A provider of any other type is skipped but still counted in COUNT, so on decode
				// its class entry is missing.
				if (identities[i] instanceof IdentityInfo)
				{
					IdentityInfo identityInfo = (IdentityInfo) identities[i];
					props.putEntry("PROVIDERCLASS_" + (i + 1), identityInfo.getClass().getName());
					props.setObject("PASSPHRASE_" + (i + 1), identityInfo.getPassPhrase());
					props.setObject("PRIVATEKEY_" + (i + 1), identityInfo.getPrivateKey());
					props.setObject("PUBLICKEY_" + (i + 1), identityInfo.getPublicKey());
				}
				else if (identities[i] instanceof BytesIdentityInfo)
				{
					BytesIdentityInfo identityInfo = (BytesIdentityInfo) identities[i];
					props.putEntry("PROVIDERCLASS_" + (i + 1), identityInfo.getClass().getName());
					props.setObject("PASSPHRASE_" + (i + 1), identityInfo.getPassPhrase());
					props.setObject("PRIVATEKEYBYTES_" + (i + 1), identityInfo.getPrivateKeyBytes());
					props.setObject("PUBLICKEYBYTES_" + (i + 1), identityInfo.getPublicKeyBytes());
				}
			}

			// COUNT is always written, so this check passes even for an empty array.
			if (!props.isEmpty())
				return ((TypeHandler) CodecRegistry.getCodec(Configuration.class)).encode(props);
		}
		catch (Exception e)
		{
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Decode a String into a value
	 *
	 * @param value The encoded String of an IdentityProvider array.
	 * @return An IdentityProvider array whose state is represented by the String passed into this method.
	 * @throws IllegalArgumentException if the value cannot be decoded.
	 */
	@Override
	public Object decode(String value)
	{
		try
		{
			Configuration props = (Configuration) ((TypeHandler) CodecRegistry.getCodec(Configuration.class)).decode(value);

			int count = props.getInt("COUNT");
			// A slot whose stored class name matches neither known type stays null in the returned
			// array.
			IdentityProvider[] identities = new IdentityProvider[count];

			for (int i = 0; i < count; i++)
			{
				String providerClass = (String) props.getObject("PROVIDERCLASS_" + (i + 1), String.class);

				// The match is on the exact class name, so a subclass of IdentityInfo written by
				// encode takes neither branch here.
				if (providerClass.equals(IdentityInfo.class.getName()))
				{
					File privateKey = (File) props.getObject("PRIVATEKEY_" + (i + 1), File.class);
					File publicKey = (File) props.getObject("PUBLICKEY_" + (i + 1), File.class);
					byte[] passphrase = (byte[]) props.getObject("PASSPHRASE_" + (i + 1), byte[].class);
					identities[i] = new IdentityInfo(privateKey, publicKey, passphrase);
				}
				else if (providerClass.equals(BytesIdentityInfo.class.getName()))
				{
					byte[] privateKeyBytes = (byte[]) props.getObject("PRIVATEKEYBYTES_" + (i + 1), byte[].class);
					byte[] publicKeyBytes = (byte[]) props.getObject("PUBLICKEYBYTES_" + (i + 1), byte[].class);
					byte[] passphrase = (byte[]) props.getObject("PASSPHRASE_" + (i + 1), byte[].class);
					identities[i] = new BytesIdentityInfo(privateKeyBytes, publicKeyBytes, passphrase);
				}
			}

			return identities;
		}
		catch (Exception e)
		{
		}
		throw new IllegalArgumentException();
	}
}
