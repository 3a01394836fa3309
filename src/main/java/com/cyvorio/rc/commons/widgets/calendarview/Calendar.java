/*
 * Holds one day as year, month counted from 1, and day of month; it never changes once made, and
 * CalendarView builds one for each date it reports to its listener.
 */
package com.cyvorio.rc.commons.widgets.calendarview;

import java.io.Serializable;

/**
 * A day of the calendar; the month counts from 1.
 */
public class Calendar implements Serializable {

    private final int year;
    private final int month;
    private final int day;

    public Calendar(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
