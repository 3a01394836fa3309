package com.cyvorio.rc.base.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time texts of the app. A timestamp is in seconds unless the name or a parameter says millis;
 * a duration is in seconds.
 */
public class TimeFormatUtils {

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    private static String two(long v) {
        return v < 10 ? "0" + v : String.valueOf(v);
    }

    /** "mm:ss" of a number of seconds. */
    public static String formatTime(int seconds) {
        return formatSeconds(seconds);
    }

    /** "HH:mm" of a timestamp in seconds. */
    public static String formatTime(long timestamp) {
        return format("HH:mm", timestamp * 1000L);
    }

    public static String formatTime(Long timestamp) {
        return formatTime(timestamp == null ? 0L : timestamp.longValue());
    }

    /** A publish time in seconds against the server time in seconds: today, yesterday or the date. */
    public static String formatTime(long timestamp, long now) {
        long days = daysBetween(timestamp * 1000L, now * 1000L);
        if (days == 0) {
            return "今天 " + formatTime(timestamp);
        } else if (days == 1) {
            return "昨天 " + formatTime(timestamp);
        }
        return format("MM月dd日 HH:mm", timestamp * 1000L);
    }

    /** "mm:ss", or "H:mm:ss" from an hour on. */
    public static String formatSeconds(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int hours = seconds / 3600;
        String ms = two(seconds % 3600 / 60) + ":" + two(seconds % 60);
        return hours > 0 ? hours + ":" + ms : ms;
    }

    public static String formatMillis(int millis) {
        return formatSeconds(millis / 1000);
    }

    /** "HH:mm:ss" of a number of seconds left. */
    public static String formatCountdown(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return two(seconds / 3600) + ":" + two(seconds % 3600 / 60) + ":" + two(seconds % 60);
    }

    /** style 2: "mm:ss"; else "HH:mm:ss". */
    public static String formatCountdown(int seconds, int style) {
        return style == 2 ? formatSeconds(seconds) : formatCountdown(seconds);
    }

    /** "X小时Y分Z秒", leaving out the leading parts that are zero. */
    public static String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append("小时");
        }
        if (h > 0 || m > 0) {
            sb.append(m).append("分");
        }
        return sb.append(s).append("秒").toString();
    }

    /** style 2: "m'ss''"; else as {@link #formatDuration(int)}. */
    public static String formatDuration(int seconds, int style) {
        if (style == 2) {
            return seconds / 60 + "'" + two(seconds % 60) + "''";
        }
        return formatDuration(seconds);
    }

    public static String formatDate(long timestamp) {
        return format("yyyy-MM-dd", timestamp * 1000L);
    }

    public static String formatDate(Long timestamp) {
        return formatDate(timestamp == null ? 0L : timestamp.longValue());
    }

    /** "yyyyMMdd" of a time in milliseconds, as its callers keep the day of the reading card dialog. */
    public static String formatDay(long millis) {
        return format("yyyyMMdd", millis);
    }

    public static String formatShortDate(long timestamp) {
        return format("MM.dd", timestamp * 1000L);
    }

    public static String formatMonthDay(long timestamp) {
        return format("MM月dd日", timestamp * 1000L);
    }

    public static String formatWeekDay(long timestamp) {
        return WEEK_DAYS[calendar(timestamp * 1000L).get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String formatDateTime(long timestamp) {
        return format("MM月dd日 HH:mm", timestamp * 1000L);
    }

    public static String formatClockTime(long timestamp) {
        return format("HH:mm", timestamp * 1000L);
    }

    public static String formatTimestamp(Long timestamp) {
        return format("yyyy-MM-dd HH:mm", (timestamp == null ? 0L : timestamp) * 1000L);
    }

    public static String formatFullTime(Long timestamp) {
        return format("yyyy年MM月dd日 HH:mm", (timestamp == null ? 0L : timestamp) * 1000L);
    }

    public static String formatTimeRange(long start, long end) {
        return formatClockTime(start) + "-" + formatClockTime(end);
    }

    public static String formatTimeRange(int start, int end) {
        return formatTimeRange((long) start, (long) end);
    }

    /** "刚刚", "X分钟前", "X小时前", "X天前", or the date, of a time against now (both in seconds). */
    public static String formatRelativeTime(long time, long now) {
        long diff = now - time;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 24 * 3600) {
            return diff / 3600 + "小时前";
        } else if (diff < 30L * 24 * 3600) {
            return diff / (24 * 3600) + "天前";
        }
        return formatDate(time);
    }

    public static String formatRelativeTime(int time, long now) {
        return formatRelativeTime((long) time, now);
    }

    /** An end time against now (both in seconds): "今天 HH:mm", "明天 HH:mm" or "MM月dd日 HH:mm". */
    public static String formatDeadline(long endTime, long now) {
        long days = daysBetween(now * 1000L, endTime * 1000L);
        if (days == 0) {
            return "今天 " + formatClockTime(endTime);
        } else if (days == 1) {
            return "明天 " + formatClockTime(endTime);
        }
        return formatDateTime(endTime);
    }

    /** The time from now (seconds) to a start time (seconds) as "X天X小时X分". */
    public static String formatTimeBetween(long start, long now) {
        int[] parts = splitTime((int) (start - now), 0);
        StringBuilder sb = new StringBuilder();
        if (parts[0] > 0) {
            sb.append(parts[0]).append("天");
        }
        if (parts[0] > 0 || parts[1] > 0) {
            sb.append(parts[1]).append("小时");
        }
        return sb.append(parts[2]).append("分").toString();
    }

    /** Days, hours, minutes and seconds of end - start (seconds). */
    public static int[] splitTime(int end, int start) {
        int diff = Math.max(0, end - start);
        return new int[]{diff / 86400, diff % 86400 / 3600, diff % 3600 / 60, diff % 60};
    }

    /** Days, hours, minutes and seconds of a number of seconds. */
    public static List<Integer> splitTime(int seconds) {
        List<Integer> list = new ArrayList<Integer>();
        for (int v : splitTime(seconds, 0)) {
            list.add(v);
        }
        return list;
    }

    /** Hours (not cut at a day), minutes and seconds. */
    public static List<Integer> toHourMinuteSecond(int seconds) {
        List<Integer> list = new ArrayList<Integer>();
        seconds = Math.max(0, seconds);
        list.add(seconds / 3600);
        list.add(seconds % 3600 / 60);
        list.add(seconds % 60);
        return list;
    }

    /** Calendar days from one time to another (millis). */
    public static long daysBetween(long fromMillis, long toMillis) {
        Calendar a = calendar(fromMillis), b = calendar(toMillis);
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000d);
    }

    public static long secondsBetween(long fromMillis, long toMillis) {
        return (toMillis - fromMillis) / 1000L;
    }

    public static boolean isSameDay(long millis1, long millis2) {
        return daysBetween(millis1, millis2) == 0;
    }

    public static boolean isToday(long timestamp) {
        return isSameDay(timestamp * 1000L, System.currentTimeMillis());
    }

    /** Whether the clock now lies between two times of the day. */
    public static boolean isWithinTimeRange(int startHour, int startMinute, int endHour, int endMinute) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes >= startHour * 60 + startMinute && minutes < endHour * 60 + endMinute;
    }
}
