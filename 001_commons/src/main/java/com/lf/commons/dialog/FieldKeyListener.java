package com.lf.commons.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Enter in one of the evaluation dialog's text fields submits the request, where Submit is enabled.
 */
class FieldKeyListener extends KeyAdapter {
	private final EvaluationDialog dialog;

	FieldKeyListener(EvaluationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Enter does nothing while Submit is disabled, so it can't send what the button refuses.
		if (e.getKeyCode() == KeyEvent.VK_ENTER && dialog.buttonOK_I18N.isEnabled()) dialog.buttonOK_I18N.doClick();
	}
}
