package com.lf.commons.dialog.options;

import com.lf.commons.codec.Configuration;

/**
 * The editor window's policies, kept under the unit id of this class: the most documents open at
 * once, whether the documents open at the end are opened again at the start, and what closing
 * changed documents does.
 */
public class AutoOffPolicy {
	/** Load mode: the documents open at the end are not opened again. */
	public static final int NONE = 0;
	/** Load mode: the documents open at the end are opened again at the start. */
	public static final int RESTORE = 1;
	/**
	 * Documents left open are not opened again unless the setting says so.
	 */
	public static final int DEFAULT_LOAD_MODE = NONE;
	/** Close mode: the user chooses which changed documents are saved. */
	public static final int ASK_SELECTION = 0;
	/** Close mode: every changed document is saved. */
	public static final int SAVE_ALL = 1;
	/** Close mode: the changes are dropped. */
	public static final int DISCARD = 2;

	private AutoOffPolicy() {
	}

	/** The most documents open at once (below 1: no limit). */
	public static int readMaxTabs(String id, Configuration config, int fallback) {
		// The key is the id followed by ":maxTabs"; the fallback applies where the key is missing.
		return config.getInt(id + ":maxTabs", fallback);
	}

	public static int readLoadMode(String id, Configuration config, int fallback) {
		// Meant as NONE or RESTORE; the stored value is returned without a check.
		return config.getInt(id + ":loadMode", fallback);
	}

	public static int readCloseMode(String id, Configuration config, int fallback) {
		// Meant as ASK_SELECTION, SAVE_ALL or DISCARD; the stored value is returned without a
		// check.
		return config.getInt(id + ":closeMode", fallback);
	}
}
