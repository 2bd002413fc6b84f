package com.lf.commons.io.ds;

import com.lf.commons.io.DataSourceUnit;

import java.io.File;

/**
 * A text file, such as a log file, as a data source of plain text.
 */
public class TextDataSource extends FileDataSource {
	public TextDataSource(File file) {
		// The name is never guessed from, so "app.log" is still typed as plain text.
		super("text/plain", file, DataSourceUnit.ACTION_FILE_OPEN);
	}
}
