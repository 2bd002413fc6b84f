package com.lf.commons.db;

/**
 * Every property is a string; flag-like values use "yes"/"no", and the regex variants let one
 * entry match several database names or versions. A statement is named by key or name and given by
 * text or sql.
 */
public @interface QueryConfig {
	String key() default "";
	String text() default "";
	String name() default "";
	String sql() default "";
	String type() default "SELECT";
	String test() default "yes";
	String prepared() default "no";
	String[] pvalues() default {};
	String replaced() default "no";
	String[] rpatterns() default {};
	String[] rvalues() default {};
	String dbname() default "";
	String dbnameregex() default "";
	String dbversion() default "";
	String dbversionregex() default "";
}
