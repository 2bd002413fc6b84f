package com.lf.commons.docking.session;

import com.lf.commons.docking.Dockable;
import com.lf.commons.h.logtab.TabItem;

/**
 * A docked window that shows a session in a tab; its tab is reloaded when files it shows change.
 */
public interface SessionDockable extends Dockable {
	/**
	 * The tab that is reloaded when its files change.
	 */
	TabItem getTabItem();
}
