package com.lf.commons.printing2;

import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

/**
 * The texts shared by the database tasks.
 */
public final class PrintStrings {
	/**
	 * The constructor is never called; the entry is found through this class.
	 */
	@I18nBundle(entries = { @I18nEntry(key = "UNKNOWN_CONNECTION", text = "Unknown Connection") })
	private PrintStrings() {
	}
}
