package com.lf.commons.docking.search;

import com.lf.commons.codec.Configuration;

/**
 * How a search pattern matches entry names, read from the search settings: match mode 1 takes
 * the pattern as a wildcard pattern ('*' any characters, '?' one), mode 2 as a regular
 * expression; with auto validation a regular expression is checked while it is typed.
 */
public class SearchCriteria {
	public static final int MODE_WILDCARD = 1;
	public static final int MODE_REGEX = 2;

	private final Configuration configuration;

	public SearchCriteria(Configuration configuration) {
		this.configuration = configuration;
	}

	public int getMatchMode() {
		// A missing setting means wildcard matching. Any other stored value is returned as it is.
		return configuration.getInt("FileSearch:matchMode", MODE_WILDCARD);
	}

	public boolean isAutoValidate() {
		// Auto validation is on unless the setting turns it off.
		return configuration.getBoolean("FileSearch:autoValidate", true);
	}
}
