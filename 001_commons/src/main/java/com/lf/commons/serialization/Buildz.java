package com.lf.commons.serialization;

import com.lf.commons.codec.Configuration;

import java.util.Enumeration;
import java.util.function.Function;

/**
 * Writes a Configuration (a row, a record) as one line of text: "KEY=value, KEY=value", each value
 * turned into text by the given converter.
 */
public class Buildz {

	public static String serialize(Configuration source, Class<?> type, Function<Object, String> converter) {
		if (!type.isInstance(source)) {
			throw new IllegalArgumentException("Not a " + type.getName());
		}
		StringBuilder text = new StringBuilder(0);
		for (Enumeration<?> keys = source.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(key).append('=').append(converter.apply(source.getEntries().get(key)));
		}
		return text.toString();
	}
}
