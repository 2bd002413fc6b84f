package com.lf.commons.virtual;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.VFS;

/**
 * Stand-in entries of the network views (the parent row, "reading..."): entries of commons-vfs2's
 * in-memory file system, which no connection lists.
 */
public final class VirtualFiles {
	/**
	 * Numbers the entries so each ram: path is new; guarded by the class lock.
	 */
	private static int count;

	private VirtualFiles() {
	}

	/** An entry without a name of its own. */
	public static synchronized FileObject createEmpty() {
		try {
			return VFS.getManager().resolveFile("ram:///placeholder" + (++count));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An entry whose name is the label. */
	public static synchronized FileObject createLabeled(String label) {
		try {
			// A child of a fresh empty entry, so two equal labels still give distinct entries.
			return createEmpty().resolveFile(label);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
