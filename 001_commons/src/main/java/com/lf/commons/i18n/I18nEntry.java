package com.lf.commons.i18n;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One default text of an {@link I18nBundle}: its key is given as key or name, its text as text,
 * value, defaultValue, defaultText or pattern.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface I18nEntry {
    // Every member defaults to the empty string, so an unset member cannot be told apart from one
    // set to empty.
    String key() default "";

    String name() default "";

    String text() default "";

    String value() default "";

    String defaultValue() default "";

    String defaultText() default "";

    String pattern() default "";
}
