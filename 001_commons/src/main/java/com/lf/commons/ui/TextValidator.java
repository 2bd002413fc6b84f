package com.lf.commons.ui;

import javax.swing.JTextField;

/**
 * Decides whether the text of a field is valid.
 */
public interface TextValidator {
    /**
     * True when the field's current text is acceptable.
     */
    boolean validate(JTextField field);
}
