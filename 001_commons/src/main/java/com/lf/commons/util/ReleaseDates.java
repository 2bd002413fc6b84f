package com.lf.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Reads the date of a release from its properties.
 */
public class ReleaseDates {
    private ReleaseDates() {
    }

    /** The release's DATE (yyyy-MM-dd), or null where it has none or it cannot be read. */
    public static Date getReleaseDate(Properties release) {
        String date = release.getProperty("DATE");
        try {
            // The default format is lenient: an out-of-range month or day rolls over instead of
            // failing, and text after the date is ignored.
            return date != null ? new SimpleDateFormat("yyyy-MM-dd").parse(date) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    /** The whole days from the first date to the second, by the calendar of this time zone. */
    public static int daysBetween(Date from, Date to) {
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        // Counts calendar days, so 23:59 to 00:01 the next day gives 1. A later from gives a
        // negative count.
        return (int) java.time.temporal.ChronoUnit.DAYS.between(from.toInstant().atZone(zone).toLocalDate(), to.toInstant().atZone(zone).toLocalDate());
    }
}
