package com.lf.commons.dialog;

import javax.swing.table.DefaultTableModel;

/**
 * The register dialog's features table before the dialog is set up: the given rows, not editable.
 */
class EmptyFeatureTableModel extends DefaultTableModel {
	EmptyFeatureTableModel(RegisterDialog dialog, Object[][] rows, String[] columnNames) {
		super(rows, columnNames);
	}

	/**
	 * No cell is editable, whatever the rows hold.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
