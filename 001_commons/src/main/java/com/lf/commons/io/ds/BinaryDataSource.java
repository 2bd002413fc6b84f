package com.lf.commons.io.ds;

import com.lf.commons.io.DataSourceUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.swing.Icon;

/**
 * A data source holding bytes in memory; what is written to it replaces them.
 */
public class BinaryDataSource extends DataSourceUnit {
	private byte[] bytes;

	/**
	 * @param size the size of the content in bytes, or -1 for the length of the bytes
	 */
	public BinaryDataSource(String name, String path, Date date, String contentType, byte[] bytes, int size) {
		this.name = name;
		this.path = path;
		this.date = date;
		this.type = contentType;
		this.bytes = bytes;
		// A negative size takes the array's length, which requires non-null bytes. An explicit
		// size is kept even if it differs from the array.
		this.size = size < 0 ? bytes.length : size;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(bytes);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// Each call returns a fresh buffer that changes nothing until it is passed to finish.
		return new ByteArrayOutputStream();
	}

	@Override
	public void finish(OutputStream out) throws IOException {
		// Only a stream from getOutputStream works here; any other kind throws ClassCastException.
		bytes = ((ByteArrayOutputStream) out).toByteArray();
		size = bytes.length;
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
