package com.lf.commons.docking.vfs;

import com.lf.commons.docking.Dockable;
import com.lf.commons.h.logtab.TabItem;

/**
 * The docked window of the network sessions: while one is docked, network files can be opened and
 * edited. Its selected tab is the current session.
 */
public interface VFSSession extends Dockable {
	TabItem getSelectedItem();
}
