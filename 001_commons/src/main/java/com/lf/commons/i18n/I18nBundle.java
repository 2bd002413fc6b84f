package com.lf.commons.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The default texts of a class, declared on its type, constructors, methods or fields; the
 * {@link com.lf.commons.core.Localizer} reads them when no translation overrides them. Entries
 * may be given under any of the element names.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.CONSTRUCTOR, ElementType.METHOD, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface I18nBundle {
    // Runtime retention lets the Localizer read the texts by reflection. Each alias defaults to an
    // empty array.
    I18nEntry[] value() default {};

    I18nEntry[] entries() default {};

    I18nEntry[] i18nEntries() default {};

    I18nEntry[] keys() default {};
}
