/*
 * Calls HomeworkDateUtils' static helpers directly on plain JVM instants, built with Calendar at
 * noon local time, to check weekday names, day-of-month text and the today test.
 */
package com.cyvorio.rc.modules.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/** The holiday homework date strip: weekday names, day numbers and today's mark. */
public class HomeworkDateUtilsTest {

    /**
     * clear() drops the current time's fields before set, and noon keeps the instant well inside
     * the day; month is zero-based, so the Calendar constants are used.
     */
    private static long day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth, 12, 0);
        return calendar.getTimeInMillis();
    }

    @Test public void weekdaysAreNamedFromSundayToSaturday() {
        // 7 January 2024 is a Sunday, the 8th a Monday and the 13th a Saturday, so the first and
        // last names of the week are both checked.
        assertEquals("日", HomeworkDateUtils.getWeekDayName(day(2024, Calendar.JANUARY, 7)));
        assertEquals("一", HomeworkDateUtils.getWeekDayName(day(2024, Calendar.JANUARY, 8)));
        assertEquals("六", HomeworkDateUtils.getWeekDayName(day(2024, Calendar.JANUARY, 13)));
        assertEquals("5", HomeworkDateUtils.getDayOfMonth(day(2024, Calendar.JANUARY, 5)));
    }

    @Test public void onlyTheCurrentDayIsToday() {
        long now = System.currentTimeMillis();
        assertTrue(HomeworkDateUtils.isToday(now));
        // A time exactly 24 hours earlier must not count as today.
        assertFalse(HomeworkDateUtils.isToday(now - 24L * 3600 * 1000));
    }
}
