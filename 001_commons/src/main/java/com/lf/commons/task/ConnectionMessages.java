package com.lf.commons.task;

import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;

/**
 * The texts shared by the network connections' tasks and views.
 */
public final class ConnectionMessages {
	/**
	 * Holds only the bundle's texts; it is never instantiated.
	 */
	@I18nBundle(entries = { @I18nEntry(key = "UNKNOWN_CONNECTION", text = "Unknown Connection") })
	private ConnectionMessages() {
	}
}
