package com.lf.commons.ui.cells;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a date in a table cell in a short format, and in a long format as its tool tip.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {
    private final DateFormat format;
    private final DateFormat toolTipFormat;

    public DateCellRenderer(DateFormat format, DateFormat toolTipFormat) {
        this.format = format;
        this.toolTipFormat = toolTipFormat;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
        // Called first for the selection and focus colours; its text is replaced below.
        super.getTableCellRendererComponent(table, value, selected, focus, row, column);
        // Null and anything that is not a Date show as empty.
        setText(value instanceof Date date ? format.format(date) : "");
        // A null tip removes the tool tip, rather than showing an empty one.
        setToolTipText(value instanceof Date date ? toolTipFormat.format(date) : null);
        return this;
    }
}
