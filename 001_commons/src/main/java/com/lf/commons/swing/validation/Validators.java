package com.lf.commons.swing.validation;

import com.lf.commons.ui.TextValidator;

/**
 * The validators of the option pages.
 */
public class Validators {
    private Validators() {
    }

    /** Accepts a whole number from min to max. */
    public static TextValidator range(Integer min, Integer max) {
        // A null min or max throws when it is unboxed.
        return new NumberValidator(min, max);
    }
}
