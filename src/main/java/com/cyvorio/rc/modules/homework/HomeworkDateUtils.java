/*
 * Static date helpers that turn a millisecond time into the weekday character and day-of-month
 * text shown on each row. They also test whether a time falls on the current day. All of this uses
 * the device's default time zone and calendar. The static todayPosition is shared state the
 * adapter reads to pick its first selection. It starts at -1, which matches no row.
 */
package com.cyvorio.rc.modules.homework;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HomeworkDateUtils {
    public static int todayPosition = -1;

    /**
     * Returns the Chinese day-of-week character for the given time.
     */
    public static String getWeekDayName(long time) {
        String name = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so every value has a case.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case 1:
                name = "日";
                break;
            case 2:
                name = "一";
                break;
            case 3:
                name = "二";
                break;
            case 4:
                name = "三";
                break;
            case 5:
                name = "四";
                break;
            case 6:
                name = "五";
                break;
            case 7:
                name = "六";
                break;
        }
        return name;
    }

    public static String getDayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        // The day is returned unpadded, so the 5th gives "5".
        return calendar.get(Calendar.DAY_OF_MONTH) + "";
    }

    public static boolean isToday(long timestamp) {
        return isSameDate(timestamp, "yyyy-MM-dd");
    }

    /**
     * Compares the formatted day strings of the given time and of now. With yyyy-MM-dd, any two
     * times on the same local calendar day match regardless of hour.
     */
    private static boolean isSameDate(long time1, String format) {
        Date date1 = new Date(time1);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String dataString1 = dateFormat.format(date1);

        Date today = new Date();
        String todayString = dateFormat.format(today);

        return dataString1.equals(todayString);
    }

}
