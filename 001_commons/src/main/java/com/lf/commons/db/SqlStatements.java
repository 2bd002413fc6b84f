package com.lf.commons.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The SQL statements of a class, read at run time by {@link AnnotationMessageLoader}; the three
 * elements are alternative names for the list.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SqlStatements {
	/**
	 * Each element defaults to empty, so a class may set any one of them.
	 */
	QueryConfig[] value() default {};
	QueryConfig[] statements() default {};
	QueryConfig[] queries() default {};
}
