package com.lf.commons.docking.search;

import com.lf.commons.codec.Configuration;
import com.lf.commons.docking.dialogs.SearchDialog;

/**
 * The options of the file search of a window: its settings, the criteria read from them and
 * the search controls. No search dialog is docked here, so {@link #getDialog()} is null.
 */
public class SearchOptions {
	private final Configuration configuration;
	private final SearchCriteria criteria;
	private final SearchControls controls = new SearchControls();

	public SearchOptions(Configuration configuration) {
		this.configuration = configuration;
		// The criteria read the configuration on every call, so changed settings are seen without
		// a new SearchOptions.
		this.criteria = new SearchCriteria(configuration);
	}

	public SearchControls getSearchControls() {
		return controls;
	}

	public SearchCriteria getCriteria() {
		return criteria;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void validate() {
	}

	/**
	 * Always null, so callers must handle having no dialog.
	 */
	public SearchDialog getDialog() {
		return null;
	}

	/**
	 * Always null as well.
	 */
	public String getMessage() {
		return null;
	}
}
