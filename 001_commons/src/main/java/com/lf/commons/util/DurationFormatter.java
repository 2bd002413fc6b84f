package com.lf.commons.util;

import java.util.Date;

/**
 * Formats durations as clock texts: with 3 fields "hh:mm:ss", with 2 "mm:ss", with 1 "ss"; the
 * first field takes the whole rest, so 2 fields give "75:00" for an hour and a quarter.
 */
public class DurationFormatter {
	private DurationFormatter() {
	}

	/** The time from start to end, or null if end lies before start. */
	public static String formatElapsed(Date start, Date end, int fields) {
		final long millis = end.getTime() - start.getTime();
		return millis < 0 ? null : format(millis / 1000, fields);
	}

	/**
	 * The time left until a task that started at start and has done percent (0 to 100) of its
	 * work by now is done, at the pace it kept so far; null if no estimate is possible.
	 */
	public static String formatRemaining(Date start, Date now, float percent, int fields) {
		final long elapsed = now.getTime() - start.getTime();
		if (percent <= 0f || percent > 100f || elapsed < 0)
			return null;
		final long remaining = (long) (elapsed * (100f - percent) / percent);
		return format(remaining / 1000, fields);
	}

	public static String estimateRemaining(Date start, Date now, float percent, int fields) {
		return formatRemaining(start, now, percent, fields);
	}

	private static String format(long seconds, int fields) {
		final long[] units = { 1, 60, 3600 };
		fields = Math.max(1, Math.min(fields, units.length));
		final StringBuilder text = new StringBuilder();
		long rest = seconds;
		for (int i = fields - 1; i >= 0; i--) {
			final long value = rest / units[i];
			rest -= value * units[i];
			if (text.length() > 0)
				text.append(':');
			text.append(value < 10 ? "0" : "").append(value);
		}
		return text.toString();
	}
}
