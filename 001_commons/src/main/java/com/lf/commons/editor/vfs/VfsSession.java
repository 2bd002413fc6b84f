package com.lf.commons.editor.vfs;

import com.lf.vfslib.net.VFSConnection;

/**
 * A network session: the connection it browses.
 */
public interface VfsSession {
	/**
	 * saveAsUrl preselects this connection in the network save dialog.
	 */
	VFSConnection getConnection();
}
