package com.lf.commons.codec;

import com.lf.commons.codec.impl.BigDecimalCodec;
import com.lf.commons.codec.impl.BooleanCodec;
import com.lf.commons.codec.impl.ByteArrayCodec;
import com.lf.commons.codec.impl.ByteCodec;
import com.lf.commons.codec.impl.CharArrayCodec;
import com.lf.commons.codec.impl.CharacterCodec;
import com.lf.commons.codec.impl.ClassCodec;
import com.lf.commons.codec.impl.ColorCodec;
import com.lf.commons.codec.impl.DateCodec;
import com.lf.commons.codec.impl.DoubleCodec;
import com.lf.commons.codec.impl.FileArrayCodec;
import com.lf.commons.codec.impl.FileCodec;
import com.lf.commons.codec.impl.FileSystemOptionsCodec;
import com.lf.commons.codec.impl.FloatCodec;
import com.lf.commons.codec.impl.IdentityProviderArrayCodec;
import com.lf.commons.codec.impl.ImageIconCodec;
import com.lf.commons.codec.impl.IntegerCodec;
import com.lf.commons.codec.impl.LocalizedTextCodec;
import com.lf.commons.codec.impl.LongCodec;
import com.lf.commons.codec.impl.PropertiesCodec;
import com.lf.commons.codec.impl.PropertyBagCodec;
import com.lf.commons.codec.impl.ShortCodec;
import com.lf.commons.codec.impl.SqlDateCodec;
import com.lf.commons.codec.impl.StringArrayCodec;
import com.lf.commons.codec.impl.StringCodec;
import com.lf.commons.codec.impl.TimeCodec;
import com.lf.commons.codec.impl.TimestampCodec;
import com.lf.commons.i18n.LocaleCode;

import java.awt.Color;
import java.beans.Beans;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.sftp.IdentityProvider;

/**
 * A CodecRegistry object contains a collection of encoding/decoding objects that know how to convert String
 * representations of Java types into their associated Java Types.
 *
 */
public class CodecRegistry
{

/*------------------------------------------------------------------------------------------------------------------*\
|*									Static Attributes									*|
\*------------------------------------------------------------------------------------------------------------------*/

// Static Attributes

	protected static Hashtable codecs = new Hashtable(0);

	/*------------------------------------------------------------------------------------------------------------------*\
	|*									Constructor Methods									*|
	\*------------------------------------------------------------------------------------------------------------------*/

	// Constructor Methods

	/**
	 * Constructor that prevents instantiation of this object, except in JavaBeans and derivatives.
	 */
	public CodecRegistry() throws InstantiationException
	{
		// The constructor only succeeds inside a JavaBeans design tool; everywhere else all access
		// goes through the static methods, so a registry instance is never needed at run time.
		if (!(Beans.isDesignTime()))
			throw new InstantiationException("Do not use this constructor!");

	}
	/*------------------------------------------------------------------------------------------------------------------*\
	|*							Public Static Methods									*|
	\*------------------------------------------------------------------------------------------------------------------*/

	// Public Static Methods


