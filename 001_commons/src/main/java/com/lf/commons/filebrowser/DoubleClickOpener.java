package com.lf.commons.filebrowser;

import com.lf.commons.ui.table.FileRow;
import com.lf.commons.vfs.session.VFSSessionTab;
import com.lf.vfslib.net.VFSUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.apache.commons.vfs2.FileObject;

/**
 * When a directory is double-clicked, move into it.
 */
class DoubleClickOpener extends MouseAdapter {
	final FileBrowserPanel owner;

	DoubleClickOpener(FileBrowserPanel panel) {
		super();

		this.owner = panel;
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent event) {
		// Only the second press of a double click acts; single presses are left to the table's own
		// selection.
		if (event.getClickCount() != 2)
			return;

		int selectedRow = owner.fileTable.getSelectedRow();
		if (selectedRow == -1)
			return;

		FileRow row = (FileRow) owner.fileTable.getValueAt(selectedRow, 0);
		FileObject file = (FileObject) row.userObject;

		/* if the parent path is selected, move up one level */
		if (file.equals(VFSSessionTab.parentPlaceholder)) {
			owner.navigationPanel.moveUp();

			/* deselect the parent row after switching */
			SwingUtilities.invokeLater(() -> owner.fileTable.clearSelection());

			return;
		}

		// The directory check may reach a remote file system, so it runs off the event dispatch
		// thread; UI changes go back to it through invokeLater.
		new Thread(() -> {
			if (VFSUtils.isDirectory(file, false)) {
				/* set to new file */
				owner.fileSystemPanel.setCurrentFolder(file);

				/* de-select after setting the file */
				SwingUtilities.invokeLater(() -> owner.fileTable.clearSelection());
			}
		}, "[commons] VFS Panel").start();
	}
}
