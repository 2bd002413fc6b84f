package com.lf.commons.ui;

import java.awt.Component;

/**
 * Gives the text of a label that is copied from it (see
 * {@link ComponentUtils#installTextProvider}).
 */
public abstract class LabelTextProvider {
	/**
	 * Returns the text that copying takes from this label component.
	 */
	public abstract String getLabelText(Component component);
}
