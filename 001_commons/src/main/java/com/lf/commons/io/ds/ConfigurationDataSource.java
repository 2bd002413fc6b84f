package com.lf.commons.io.ds;

import com.lf.commons.codec.Configuration;
import com.lf.commons.io.DataSourceUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.swing.Icon;

/**
 * A data source holding a {@link Configuration} in memory; its content is the configuration in
 * properties form, and what is written to it is read into the configuration.
 */
public class ConfigurationDataSource extends DataSourceUnit {
	private final Configuration configuration;

	/**
	 * @param contentType the content type, or null for plain text
	 * @param size the size of the content in bytes, or -1 to have it computed
	 */
	public ConfigurationDataSource(String name, String path, Date date, String contentType, Configuration configuration, int size) {
		this.name = name;
		this.path = path;
		this.date = date;
		this.type = contentType != null ? contentType : "text/plain";
		this.configuration = configuration;
		// A negative size is left for getSize to compute.
		this.size = size;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	@Override
	public long getSize() {
		// Computed once and then cached, so later changes to the configuration don't change the
		// size until finish. A failed encoding is not cached and returns -1.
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
		configuration.saveProperties(out);
		return out.toByteArray();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Each read encodes the configuration as it is now, which may no longer match a cached
		// size.
		return new ByteArrayInputStream(encode());
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new ByteArrayOutputStream();
	}

	@Override
	public void finish(OutputStream out) throws IOException {
		byte[] content = ((ByteArrayOutputStream) out).toByteArray();
		// The configuration is cleared first, so keys missing from the written text are removed. A
		// failing load leaves it with only the keys read so far.
		configuration.clear();
		configuration.loadProperties(new ByteArrayInputStream(content));
		// Set only after the load succeeds.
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
