package com.lf.commons.editor;

import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.vfs.VFSSession;
import com.lf.commons.editor.vfs.VfsSession;

/**
 * Finds the network session of a docking panel.
 */
public class VfsSessions {
	/**
	 * Only static helpers, so it is never instantiated.
	 */
	private VfsSessions() {
	}

	/** The selected session of the panel's network window, or null where none is docked or selected. */
	public static VfsSession getSession(DockingPanel panel) {
		// A null panel, or a panel with no network window docked, gives null.
		VFSSession window = panel != null ? (VFSSession) panel.findItemByClass(VFSSession.class) : null;
		// Null unless the selected item is a VfsSession.
		return window != null && window.getSelectedItem() instanceof VfsSession session ? session : null;
	}
}
