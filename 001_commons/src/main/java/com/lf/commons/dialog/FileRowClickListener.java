/*
 * Closes the network file dialog on a double-click: the single selected row's file is checked on
 * its own thread, and when it is a file and the dialog's selection mode is 0 or 2, the dialog gets
 * result 1 and is hidden.
 */
package com.lf.commons.dialog;

import com.lf.commons.ui.table.FileRow;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.apache.commons.vfs2.FileObject;

class FileRowClickListener extends MouseAdapter {
	FileRowClickListener(final NetworkFileDialog parent) {
		this.dialog = parent;
	}

	// *****************************************************************
	//
	//                                                             EVT

	/* (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(final MouseEvent evt) {
		// Only the second press of a double-click with exactly one selected row counts; any other
		// press falls through untouched.
		if (evt.getClickCount() == 2 && this.dialog.vfsPanel.getTable().getSelectedRowCount() == 1) {
			int selectedRow = this.dialog.vfsPanel.getTable().getSelectedRow();
			Object value = ((FileRow)this.dialog.vfsPanel.getTable().getValueAt(selectedRow, 0)).userObject;
			// A column-0 user object that is not a FileObject becomes null, which the check in the
			// thread then rejects.
			final org.apache.commons.vfs2.FileObject file = (value instanceof org.apache.commons.vfs2.FileObject) ? (FileObject)value : null;

			// Doppelklick auf eine Datei schliesst den Dialog
			(new Thread(() -> {
				// The mode lookup and the VFS file test run on this new thread, so mousePressed
				// returns without waiting for them.
				final int filterIndex = this.dialog.vfsPanel.getSelectionMode();
				if ((file != null) && VFSUtils.isFile(file, false)  && ((filterIndex == 0) || (filterIndex == 2))) {
					this.dialog.result = 1;
					this.dialog.setVisible(false);
				}
			}, "[commons] VFS Dialog")).start();
		}
	}


	// *****************************************************************
	//
	//                                                         DATA(EX)

	private final NetworkFileDialog dialog;
}

// end-of-file
