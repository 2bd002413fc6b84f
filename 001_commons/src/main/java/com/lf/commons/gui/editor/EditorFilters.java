package com.lf.commons.gui.editor;

import com.lf.commons.io.FileEntry;

import java.io.File;
import java.util.Locale;

import org.apache.commons.vfs2.FileObject;

/**
 * The file filter of a document's own type, which the editor offers when it is saved under
 * another name.
 */
public class EditorFilters {
	private EditorFilters() {
	}

	/** The filter of the file's extension, or null if its name has none. */
	public static FileEntry fileFilterFor(File file) {
		return filterFor(file.getName());
	}

	public static FileEntry urlFilterFor(FileObject object) {
		// Uses only the last part of the name, without its folder.
		return filterFor(object.getName().getBaseName());
	}

	private static FileEntry filterFor(String name) {
		int dot = name.lastIndexOf('.');
		// No dot, a leading dot (".profile") or a trailing dot gives no filter. "report.tar.gz"
		// gives "gz", described as "GZ".
		if (dot <= 0 || dot == name.length() - 1) return null;
		String extension = name.substring(dot + 1);
		// Locale.ROOT keeps the upper-casing the same whatever the default locale is.
		return new FileEntry(new String[] { extension }, extension.toUpperCase(Locale.ROOT), true, extension);
	}
}
