package com.lf.commons.view.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a text in a table cell, with the whole text as its tool tip for when the cell cuts it off.
 */
public class StringCellRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
        super.getTableCellRendererComponent(table, value, selected, focus, row, column);
        // The renderer component is reused for every cell, so the tool tip is reset each time;
        // null or empty text gets none.
        setToolTipText(value != null && !value.toString().isEmpty() ? value.toString() : null);
        return this;
    }
}
