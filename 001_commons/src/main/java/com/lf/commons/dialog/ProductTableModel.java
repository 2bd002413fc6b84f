/*
 * Serves the release notes dialog's products table from its productRows; EntryTableModel reuses it
 * by overriding getRows and passing its own column classes.
 */
package com.lf.commons.dialog;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * The release notes dialog's products table: the product rows' name and release date, not
 * editable.
 */
class ProductTableModel extends AbstractTableModel {
	final ReleaseNotesDialog dialog;
	private final String[] columnNames;
	private final Class<?>[] columnClasses;

	ProductTableModel(ReleaseNotesDialog dialog, String[] columnNames) {
		// Default columns: the name as String, the release date as Date.
		this(dialog, columnNames, new Class<?>[] { String.class, Date.class });
	}

	ProductTableModel(ReleaseNotesDialog dialog, String[] columnNames, Class<?>[] columnClasses) {
		this.dialog = dialog;
		this.columnNames = columnNames;
		this.columnClasses = columnClasses;
	}

	/**
	 * Read anew at each call, so the row count and the cells follow whichever array the dialog
	 * holds at that moment.
	 */
	Object[][] getRows() {
		return dialog.productRows;
	}

	@Override
	public int getRowCount() {
		return getRows().length;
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
		return columnClasses[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		return getRows()[row][column];
	}
}
