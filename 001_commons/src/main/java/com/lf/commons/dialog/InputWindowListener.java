package com.lf.commons.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Closing a dialog's window acts like its close key: the dialog is handed an action from its root
 * pane, which it takes as Cancel (or Close).
 */
class InputWindowListener extends WindowAdapter {
    private final JDialog dialog;

    InputWindowListener(JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        ((ActionListener) dialog).actionPerformed(new ActionEvent(dialog.getRootPane(), ActionEvent.ACTION_PERFORMED, "close"));
    }
}
