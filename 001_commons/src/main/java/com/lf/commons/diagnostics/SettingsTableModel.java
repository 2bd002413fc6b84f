package com.lf.commons.diagnostics;

import java.awt.Component;
import java.util.function.Supplier;

import javax.swing.table.AbstractTableModel;

/**
 * The read-only table of a diagnostics page: the page's current rows under its column names.
 */
class SettingsTableModel extends AbstractTableModel {
	/**
	 * Called on every row count and cell read, so the table always shows the page's current rows.
	 * Each row needs at least as many cells as there are column names.
	 */
	private final Supplier<Object[][]> rows;
	private final Class[] columnClasses;
	private final String[] columnNames;

	SettingsTableModel(Supplier<Object[][]> rows, Class[] columnClasses, String[] columnNames) {
		this.rows = rows;
		this.columnClasses = columnClasses;
		this.columnNames = columnNames;
	}

	/** A fixed table, shown until the page has built its own. */
	SettingsTableModel(Component page, Object[][] data, String[] columnNames) {
		this(() -> data, null, columnNames);
	}

	@Override
	public int getRowCount() {
		return rows.get().length;
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Without column classes every column counts as Object.
		return columnClasses != null ? columnClasses[column] : Object.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return rows.get()[row][column];
	}
}
