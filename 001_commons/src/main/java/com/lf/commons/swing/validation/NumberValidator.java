package com.lf.commons.swing.validation;

import javax.swing.JTextField;

import com.lf.commons.ui.TextValidator;

/**
 * Accepts a whole number within a range; without a range, any number that is not negative.
 */
public class NumberValidator implements TextValidator {
    private final long min;
    private final long max;

    public NumberValidator() {
        // The default range is 0 to Integer.MAX_VALUE, even though values are read as long.
        this(0, Integer.MAX_VALUE);
    }

    public NumberValidator(long min, long max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean validate(JTextField field) {
        try {
            // Surrounding spaces are ignored; decimals and empty text fail.
            long value = Long.parseLong(field.getText().trim());
            // Both bounds are inclusive.
            return value >= min && value <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
