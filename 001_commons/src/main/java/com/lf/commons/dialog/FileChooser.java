package com.lf.commons.dialog;

import com.lf.commons.io.FileEntry;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Asks the user for local files or folders.
 */
public class FileChooser {
	public static final int DEFAULT_OPTIONS = 0;

	private FileChooser() {
	}

	/**
	 * Shows an open dialog and returns the chosen files, or null if it was cancelled.
	 *
	 * @param selectionMode 0 files, 1 folders
	 * @param filter shows only the entries it accepts, if not null
	 */
	public static File[] chooseFiles(Component parent, String title, String helpId, FileEntry[] filters,
			boolean multiSelection, FileEntry selectedFilter, int selectionMode, boolean mustExist, File directory,
			Object registry, String dialogId, int options, String defaultName, Object accessory, Object preview,
			FileFilter filter) {
		final File[][] chosen = new File[1][];
		Runnable runnable = () -> {
			JFileChooser chooser = new JFileChooser(directory);
			chooser.setDialogTitle(title);
			chooser.setMultiSelectionEnabled(multiSelection);
			chooser.setFileSelectionMode(selectionMode == 1 ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
			if (filter != null)
				chooser.setFileFilter(filter);
			if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
				chosen[0] = multiSelection ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
		};
		try {
			if (SwingUtilities.isEventDispatchThread())
				runnable.run();
			else
				SwingUtilities.invokeAndWait(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chosen[0];
	}
}
