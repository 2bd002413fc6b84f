package com.lf.commons.util;

import java.util.Date;

/**
 * Formats durations as "hh:mm:ss" for the progress of a task.
 */
public class DurationFormatter {
    private DurationFormatter() {
    }

    /**
     * The time from start to end, with the given number of fields (3: hh:mm:ss, 2: mm:ss, 1: ss);
     * null where end lies before start.
     */
    public static String formatElapsed(Date start, Date end, int fields) {
        // Whole seconds, truncated: 1999 ms gives 1. Both dates must be non-null.
        long seconds = (end.getTime() - start.getTime()) / 1000;
        if (seconds < 0) return null;
        // The field count is clamped, so 0 acts as 1 and 5 acts as 3.
        int n = Math.max(1, Math.min(3, fields));
        long[] units = { 3600, 60, 1 };
        StringBuilder text = new StringBuilder();
        for (int i = 3 - n; i < 3; i++) {
            // The first field is not wrapped at 60. With 2 fields, 3725 s gives "62:05".
            long value = i == 3 - n ? seconds / units[i] : seconds / units[i] % 60;
            if (text.length() > 0) text.append(':');
            text.append(String.format("%02d", value));
        }
        return text.toString();
    }

    /**
     * The time still needed, from the time taken so far for the ratio done (in percent); null
     * where nothing is done yet.
     */
    public static String formatRemaining(Date start, Date now, float percent, int fields) {
        if (percent <= 0) return null;
        long taken = now.getTime() - start.getTime();
        // The rate so far is extrapolated. For example, 30 s at 25% gives 30*75/25 = 90 s, shown
        // as "00:01:30". Above 100% the result is 0.
        long remaining = (long) (taken * (100 - Math.min(100, percent)) / percent);
        return formatElapsed(new Date(0), new Date(remaining), fields);
    }

    public static String estimateRemaining(Date start, Date now, float percent, int fields) {
        return formatRemaining(start, now, percent, fields);
    }
}
