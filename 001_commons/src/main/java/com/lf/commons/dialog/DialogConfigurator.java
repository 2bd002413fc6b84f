package com.lf.commons.dialog;

import java.awt.Component;

/**
 * Sets up a file dialog (such as the approve text of a network file dialog) after its standard
 * set-up and before it is shown.
 */
public interface DialogConfigurator {
	/**
	 * Called with the dialog's component, once its own set-up is done.
	 */
	void configure(Component dialog);
}
