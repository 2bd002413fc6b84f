package com.lf.commons.dialog;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Selects a row of the release notes dialog's products table (1) or entries table (2), and scrolls
 * it into view, on the event thread.
 */
class EntrySelector {
	private final ReleaseNotesDialog dialog;
	private final int table;
	private final int row;

	EntrySelector(ReleaseNotesDialog dialog, int table, int row) {
		this.dialog = dialog;
		this.table = table;
		this.row = row;
	}

	void execute() {
		SwingUtilities.invokeLater(() -> {
			// 1 selects the products table; any other value selects the entries table.
			JTable target = table == 1 ? dialog.productTable : dialog.entryTable;
			// The row must lie within the table's rows, or JTable throws IllegalArgumentException.
			target.setRowSelectionInterval(row, row);
			target.scrollRectToVisible(target.getCellRect(row, 0, true));
		});
	}
}
