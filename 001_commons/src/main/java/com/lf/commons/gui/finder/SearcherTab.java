package com.lf.commons.gui.finder;

import com.lf.commons.core.Localizer;
import com.lf.commons.docking.DockingPanel;
import com.lf.commons.docking.search.SearchResultsView;
import com.lf.commons.h.logtab.TabItem;
import com.lf.commons.h.logtab.TabListener;
import com.lf.commons.h.logtab.TabbedPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.vfs.tabs.SessionListener;

import javax.swing.SwingUtilities;

/**
 * The search window: a docked tab window that shows the results of the local and the network
 * searches, a tab each. A new search takes the window out of the docking panel; its results dock
 * it again.
 */
public class SearcherTab extends TabbedPanel implements SearchResultsView, TabListener, SessionListener {
	private final DockingPanel host;
	private final int location;

	@I18nBundle(entries = { @I18nEntry(key = "TITLE", value = "Search Results"),
			@I18nEntry(key = "TOOLTIP", value = "Shows the entries found by the searches") })
	public SearcherTab(DockingPanel host, int location) {
		this.settings.title = Localizer.getString(SearcherTab.class, "TITLE");
		this.settings.description = Localizer.getString(SearcherTab.class, "TOOLTIP");
		this.settings.groupName = SearcherTab.class.getSimpleName();
		// Keeps the window when its last results tab is closed.
		this.closeWhenEmpty = false;
		this.host = host;
		this.location = location;
	}

	/** A local search's results (the search task hands them to its tab listeners). */
	@Override
	public void onItemAdded(TabbedPanel panel, String id, TabItem item) {
		// The panel and id are ignored; the file search passes both as null.
		resultsFound(item);
	}

	@Override
	public void resultsFound(TabItem results) {
		// The results can arrive from the search's own thread. Docking and tab changes are
		// therefore run on the Swing event thread.
		SwingUtilities.invokeLater(() -> {
			// Docks the window again if a new search took it out. It must be docked before the tab
			// is added and shown.
			if (!host.isItemShown(this))
				host.addItem(this, location);
			selectItem(addItem(results));
			host.showItem(this);
		});
	}
}
