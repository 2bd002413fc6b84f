/*
 * Listens for double clicks on the local file table. When exactly one row is selected and it holds
 * a regular file that the local panel's mode permits, it presses the wizard's button 4 if enabled,
 * else button 1.
 */
package com.lf.commons.chooser;

import com.lf.commons.ui.table.FileRow;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTable;

/**
 * Advances the wizard when a file in the file system table is double-clicked.
 */
class FileSystemClickListener extends MouseAdapter {

	final JTable table;
	final ComboChooser owner;

	FileSystemClickListener(ComboChooser owner, JTable table) {
		super();
		this.owner = owner;
		this.table = table;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getClickCount() == 2 && table.getSelectedRowCount() == 1) {
			
			int row = table.getSelectedRow();
			// Column 0 must hold a FileRow whose userObject is a File, or these casts fail.
			File file = (File)((FileRow)table.getValueAt(row, 0)).userObject;
			
			int mode = owner.fileSystemPanel.getSelectionMode();
			// Double-clicking a folder, or any file in DIRECTORIES_ONLY mode, does nothing here.
			if (file.isFile() && (mode == JFileChooser.FILES_ONLY || mode == JFileChooser.FILES_AND_DIRECTORIES)) {
				if (owner.actionHandler.isButtonEnabled(4))
					owner.actionHandler.clickButton(4);
				else if (owner.actionHandler.isButtonEnabled(1))
					owner.actionHandler.clickButton(1);
			}
		}
	}

}
