package com.cyvorio.rc.commons.dialog;

import com.cyvorio.rc.base.utils.TimeFormatUtils;

/**
 * Dates of the record lists.
 */
public class DateUtil {

    /** "yyyy-MM-dd" of a time in seconds. */
    public static String formatDate(long timestamp) {
        return TimeFormatUtils.formatDate(timestamp);
    }

    /** "mm:ss" of a position in milliseconds. */
    public static String formatDuration(int millis) {
        return TimeFormatUtils.formatMillis(millis);
    }

    public static boolean isSameDay(long millis1, long millis2) {
        return TimeFormatUtils.isSameDay(millis1, millis2);
    }
}
