package com.cyvorio.rc.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.calendarview.Calendar;
import com.cyvorio.rc.commons.widgets.calendarview.CalendarView;
import com.cyvorio.rc.widgets.VerticalViewPager.InnerScrollAdapter;
import com.cyvorio.rc.widgets.VerticalViewPager.InnerScrollViewPager;
import com.cyvorio.rc.widgets.VerticalViewPager.VerticalViewPager;
import com.cyvorio.rc.widgets.tag.TagListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The calendar's months, the cleanable field's limits, the countdown's restart, the vertical pager's pages and the tag list's order. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder events = new StringBuilder();

    @Test
    public void calendarTurnsOverTheYear() {
        CalendarView calendar = new CalendarView(activity);
        calendar.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                events.append(year).append('-').append(month).append(';');
            }
        });
        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar day, boolean isClick) {
                events.append(day.getDay()).append(isClick ? "!" : "").append(';');
            }
        });
        calendar.scrollToCalendar(2023, 12, 31);
        calendar.scrollToNext();
        calendar.scrollToCalendar(2024, 3, 31);
        calendar.scrollToPre();
        assertEquals("2023-12;31;2024-1;31;2024-3;31;2024-2;29;", events.toString());
    }

    @Test
    public void cleanableFieldKeepsOnlyItsLastLengthLimitAndClears() {
        CleanableEditText field = new CleanableEditText(activity);
        field.setMaxLength(3);
        field.setMaxLength(5);
        field.getEditText().setText("abcdefg");
        assertEquals("abcde", field.getText());
        field.addInputFilter(new CleanableEditText.RegexInputFilter());
        field.setText("");
        for (String typed : new String[]{"a", "!", "b"}) {
            field.getEditText().append(typed);
        }
        assertEquals("ab", field.getText());
    }

    @Test
    public void countdownRestartedWhenItEndsRunsAgain() throws InterruptedException {
        final TimerCountDownTextView countdown = new TimerCountDownTextView(activity, null);
        countdown.setTimeChangeListener(new CountdownTimer.CountdownListener() {
            @Override
            public void onStart(int seconds) {
            }

            @Override
            public void onTick(int seconds) {
                events.append(seconds).append(';');
            }

            @Override
            public void onFinish(int seconds) {
                events.append("end;");
                if (events.indexOf("end;") == events.lastIndexOf("end;")) {
                    countdown.startTimer(1);
                }
            }
        });
        // its ticks come each second from a timer thread to the main thread
        countdown.startTimer(0);
        for (int i = 0; i < 200 && !events.toString().equals("0;end;1;0;end;"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("0;end;1;0;end;", events.toString());
    }

    @Test
    public void verticalPagerSelectsPagesWithinItsAdapter() {
        InnerScrollViewPager pager = new InnerScrollViewPager(activity);
        pager.setAdapter(new InnerScrollAdapter(activity, pager,
                Arrays.asList(new View(activity), new View(activity), new View(activity))));
        pager.setOnPageChangeListener(new VerticalViewPager.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                events.append(position).append(';');
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        assertEquals(3, pager.getChildCount());
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(7, false);
        pager.setCurrentItem(0, false);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("2;0;", events.toString());
    }

    @Test
    public void tagListAddsATagAfterItsViews() {
        TagListView list = new TagListView(activity);
        list.setViews(Arrays.<View>asList(new TextView(activity), new TextView(activity)));
        list.addTag("cat");
        assertEquals(2, list.indexOfChild(list.tagViews.get(0)));
    }
}
