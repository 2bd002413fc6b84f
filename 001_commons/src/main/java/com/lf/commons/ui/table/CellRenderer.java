package com.lf.commons.ui.table;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * The table cell renderer of the diagnostics pages: a cell's value as text.
 */
public class CellRenderer extends DefaultTableCellRenderer {
}