	/**
	 * Fetch the <code>TypeHandler</code> object used to encode/decode objects of the specified Class from the registry.
	 *
	 * @param type the name of the Java Class that the encoder/decoder must support.
	 * @return an encoding object supporting objects of the specified Class, or null if none is found.
	 */
	public static synchronized TypeHandler getCodec(String type)
	{
		// Try to find the required codec.
		TypeHandler result = (TypeHandler) codecs.get(type);

		// If required codec not found try to generate one.
		if (result == null)
		{
			// Codecs are created lazily on the first request for an exact class name. The match is
			// by getName(), so array types have to use their JVM names, such as "[B" for byte[],
			// and a subclass never matches its superclass's codec.
			if (type.equals(String.class.getName()))
				result = new StringCodec();
			else if (type.equals(byte[].class.getName()))
				result = new ByteArrayCodec();
			else if (type.equals(Configuration.class.getName()))
				result = new PropertyBagCodec();
			else if (type.equals(String[].class.getName()))
				result = new StringArrayCodec();
			else if (type.equals(Integer.class.getName()))
				result = new IntegerCodec();
			else if (type.equals(Long.class.getName()))
				result = new LongCodec();
			else if (type.equals(Short.class.getName()))
				result = new ShortCodec();
			else if (type.equals(Byte.class.getName()))
				result = new ByteCodec();
			else if (type.equals(Double.class.getName()))
				result = new DoubleCodec();
			else if (type.equals(Float.class.getName()))
				result = new FloatCodec();
			else if (type.equals(Boolean.class.getName()))
				result = new BooleanCodec();
			else if (type.equals(Character.class.getName()))
				result = new CharacterCodec();
			else if (type.equals(char[].class.getName()))
				result = new CharArrayCodec();
			else if (type.equals(Date.class.getName()))
				result = new DateCodec();
			else if (type.equals(Color.class.getName()))
				result = new ColorCodec();
			else if (type.equals(LocaleCode.class.getName()))
				result = new LocalizedTextCodec();
			else if (type.equals(java.sql.Date.class.getName()))
				result = new SqlDateCodec();
			else if (type.equals(Time.class.getName()))
				result = new TimeCodec();
			else if (type.equals(Timestamp.class.getName()))
				result = new TimestampCodec();
			else if (type.equals(BigDecimal.class.getName()))
				result = new BigDecimalCodec();
			else if (type.equals(ImageIcon.class.getName()))
				result = new ImageIconCodec();
			else if (type.equals(FileSystemOptions.class.getName()))
				result = new FileSystemOptionsCodec();
			else if (type.equals(Class.class.getName()))
				result = new ClassCodec();
			else if (type.equals(File.class.getName()))
				result = new FileCodec();
			else if (type.equals(File[].class.getName()))
				result = new FileArrayCodec();
			else if (type.equals(Properties.class.getName()))
				result = new PropertiesCodec();
			else if (type.equals(IdentityProvider[].class.getName()))
				result = new IdentityProviderArrayCodec();

			// Only successful lookups are cached. An unknown name leaves the table unchanged and
			// comes back as null, so a caller can tell "no codec" apart from a real handler.
			if (result != null)
				codecs.put(type, result);
		}
		// A null type gets past the cache lookup only to throw a NullPointerException at
		// type.equals, because Hashtable rejects null keys.
		return result;
	}


	/**
	 * Fetch the <code>TypeHandler</code> object used to encode/decode objects of the specified Class from the registry.
	 *
	 * @param type the Java Class that the encoder/decoder must support.
	 * @return an encoding object supporting objects of the specified Class, or null if none is found.
	 */
	public static synchronized TypeHandler getCodec(Class type)
	{
		// This overload is synchronized like the String version and locks the same class monitor,
		// so calling through it adds no ordering hazard.
		return getCodec(type.getName());
	}

	/**
	 * Clears the contents of the registry.
	 */
	public static void clear()
	{
		// This method is not synchronized, but Hashtable's own locking keeps each clear whole.
		// Codecs dropped here are rebuilt on the next getCodec call.
		codecs.clear();
	}

	/**
	 * Determine whether the registry contains a codec for the specified Class.
	 *
	 * @param type the name of the Java Class that the encoder/decoder must support.
	 * @return true if a codec is found, otherwise false.
	 */
	public static boolean hasCodec(String type)
	{
		// This reports only codecs already cached. It returns false for a type that getCodec would
		// create on demand, until that type has been requested once.
		return codecs.containsKey(type);
	}

	/**
	 * Determine whether the registry contains a codec for the specified Class.
	 *
	 * @param type the Java Class that the encoder/decoder must support.
	 * @return true if a codec is found, otherwise false.
	 */
	public static boolean hasCodec(Class type)
	{
		// The same cache-only check as the String overload, so it is false for any type not yet
		// fetched through getCodec.
		return codecs.containsKey(type.getName());
	}

}
