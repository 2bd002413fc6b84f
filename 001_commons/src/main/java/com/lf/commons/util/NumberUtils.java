package com.lf.commons.util;

public class NumberUtils {

	/** @return the number in the text, or the default if there is none */
	public static int parseIntOrDefault(String text, int defaultValue) {
		try {
			// The text is trimmed, so " 42 " gives 42. Null text also gives the default.
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static int parseInt(String text, int defaultValue) {
		return parseIntOrDefault(text, defaultValue);
	}
}
