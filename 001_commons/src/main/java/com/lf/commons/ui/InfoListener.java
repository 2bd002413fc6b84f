package com.lf.commons.ui;

/**
 * Hears which actionable view is selected, for example to show its actions; null when none is.
 */
public interface InfoListener {
	/**
	 * Implementations must accept null.
	 */
	void setInfo(Actionable actionable);
}
