package com.lf.commons.dialog;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;

/**
 * Enter in a dialog's field clicks its OK button, where the input allows it.
 */
class InputKeyListener extends KeyAdapter {
    private final JButton okButton;

    InputKeyListener(InputDialog dialog) {
        this(dialog.buttonOK_I18N);
    }

    InputKeyListener(NewTemplateDialog dialog) {
        this(dialog.buttonOK_I18N);
    }

    protected InputKeyListener(JButton okButton) {
        this.okButton = okButton;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Enter does nothing while OK is disabled, so it can't accept input the button refuses.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && okButton.isEnabled()) okButton.doClick();
    }
}
