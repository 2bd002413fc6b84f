package com.lf.commons.chooser;

import com.lf.commons.ui.table.FileRow;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTable;

/**
 * Mouse listener that confirms the wizard step on a double click on a file
 */
class FileTableMouseListener extends MouseAdapter {
	// //////////////////////////////////////////////////////////
	// Members
	// //////////////////////////////////////////////////////////

	// File chooser instance
	final FileChooserPanel owner;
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
	 * @param fileChooser
	 *            The file chooser instance
	 */
	FileTableMouseListener(FileChooserPanel fileChooser, JTable table) {
		// The panel is kept in order to reach its fileSystemPanel and listener at click time, not
		// at construction time.
		owner = fileChooser;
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
			// The selected row
			int row = table.getSelectedRow();
			// Get the file object
			File file = (File) ((FileRow) table.getValueAt(row, 0)).userObject;
			// Selection mode
			int selectionMode = owner.fileSystemPanel.getSelectionMode();
			// Ensure a file
			if (file.isFile() && ((selectionMode == JFileChooser.FILES_ONLY) || (selectionMode == JFileChooser.FILES_AND_DIRECTORIES))) {
				// Check, if the "OK" button is enabled, and activate it
				if (owner.listener.isButtonEnabled(4)) {
					// Only a double click on exactly one regular file triggers the buttons. Button
					// 4 takes precedence over button 1.
					owner.listener.clickButton(4);
				} else if (owner.listener.isButtonEnabled(1)) {
					owner.listener.clickButton(1);
				}
			}
		}
	}
}
