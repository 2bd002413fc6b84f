package com.lf.commons.io.ds;

import com.lf.commons.io.DataSourceUnit;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A data source holding an image in memory, for example a screen shot; its content is the image
 * encoded in its content type's format (PNG for "image/png"). It can't be written to.
 */
public class ImageDataSource extends DataSourceUnit {
	/** The edge of the icon that shows the image. */
	static final int ICON_SIZE = 16;

	private final BufferedImage image;

	/**
	 * @param size the size of the encoded content in bytes, or -1 to have it computed.
	 */
	public ImageDataSource(String name, String path, Date date, BufferedImage image, String contentType, int size) {
		this.name = name;
		this.path = path;
		this.date = date;
		this.image = image;
		this.type = contentType;
		this.size = size;
	}

	public BufferedImage getImage() {
		return image;
	}

	@Override
	public long getSize() {
		// A null image leaves the given size, possibly -1. A computed size is cached, and a
		// failure returns -1 without caching.
		if (size < 0 && image != null) {
			try {
				size = encode().length;
			} catch (IOException ex) {
				return -1;
			}
		}
		return size;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// A null image fails in ImageIO.write with IllegalArgumentException.
		return new ByteArrayInputStream(encode());
	}

	private byte[] encode() throws IOException {
		// "image/png" gives "png" and "image/jpeg" gives "jpeg". A null or non-image type is
		// encoded as PNG while the type stays as given.
		final String format = type != null && type.startsWith("image/") ? type.substring(6) : "png";
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO.write returns false when no writer handles the format, for example "svg+xml".
		if (!ImageIO.write(image, format, out))
			throw new IOException("No writer for " + type);
		return out.toByteArray();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new IOException("An image data source can't be written to");
	}

	/**
	 * Nothing to do, since getOutputStream always throws.
	 */
	@Override
	public void finish(OutputStream out) throws IOException {
	}

	@Override
	public Icon getIcon() {
		// Scaled to 16 by 16 whatever the image's aspect ratio.
		return image == null ? null : new ImageIcon(image.getScaledInstance(ICON_SIZE, ICON_SIZE, Image.SCALE_SMOOTH));
	}

	@Override
	public String getDisplayName() {
		return name;
	}

	@Override
	public boolean canReload() {
		return false;
	}
}
