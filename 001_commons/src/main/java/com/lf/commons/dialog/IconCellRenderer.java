/*
 * Renders a table cell's value as a centred icon with no text.
 */
package com.lf.commons.dialog;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.lf.commons.ui.IconLoader;

/**
 * Shows a table cell's icon, centred, without text.
 */
class IconCellRenderer extends DefaultTableCellRenderer {
	IconCellRenderer(ReleaseNotesDialog dialog, IconLoader icons) {
		setHorizontalAlignment(CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
		// Passing null as the value keeps the default renderer from writing the icon's toString as
		// text, while it still applies the selection and focus colours.
		super.getTableCellRendererComponent(table, null, selected, focused, row, column);
		setIcon((Icon) value);
		return this;
	}
}
