package com.lf.commons.ui;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Puts the keyboard focus on a field (or button) of a window, with the text of a field selected,
 * so that the user can type over it at once.
 */
public class PasswordFieldWrapper {
    private final JComponent component;

    public PasswordFieldWrapper(JComponent component) {
        this.component = component;
        apply();
    }

    /** Puts the focus on the field again, e.g. once its window is shown. */
    public void apply() {
        // Queued on the event thread so it runs once the window is shown; a focus request on a
        // component not yet displayable does nothing.
        SwingUtilities.invokeLater(() -> {
            component.requestFocusInWindow();
            // Only a text component has text to select; a button just gets the focus.
            if (component instanceof JTextComponent text) text.selectAll();
        });
    }
}
