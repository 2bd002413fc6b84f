/*
 * Serves the register dialog's features table from the dialog's own fields, read anew at each
 * call: rows from featureRows, column types from columnClasses.
 */
package com.lf.commons.dialog;

import javax.swing.table.AbstractTableModel;

/**
 * The register dialog's features table: its feature rows (feature, value), not editable.
 */
class FeatureTableModel extends AbstractTableModel {
	private final RegisterDialog dialog;
	private final String[] columnNames;

	FeatureTableModel(RegisterDialog dialog, String[] columnNames) {
		this.dialog = dialog;
		this.columnNames = columnNames;
	}

	@Override
	public int getRowCount() {
		// A null featureRows counts as an empty table, so the table can be shown before any rows
		// are set.
		return dialog.featureRows != null ? dialog.featureRows.length : 0;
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
		return dialog.columnClasses[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		return dialog.featureRows[row][column];
	}
}
