/*
 * Holds a column's name, title and visibility, set once by the constructor and never changed
 * afterwards.
 */
package com.lf.commons.table;

/**
 * Name, title and visibility of a table column.
 */
public class ColumnInfo {

	private final String name;
	private final String title;
	private final boolean visible;

	public ColumnInfo(String name, String title, boolean visible) {
		this.name = name;
		this.title = title;
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public boolean isVisible() {
		return visible;
	}
}
