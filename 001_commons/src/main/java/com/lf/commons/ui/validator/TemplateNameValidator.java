package com.lf.commons.ui.validator;

import com.lf.commons.ui.validation.UniqueNameValidator;

/**
 * Accepts a template name that is not yet taken by another template.
 */
public class TemplateNameValidator extends UniqueNameValidator {
    /**
     * The names taken, or null for none.
     */
    public TemplateNameValidator(String[] templates) {
        super(templates);
    }
}
