/*
 * Draws the shown month on a grid of seven columns and six rows starting on Sunday, colours the
 * marked and selected days, and turns a released tap back into a day of that month. year and month
 * hold the shown month, counted from 1, while curYear and curMonth keep today's. showMonth is the
 * shared path for changing month: it clamps the selected day and tells both listeners, with
 * isClick false. A tap reports its day with isClick true.
 */
package com.cyvorio.rc.commons.widgets.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One month as a grid of days, a week a row from Sunday. Days with wrong answers are marked red
 * and days with only right ones green; tapping a day selects it.
 */
public class CalendarView extends View {

    public interface OnDateSelectedListener {
        /** @param isClick whether the pupil tapped the day, rather than the month changing */
        void onDateSelected(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Today's year and month, fixed when the view is made.
     */
    private final int curYear;
    private final int curMonth;
    private int year;
    private int month;
    private int selectedDay;
    /**
     * Day numbers of the shown month; never null, because setHasWrong swaps null for an empty list
     * before onDraw calls contains on them.
     */
    private List<Integer> wrongDays = new ArrayList<Integer>();
    private List<Integer> rightDays = new ArrayList<Integer>();
    private OnDateSelectedListener dateListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar today = java.util.Calendar.getInstance();
        curYear = year = today.get(java.util.Calendar.YEAR);
        // java.util.Calendar counts months from 0, so 1 is added to keep this view's months
        // counted from 1.
        curMonth = month = today.get(java.util.Calendar.MONTH) + 1;
        selectedDay = today.get(java.util.Calendar.DAY_OF_MONTH);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // 14 scaled pixels, so the text follows the user's font size.
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    /** The month of today. */
    public int getCurMonth() {
        return curMonth;
    }

    /** Shows the month of a date given as year, month and day texts. */
    public void setCurrentMonth(String[] date) {
        // date[1] counts from 1, as everywhere in this view; unlike showMonth, this neither clamps
        // selectedDay nor tells the listeners.
        year = Integer.parseInt(date[0]);
        month = Integer.parseInt(date[1]);
        invalidate();
    }

    public void setHasWrong(List<Integer> wrongDays, List<Integer> rightDays) {
        this.wrongDays = wrongDays == null ? new ArrayList<Integer>() : wrongDays;
        this.rightDays = rightDays == null ? new ArrayList<Integer>() : rightDays;
        invalidate();
    }

    public void scrollToCalendar(int year, int month, int day) {
        selectedDay = day;
        showMonth(year, month);
    }

    public void scrollToPre() {
        // January steps back to December of the year before, so month 1 of 2024 gives month 12 of
        // 2023.
        showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    public void scrollToNext() {
        showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    private void showMonth(int year, int month) {
        this.year = year;
        this.month = month;
        // Clamped only after the new year and month are stored, since daysInMonth reads them: day
        // 31 moving into February 2023 becomes 28.
        selectedDay = Math.min(Math.max(1, selectedDay), daysInMonth());
        invalidate();
        if (monthListener != null) {
            monthListener.onMonthChange(year, month);
        }
        if (dateListener != null) {
            dateListener.onDateSelected(new Calendar(year, month, selectedDay), false);
        }
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear drops the time of day and other fields, so only the date set next counts.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private int firstWeekday() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // DAY_OF_WEEK is 1 for Sunday, so this gives the column of the first day, 0 to 6.
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellW = getWidth() / 7f, cellH = getHeight() / 6f;
        int first = firstWeekday();
        for (int day = 1; day <= daysInMonth(); day++) {
            // Days fill cells left to right from the first weekday: with first at 3, day 10 is
            // cell 12, which is column 5 of row 1.
            int cell = first + day - 1;
            float cx = (cell % 7) * cellW + cellW / 2, cy = (cell / 7) * cellH + cellH / 2;
            if (wrongDays.contains(day) || rightDays.contains(day)) {
                // A wrong day is drawn red even if it is also listed as right, and a marked day's
                // white text hides the selection colour.
                markPaint.setColor(wrongDays.contains(day) ? Color.parseColor("#f93a52") : Color.parseColor("#3cbf3c"));
                canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2.5f, markPaint);
                textPaint.setColor(Color.WHITE);
            } else {
                textPaint.setColor(day == selectedDay ? Color.parseColor("#149dfd") : Color.DKGRAY);
            }
            // Moving the baseline by half of ascent plus descent centres the digits vertically on
            // cy.
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taking the down event is what makes the matching up event arrive here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int col = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / (getHeight() / 6f));
            // Reverses the cell numbering of onDraw: row 1, column 5 with first weekday 3 gives
            // day 10; taps on empty cells give days outside the month and are ignored.
            int day = row * 7 + col - firstWeekday() + 1;
            if (day >= 1 && day <= daysInMonth()) {
                selectedDay = day;
                invalidate();
                if (dateListener != null) {
                    dateListener.onDateSelected(new Calendar(year, month, day), true);
                }
            }
            // The tap is consumed even when it lands on no day.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
