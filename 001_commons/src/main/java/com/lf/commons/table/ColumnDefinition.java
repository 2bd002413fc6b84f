package com.lf.commons.table;

/**
 * A column of a {@link TablePanel}: its title, the name its renderer is set by, and whether it is
 * shown.
 */
public class ColumnDefinition extends ColumnInfo {

	public ColumnDefinition(String title, String name, boolean visible) {
		// The title comes first here but second in ColumnInfo.
		super(name, title, visible);
	}
}
