/*
 * Checks that TimeFormatUtils counts days by calendar date in the default time zone, using two
 * instants two minutes apart on either side of midnight.
 */
package com.cyvorio.rc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.base.utils.TimeFormatUtils;

import org.junit.Test;

import java.util.Calendar;

/** Calendar days: a deadline or a daily count goes by the date, not by 24 hours. */
public class TimeFormatUtilsTest {

    @Test
    public void calendarDaysIgnoreTheClock() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 23, 59, 0);
        long lateEvening = c.getTimeInMillis();
        c.set(2024, Calendar.MARCH, 6, 0, 1, 0);
        long justAfterMidnight = c.getTimeInMillis();
        // The two instants are only two minutes apart, yet they fall on different dates: not the
        // same day, and one day between.
        assertFalse(TimeFormatUtils.isSameDay(lateEvening, justAfterMidnight));
        assertEquals(1, TimeFormatUtils.daysBetween(lateEvening, justAfterMidnight));
        assertTrue(TimeFormatUtils.isSameDay(justAfterMidnight, justAfterMidnight + 3600_000L));
        // formatDeadline takes seconds, so both millisecond values are divided by 1000. A deadline
        // on the date after now gets this prefix before formatClockTime's text.
        assertEquals("明天 " + TimeFormatUtils.formatClockTime(justAfterMidnight / 1000),
                TimeFormatUtils.formatDeadline(justAfterMidnight / 1000, lateEvening / 1000));
    }
}
