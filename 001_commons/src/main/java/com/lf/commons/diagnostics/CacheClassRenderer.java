package com.lf.commons.diagnostics;

import com.lf.commons.ui.table.CellRenderer;

import javax.swing.JTable;

/**
 * Renders Class values in the object type column of a CachePanel table.
 */
class CacheClassRenderer
	extends CellRenderer {
	final CachePanel owner;

	CacheClassRenderer(CachePanel parent) {
		owner = parent;
	}

	@Override
	public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// The value is read back through the owner's table; a non-Class value
		// in this column is shown as its plain text.
		Object cellValue = owner.table.getValueAt(row, column);
		if (cellValue instanceof Class) {
			Class objectClass = (Class) cellValue;
			setText(objectClass.getSimpleName());
			setToolTipText(objectClass.getName());
		} else {
			setText(cellValue == null ? "" : cellValue.toString());
			setToolTipText(null);
		}

		return this;
	}
}
