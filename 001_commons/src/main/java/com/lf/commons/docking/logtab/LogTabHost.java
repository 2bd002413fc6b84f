package com.lf.commons.docking.logtab;

import com.lf.commons.core.Localizer;
import com.lf.commons.docking.tabs.LogTab;
import com.lf.commons.docking.tabs.LogWindow;
import com.lf.commons.h.logtab.TabbedPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

/**
 * The output window: a docked tab window that holds the program's log tabs. It stays docked
 * when its last tab is closed.
 */
public class LogTabHost extends TabbedPanel implements LogWindow {
	@I18nBundle(entries = { @I18nEntry(key = "TITLE", value = "Output"),
			@I18nEntry(key = "TOOLTIP", value = "Shows the log files of the program") })
	public LogTabHost() {
		// The TOOLTIP entry is stored as the description.
		this.settings.title = Localizer.getString(LogTabHost.class, "TITLE");
		this.settings.description = Localizer.getString(LogTabHost.class, "TOOLTIP");
		this.settings.groupName = LogTabHost.class.getSimpleName();
		// The window stays docked even with no tabs.
		this.closeWhenEmpty = false;
	}

	@Override
	public String addTab(LogTab tab) {
		return addItem(tab);
	}

	@Override
	public void selectTab(String id) {
		selectItem(id);
	}
}
