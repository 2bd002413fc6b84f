/*
 * Does for the network table what the local double-click listener does, but runs the check on a
 * new thread, since asking VFSUtils whether the row is a file may reach a remote system.
 */
package com.lf.commons.chooser;

import com.lf.commons.ui.table.FileRow;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.apache.commons.vfs2.FileObject;

/**
 * Advances the wizard when a file in the network file table is double-clicked.
 */
class VfsClickListener extends MouseAdapter {

	final JTable table;
	final ComboChooser owner;

	VfsClickListener(ComboChooser owner, JTable table) {
		super();
		this.owner = owner;
		this.table = table;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getClickCount() == 2 && table.getSelectedRowCount() == 1) {

			// The row is read inside the thread, so it reflects the selection when the thread
			// runs, and any button press also happens on this thread.
			new Thread(() -> {

				int row = table.getSelectedRow();
				FileObject file = (FileObject)((FileRow)table.getValueAt(row, 0)).userObject;

				int mode = owner.vfsPanel.getSelectionMode();
				// Uses the network panel's own selection mode, and folders never advance the
				// wizard.
				if (VFSUtils.isFile(file, false) && (mode == JFileChooser.FILES_ONLY || mode == JFileChooser.FILES_AND_DIRECTORIES)) {
					if (owner.actionHandler.isButtonEnabled(4))
						owner.actionHandler.clickButton(4);
					else if (owner.actionHandler.isButtonEnabled(1))
						owner.actionHandler.clickButton(1);
				}

			}, "[commons] Combo Chooser Page").start();
		}
	}

}
