package com.lf.commons.ui.table;

import com.lf.commons.gui.table.LinkValue;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a {@link LinkValue} as an underlined blue link with its tool tip; a link without an
 * action as plain text.
 */
public class LinkRenderer extends DefaultTableCellRenderer {
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		setForeground(null);
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof LinkValue link) {
			setToolTipText(link.getTooltip());
			if (link.isActive()) {
				setText("<html><u>" + link.getLabel() + "</u></html>");
				if (!isSelected)
					setForeground(Color.BLUE);
			}
			else
				setText(link.getLabel());
		}
		else
			setToolTipText(null);
		return this;
	}
}
