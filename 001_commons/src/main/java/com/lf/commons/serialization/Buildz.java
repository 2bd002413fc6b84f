package com.lf.commons.serialization;

import com.lf.commons.codec.Configuration;
import com.lf.commons.db.ColumnAccessor;

import java.util.Enumeration;
import java.util.function.Function;

/**
 * Writes a Configuration (a row, a record) as one line of text: "KEY=value, KEY=value", each value
 * turned into text by the given converter.
 */
public class Buildz {

	public static String serialize(Configuration source, Class<?> type, Function<Object, String> converter) {
		// The check is against the given type rather than Configuration, so a caller can demand a
		// narrower kind, such as a row.
		if (!type.isInstance(source)) {
			throw new IllegalArgumentException("Not a " + type.getName());
		}
		StringBuilder text = new StringBuilder(0);
		// Pairs follow the enumeration's order; a source without keys gives an empty string.
		for (Enumeration<?> keys = source.keys(); keys.hasMoreElements();) {
			// For a ColumnAccessor each key must be a String, or the cast below throws.
			Object key = keys.nextElement();
			if (text.length() > 0) {
				text.append(", ");
			}
			// a row's binary and character data as they were set (the converter gives their digests)
			Object value = source instanceof ColumnAccessor ? ((ColumnAccessor) source).getColumnValue((String) key) : source.getEntries().get(key);
			text.append(key).append('=').append(converter.apply(value));
		}
		return text.toString();
	}
}
