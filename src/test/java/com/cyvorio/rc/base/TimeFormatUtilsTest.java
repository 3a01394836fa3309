package com.cyvorio.rc.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.base.utils.TimeFormatUtils;

import org.junit.Test;

import java.util.Calendar;

/** The time texts: durations, countdown parts, relative times and calendar days. */
public class TimeFormatUtilsTest {

    @Test
    public void durationsAndCountdowns() {
        assertEquals("05:07", TimeFormatUtils.formatSeconds(307));
        assertEquals("1:01:01", TimeFormatUtils.formatSeconds(3661));
        assertEquals("00:00", TimeFormatUtils.formatSeconds(-5));
        assertEquals("01:00:05", TimeFormatUtils.formatCountdown(3605));
        assertEquals("7秒", TimeFormatUtils.formatDuration(7));
        assertEquals("1小时0分5秒", TimeFormatUtils.formatDuration(3605));
        assertArrayEquals(new int[]{1, 2, 3, 4}, TimeFormatUtils.splitTime(86400 + 7200 + 180 + 4, 0));
        assertArrayEquals(new int[]{0, 0, 0, 0}, TimeFormatUtils.splitTime(10, 20));
    }

    @Test
    public void relativeTimeByDistance() {
        long now = 1_000_000_000L;
        assertEquals("刚刚", TimeFormatUtils.formatRelativeTime(now - 30, now));
        assertEquals("5分钟前", TimeFormatUtils.formatRelativeTime(now - 300, now));
        assertEquals("2小时前", TimeFormatUtils.formatRelativeTime(now - 7200, now));
        assertEquals("3天前", TimeFormatUtils.formatRelativeTime(now - 3 * 86400, now));
        assertEquals(TimeFormatUtils.formatDate(now - 40L * 86400), TimeFormatUtils.formatRelativeTime(now - 40L * 86400, now));
    }

    @Test
    public void calendarDaysIgnoreTheClock() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5, 23, 59, 0);
        long lateEvening = c.getTimeInMillis();
        c.set(2024, Calendar.MARCH, 6, 0, 1, 0);
        long justAfterMidnight = c.getTimeInMillis();
        assertFalse(TimeFormatUtils.isSameDay(lateEvening, justAfterMidnight));
        assertEquals(1, TimeFormatUtils.daysBetween(lateEvening, justAfterMidnight));
        assertTrue(TimeFormatUtils.isSameDay(justAfterMidnight, justAfterMidnight + 3600_000L));
        assertEquals("明天 " + TimeFormatUtils.formatClockTime(justAfterMidnight / 1000),
                TimeFormatUtils.formatDeadline(justAfterMidnight / 1000, lateEvening / 1000));
    }
}
