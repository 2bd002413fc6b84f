package com.lf.commons.dialog;

/**
 * Sets up a network file dialog (filters, extra settings) after its standard set-up and before it
 * is shown.
 */
public interface DialogConfigurator {
	void configureDialog(NetworkFileDialog dialog);
}
