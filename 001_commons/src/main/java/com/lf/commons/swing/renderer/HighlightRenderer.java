/*
 * Lets DefaultTableCellRenderer prepare each cell, then asks the condition about that component at
 * the view row and column. Highlighted cells take the given colours even while selected; the
 * others take the table's selection or normal colours.
 */
package com.lf.commons.swing.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/** Renders the cells that the condition names in the highlight colours, the others as usual. */
public class HighlightRenderer extends DefaultTableCellRenderer {
    private final HighlightCondition condition;
    private final java.awt.Color background;
    private final java.awt.Color foreground;

    public HighlightRenderer(HighlightCondition condition, java.awt.Color background, java.awt.Color foreground) {
        this.condition = condition;
        this.background = background;
        this.foreground = foreground;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, selected, focused, row, column);
        boolean highlighted = condition.isHighlighted(component, row, column);
        // Every branch sets a colour, so a highlight never stays on the shared renderer component
        // for the next cell painted.
        component.setBackground(highlighted ? background : selected ? table.getSelectionBackground() : table.getBackground());
        component.setForeground(highlighted ? foreground : selected ? table.getSelectionForeground() : table.getForeground());
        return component;
    }
}
