/*
 * Collects parts into one text with the separator only between two parts; add and append do the
 * same and return this for chaining.
 */
package com.lf.commons.util;

/**
 * Joins texts with a separator.
 */
public class Joiner {

	private final String separator;
	private final StringBuilder text = new StringBuilder(0);

	public Joiner(String separator) {
		this.separator = separator;
	}

	public Joiner add(String part) {
		if (text.length() > 0) {
			text.append(separator);
		}
		text.append(part);
		return this;
	}

	public Joiner append(String part) {
		return add(part);
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
