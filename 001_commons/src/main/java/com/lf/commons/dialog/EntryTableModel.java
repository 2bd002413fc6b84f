package com.lf.commons.dialog;

import java.util.Date;

import javax.swing.ImageIcon;

/**
 * The release notes dialog's entries table: the (filtered) entry rows' type icon, title and date.
 */
class EntryTableModel extends ProductTableModel {
	EntryTableModel(ReleaseNotesDialog dialog, String[] columnNames) {
		super(dialog, columnNames, new Class<?>[] { ImageIcon.class, String.class, Date.class });
	}

	@Override
	Object[][] getRows() {
		return dialog.entryRows;
	}
}
