package com.lf.commons.chooser;

import com.lf.commons.ui.table.FileRow;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.apache.commons.vfs2.FileObject;

/**
 * Mouse listener that confirms the wizard step on a double click on a VFS file
 */
class VfsTableMouseListener extends MouseAdapter {
	// //////////////////////////////////////////////////////////
	// Members
	// //////////////////////////////////////////////////////////

	// File chooser instance
	final VfsFileChooserPanel owner;
	// The table
	final JTable table;

	// //////////////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////////////

	/**
	 * Constructor
	 * 
	 * @param table
	 *            The corresponding table
	 * @param vfsFileChooser
	 *            The file chooser instance
	 */
	VfsTableMouseListener(VfsFileChooserPanel vfsFileChooser, JTable table) {
		// The owner's listener is read on each click, so setListener must have been called before
		// the user double-clicks.
		owner = vfsFileChooser;
		this.table = table;
	}

	/**
	 * Mouse pressed event
	 * 
	 * @param e
	 *            The mouse event
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// If double click, press "OK" button
		if ((e.getClickCount() == 2) && (table.getSelectedRowCount() == 1)) {
			// The VFS file check can be slow (for example on a remote filesystem), so it runs off
			// the event thread. The row, the table value and the button clicks are then accessed
			// from this worker thread, and the selection may have changed by the time the row is
			// read.
			new Thread(() -> {
                // The selected row
                int row = table.getSelectedRow();
                // Get the file object
                FileObject file = (FileObject) ((FileRow) table.getValueAt(row, 0)).userObject;
                // Selection mode
                int selectionMode = owner.fileSystemPanel.getSelectionMode();
                // Ensure a file
                if ((VFSUtils.isFile(file, false)) && ((selectionMode == JFileChooser.FILES_ONLY) || (selectionMode == JFileChooser.FILES_AND_DIRECTORIES))) {
                    // Check, if the "OK" button is enabled, and activate it
                    if (owner.listener.isButtonEnabled(4)) {
                        // Button 4 is tried first, then button 1, matching the local-file listener
                        // and the Enter key.
                        owner.listener.clickButton(4);
                    } else if (owner.listener.isButtonEnabled(1)) {
                        owner.listener.clickButton(1);
                    }
                }
            }, "[commons] VFS Finder").start();
		}
	}
}
