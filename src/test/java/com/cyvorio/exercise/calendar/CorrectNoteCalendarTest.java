package com.cyvorio.exercise.calendar;

import static com.cyvorio.rc.modules.homework.HomeworkTest.choice;
import static com.cyvorio.rc.modules.homework.HomeworkTest.handedIn;
import static com.cyvorio.rc.modules.homework.HomeworkTest.homework;
import static com.cyvorio.rc.modules.homework.HomeworkTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.commons.widgets.calendarview.CalendarView;
import com.cyvorio.rc.modules.correctnotebook.CorrectNoteBookDateListFragment;
import com.cyvorio.rc.modules.correctnotebook.CorrectNotebookListDialog;
import com.cyvorio.rc.modules.homework.HomeworkTest;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The wrong-answer notebook's calendar, opened with its date from the notebook's date list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CorrectNoteCalendarTest {
    /**
     * Request paths counted through backend.asked: the tests expect the day list to be fetched
     * once for each day with wrong answers that is opened, and the month statistics once each time
     * the calendar shows a month.
     */
    private static final String DAY_LIST = "/collection/notebook/get-math-wrong-question-list";
    private static final String MONTH = "/collection/notebook/get-notebook-month-statistics";
    private AppRun app;

    @Before
    public void start() throws Exception {
        app = HomeworkTest.inClass();
        // the pages animate without end: frames a second apart keep the looper from running frame after frame
        ValueAnimator.setFrameDelay(1000);
    }

    @After
    public void stop() {
        app.stop();
        ValueAnimator.setFrameDelay(10);
    }

    /** Taps the calendar's cell of day in the month it shows (this month). */
    private static void tapDay(CalendarView calendar, int day) {
        tapDay(calendar, day, Calendar.getInstance());
    }

    /** Taps the calendar's cell of day while it shows month. */
    private static void tapDay(CalendarView calendar, int day, Calendar month) {
        // The calendar is read as seven columns starting on Sunday and six rows; the cell index is
        // the 1st's weekday offset (Sunday gives 0) plus day - 1. Example: a month whose 1st is a
        // Wednesday (DAY_OF_WEEK 4) puts day 10 in cell 3 + 9 = 12, which is column 5, row 1, so x
        // is 5.5/7 and y is 1.5/6 of the view's size.
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7f;
        float y = (cell / 7 + 0.5f) * calendar.getHeight() / 6f;
        // Down and up at the same point 50 ms apart make a tap, not a move.
        long t = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Hands in a maths homework with one wrong answer today and opens the wrong answers' calendar on this month. */
    private CorrectNoteCalendarFragment openCalendar() throws Exception {
        // The homework has two choice questions; handedIn then records q1 answered B as right and
        // q2 answered B as wrong, so today gets one wrong answer.
        app.backend.store().put("homework", new JSONArray().put(homework("h1", "Maths", choice("q1", "B"), choice("q2", "A"))
                .put("subject", 0)));
        handedIn(app.backend.store(), app.pupil, "h1", 50, 30, "q1", "B", true, "q2", "B", false);
        HomeworkTest.openTab(app).getView().findViewById(R.id.homework_header_wrong_panel).performClick();
        app.settle(1500);
        withText(app.top().getView(), "订正错题").performClick();
        app.settle(1500);
        // From the wrong-answer page, next opens a list dialog; it must be closed before the date
        // list shows, and that list's date row opens the calendar.
        app.click(R.id.tv_next);
        assertTrue(app.waitFor(() -> app.top() instanceof CorrectNotebookListDialog));
        app.click(com.cyvorio.dotread.R.id.btn_close);
        assertTrue(app.waitFor(() -> app.top() instanceof CorrectNoteBookDateListFragment));
        app.click(R.id.rl_date_layout);
        // Waiting for one month request as well makes sure this month's statistics have loaded
        // before any tap.
        assertTrue(app.waitFor(() -> app.top() instanceof CorrectNoteCalendarFragment && app.backend.asked(MONTH) == 1));
        app.settle(500);
        return (CorrectNoteCalendarFragment) app.top();
    }

    @Test
    public void theDayWithWrongAnswersIsChosenAndADayWithoutSaysSo() throws Exception {
        CorrectNoteCalendarFragment calendar = openCalendar();
        Calendar today = Calendar.getInstance();
        // The calendar opens on today, shown as yyyy-MM-dd.
        assertEquals(String.format("%d-%02d-%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH)), calendar.dateText.getText().toString());
        CalendarView days = calendar.getView().findViewById(R.id.calendarView);
        View noError = calendar.getView().findViewById(R.id.no_error_toast);
        // Any day other than today has no wrong answers; day 2 is used when today is the 1st.
        int other = today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        tapDay(days, other);
        app.settle(200);
        assertEquals(View.VISIBLE, noError.getVisibility());
        assertTrue(app.top() == calendar);

        int lists = app.backend.asked(DAY_LIST);
        tapDay(days, today.get(Calendar.DAY_OF_MONTH));
        // Tapping today returns to the date list and asks for that day's list once more.
        assertTrue(app.waitFor(() -> app.top() instanceof CorrectNoteBookDateListFragment
                && app.backend.asked(DAY_LIST) == lists + 1));
        assertTrue(((TextView) app.top().getView().findViewById(R.id.tv_date)).getText().toString()
                .startsWith(String.valueOf(today.get(Calendar.YEAR))));
    }

    /** A month gone back to without wrong answers keeps none of this month's days: today's number there says so. */
    @Test
    public void aMonthWithoutWrongAnswersSaysSoOnTodaysDayNumber() throws Exception {
        CorrectNoteCalendarFragment calendar = openCalendar();

        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        do { // back to the nearest month before that has today's day number
            month.add(Calendar.MONTH, -1);
            int months = app.backend.asked(MONTH);
            app.click(R.id.pre_img);
            assertTrue(app.waitFor(() -> app.backend.asked(MONTH) == months + 1));
        } while (month.getActualMaximum(Calendar.DAY_OF_MONTH) < day);
        app.settle(500);
        CalendarView days = calendar.getView().findViewById(R.id.calendarView);
        View noError = calendar.getView().findViewById(R.id.no_error_toast); // shown from the start
        tapDay(days, day == 1 ? 2 : 1, month); // another day says so too, and the note goes after 3 s
        assertTrue(app.waitFor(() -> noError.getVisibility() == View.GONE));
        int lists = app.backend.asked(DAY_LIST);
        // Today's number in that month brings the note back and fetches no day list, since the
        // month has no wrong answers.
        tapDay(days, day, month);
        app.settle(200);
        assertEquals(View.VISIBLE, noError.getVisibility());
        assertTrue(app.top() == calendar);
        assertEquals(lists, app.backend.asked(DAY_LIST));
    }
}
