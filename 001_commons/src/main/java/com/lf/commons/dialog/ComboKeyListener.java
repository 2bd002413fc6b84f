package com.lf.commons.dialog;

/**
 * Enter in the editor of an input dialog's combo box clicks its OK button, where the input allows it.
 */
class ComboKeyListener extends InputKeyListener {
    /**
     * Adds nothing to InputKeyListener. It uses the dialog's OK button.
     */
    ComboKeyListener(InputDialog dialog) {
        super(dialog);
    }
}
