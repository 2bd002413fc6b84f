package com.lf.commons.ui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.lf.commons.gui.table.LinkValue;

/**
 * Shows a {@link LinkValue} as an underlined link; a link without URL or action is left empty.
 */
public class LinkRenderer extends DefaultTableCellRenderer {
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
        // Passing null leaves the default text empty; super still sets selection colours and the
        // focus border.
        super.getTableCellRendererComponent(table, null, selected, focus, row, column);
        LinkValue link = value instanceof LinkValue l && l.isActive() ? l : null;
        setText(link != null ? "<html><u>" + link.getText() + "</u></html>" : "");
        setToolTipText(link != null ? link.getToolTip() : null);
        // A selected row keeps the selection foreground that super set.
        if (!selected) setForeground(Color.BLUE);
        return this;
    }
}
