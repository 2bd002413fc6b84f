package com.lf.commons.dropbox;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * What the connection panels' field listeners share: any change of a field's text runs {@link #changed()}.
 */
abstract class FieldListener implements DocumentListener {
	/**
	 * Runs once for each insert, removal or attribute change of the document.
	 */
	abstract void changed();

	@Override
	public void insertUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		changed();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		changed();
	}
}
