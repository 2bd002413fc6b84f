package com.lf.commons.ui.validation;

import java.util.Arrays;

import javax.swing.JTextField;

import com.lf.commons.ui.TextValidator;

/**
 * Accepts a name that differs from each of the names already taken.
 */
public class UniqueNameValidator implements TextValidator {
    private final String[] names;

    /** @param names the names taken, or null for none */
    public UniqueNameValidator(String[] names) {
        // Null becomes an empty array, so every name is accepted.
        this.names = names != null ? names : new String[0];
    }

    @Override
    public boolean validate(JTextField field) {
        // Compared exactly as typed: "A" and "a" differ, and so does a name with a trailing space.
        return Arrays.stream(names).noneMatch(field.getText()::equals);
    }
}
