package com.ixrinor.newsdeck.util;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Joda-Time format patterns and helpers that convert between strings, epoch milliseconds and
 * java.util.Date.
 */
public final class DateTimeUtils {
    public static final String PATTERN_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ";
    public static final String PATTERN_TIMELINE = "yyyy-MM-dd HH:mm:ss";
    public static final String BIRTHDAY_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * 'HH' is the 0-23 hour, so a widget time reads like "05/03 14h30", and midnight shows as 00.
     */
    public static final String PATTERN_TIME_WIDGET = "dd/MM HH'h'mm";
    public static final int MAX_WEEKS_FOR_DEFAULT_DATE = 4;

    private DateTimeUtils() {
        //do nothing
    }

    /**
     * Returns the date parsed from a String (based on a pattern) using Joda
     *
     * @param pattern the pattern to parse
     * @param strDate string representation of the date
     * @return the parsed date as a Date object
     */
    public static Date dateFromString(String pattern, String strDate) {
        // Throws IllegalArgumentException when strDate does not match the pattern; without a zone
        // in the pattern, the default time zone is used.
        final DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
        final DateTime dateTime = fmt.parseDateTime(strDate);
        return dateTime.toDate();
    }

    /**
     * The pattern is not used; the timestamp is epoch milliseconds.
     */
    public static Date dateFromLong(String pattern, long timestamp) {
        final DateTime date = new DateTime(timestamp);
        return date.toDate();
    }

    /**
     * Builds the String of a date from a Date object
     *
     * @param pattern the pattern used to format the date
     * @param date    the date to format
     * @return the formatted string
     */
    public static String stringFromDate(String pattern, Date date) {
        // Joda treats a null date as the current instant, so null formats "now" rather than
        // failing.
        final DateTime dateTime = new DateTime(date);
        final DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
        return dateTime.toString(fmt);

    }

}
