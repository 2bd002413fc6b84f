package com.lf.commons.ui.validation;

import javax.swing.JTextField;

import com.lf.commons.ui.TextValidator;

/**
 * Accepts a whole number greater than 0, such as a scale in percent.
 */
public class DefaultValidator implements TextValidator {
    @Override
    public boolean validate(JTextField field) {
        try {
            // Trimmed, so " 5 " passes; "0", "-5", "1.5" and numbers beyond int range fail.
            return Integer.parseInt(field.getText().trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
