package com.lf.commons.codec.impl;

import com.lf.commons.codec.CodecRegistry;
import com.lf.commons.codec.TypeHandler;
import com.lf.commons.ui.ComponentUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;
import javax.swing.ImageIcon;

/**
 * The ImageIconCodec class.  It knows how to encode/decode Image objects.  The image is written as PNG and
 * the resulting bytes are encoded with the byte array codec.
 */
public class ImageIconCodec implements TypeHandler
{
	/**
	 * Constructor method.
	 */
	public ImageIconCodec()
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
		return ImageIcon.class.getName();
	}

	/**
	 * Gets the type this object is used to en/decode.
	 *
	 * @return The type this object is used to encode/decode.
	 */
	@Override
	public Class getType()
	{
		return ImageIcon.class;
	}

	/**
	 * Encode a value into a String.
	 *
	 * @param value An ImageIcon object to be encoded.
	 * @return A String that represents the state of the value.
	 * @throws IllegalArgumentException if the value cannot be encoded.
	 */
	@Override
	public String encode(Object value)
	{
		try
		{
			ImageIcon image = (ImageIcon) value;

			String encoded = null;
			try
			{
				// The first registered PNG writer is used. With none, encoded stays null and the
				// method throws IllegalArgumentException.
				Iterator imageWriterIterator = ImageIO.getImageWritersBySuffix("png");
				if (imageWriterIterator.hasNext())
				{
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					MemoryCacheImageOutputStream imageOutputStream = new MemoryCacheImageOutputStream(baos);
					ImageWriter writer = (ImageWriter) imageWriterIterator.next();
					writer.setOutput(imageOutputStream);
					// The icon is converted to a RenderedImage because ImageWriter cannot write an
					// ImageIcon directly.
					writer.write(ComponentUtils.toRenderedImage(image));
					imageOutputStream.flush();
					// The cache stream must be flushed and closed before reading baos; otherwise
					// the PNG bytes may be incomplete.
					imageOutputStream.close();
					// The PNG bytes go through the byte[] codec, so the stored string is gzipped
					// PNG in ISO-8859-1 form.
					encoded = ((TypeHandler) CodecRegistry.getCodec(byte[].class)).encode(baos.toByteArray());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (encoded != null) return encoded;
		}
		catch (Exception e)
		{
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Decode a String into a value
	 *
	 * @param value The encoded String of an ImageIcon object.
	 * @return An ImageIcon object whose state is represented by the String passed into this method.
	 * @throws IllegalArgumentException if the value cannot be decoded.
	 */
	@Override
	public Object decode(String value)
	{
		try
		{
			byte[] bytes = (byte[]) ((TypeHandler) CodecRegistry.getCodec(byte[].class)).decode(value);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			byte buffer[] = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// This copies the decoded bytes into a second array; with a ByteArrayInputStream,
			// available() is the exact number of bytes left.
			while (bais.available() > 0)
			{
				int bytesRead = bais.read(buffer);
				baos.write(buffer, 0, bytesRead);
			}
			bais.close();
			baos.flush();
			baos.close();

			// ImageIcon decodes the bytes through the AWT toolkit, so malformed data may give an
			// icon with no image rather than an exception.
			return new ImageIcon(baos.toByteArray());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		throw new IllegalArgumentException();
	}
}
