package com.lf.commons.docking.tabs;

import com.lf.commons.db.AbstractDatabase;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.h.tabs.TabHostBase;

/**
 * Creates the tab host of a database session (see
 * {@link com.lf.commons.printing2.DatabaseSessionTask}) and adds it to the tab container.
 */
public interface TabFactory {
	/**
	 * @param database the connector of the session's database
	 * @param title the title of the host's tab
	 * @param tooltip the tool tip of the host's tab (the connection's state)
	 * @param show true to show the container with the new tab
	 * @return the host, added to the container
	 */
	TabHostBase createTab(TabContainer container, ConnectionDescriptor connection, AbstractDatabase database,
			String title, String tooltip, boolean show);
}
