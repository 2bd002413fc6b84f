package com.lf.commons.filecopy;

import java.io.File;

import javax.swing.JMenuItem;

import org.apache.commons.vfs2.FileObject;

/**
 * Takes part in what a file window does with its entries: adds items to its context menu and
 * opens, edits or hex-edits the files it handles.
 */
public interface EntryFilter {
	/** The menu items for the selected files; a null item stands for a separator. */
	JMenuItem[] getMenuItems(File[] files);

	/**
	 * Opens the files this filter handles and returns them; with test true nothing is opened,
	 * only the files it would handle are returned.
	 */
	File[] filterOpen(File[] files, boolean test);

	/** Like {@link #filterOpen(File[], boolean)}, for editing. */
	File[] filterEdit(File[] files, boolean test);

	/** Opens the files this filter handles in a hex editor and returns them. */
	File[] filterHexEdit(File[] files);

	/** The same for the files of a network file system. */
	JMenuItem[] getMenuItems(FileObject[] files);

	/**
	 * Like the File methods: with test true nothing is opened, and the entries it would handle are
	 * returned.
	 */
	FileObject[] filterOpen(FileObject[] files, boolean test);

	FileObject[] filterEdit(FileObject[] files, boolean test);

	FileObject[] filterHexEdit(FileObject[] files);
}
