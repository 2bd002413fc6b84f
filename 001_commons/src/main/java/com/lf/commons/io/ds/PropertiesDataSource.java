package com.lf.commons.io.ds;

import com.lf.commons.io.DataSourceUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import javax.swing.Icon;

/**
 * A data source holding properties in memory; its content is the properties in their text form
 * (under the comment), and what is written to it is read into them.
 */
public class PropertiesDataSource extends DataSourceUnit {
	private final Properties properties;
	private final String comment;

	/**
	 * @param contentType the content type, or null for plain text
	 * @param comment the comment above the properties, or null for none
	 * @param size the size of the content in bytes, or -1 to have it computed
	 */
	public PropertiesDataSource(String name, String path, Date date, String contentType, Properties properties, String comment, int size) {
		this.name = name;
		this.path = path;
		this.date = date;
		this.type = contentType != null ? contentType : "text/plain";
		this.properties = properties;
		this.comment = comment;
		this.size = size;
	}

	public Properties getProperties() {
		return properties;
	}

	@Override
	public long getSize() {
		if (size < 0) {
			try {
				size = encode().length;
			} catch (IOException ex) {
				return -1;
			}
		}
		return size;
	}

	private byte[] encode() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		properties.store(out, comment);
		return out.toByteArray();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(encode());
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new ByteArrayOutputStream();
	}

	@Override
	public void finish(OutputStream out) throws IOException {
		byte[] content = ((ByteArrayOutputStream) out).toByteArray();
		properties.clear();
		properties.load(new ByteArrayInputStream(content));
		size = content.length;
	}

	@Override
	public Icon getIcon() {
		return null;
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
