/*
 * Robolectric tests for several custom widgets, each built by hand on a plain activity: the
 * calendar, the cleanable edit text, the countdown text view, the inner-scroll vertical pager and
 * the tag list. Listeners append to one shared log, and each test compares that log as a whole
 * string. The tag list tests measure and lay out the view themselves, then send touch events made
 * by the touch helper to check dragging and page scrolling.
 */
package com.cyvorio.rc.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.calendarview.Calendar;
import com.cyvorio.rc.commons.widgets.calendarview.CalendarView;
import com.cyvorio.rc.commons.widgets.tag.TagView;
import com.cyvorio.rc.student.pk.R;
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

/** The calendar's months, the cleanable field's limits, the countdown's restart, the vertical pager's pages and the tag list's order, width and touches. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own activity and an empty
     * log.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final StringBuilder events = new StringBuilder();

    @Test
    public void calendarTurnsOverTheYear() {
        CalendarView calendar = new CalendarView(activity);
        calendar.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // A month change is logged as "year-month;", for example "2024-2;".
                events.append(year).append('-').append(month).append(';');
            }
        });
        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar day, boolean isClick) {
                // A selected day is logged as the day number. A "!" is added only when the
                // selection came from a click.
                events.append(day.getDay()).append(isClick ? "!" : "").append(';');
            }
        });
        // Trace: moving to 31 Dec 2023 logs "2023-12;31;". scrollToNext logs "2024-1;31;". Moving
        // to 31 Mar 2024 logs "2024-3;31;". scrollToPre reaches February 2024 and logs
        // "2024-2;29;", because that month ends on the 29th. No entry carries "!".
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
        // The second limit replaces the first, so "abcdefg" is cut to the first 5 characters,
        // "abcde", and not to 3.
        field.setMaxLength(5);
        field.getEditText().setText("abcdefg");
        assertEquals("abcde", field.getText());
        // The regex filter is added to the existing filters. With it, "!" is dropped while letters
        // pass.
        field.addInputFilter(new CleanableEditText.RegexInputFilter());
        field.setText("");
        // Each character is appended on its own, so the filter judges them one at a time: "a" is
        // kept, "!" is rejected, and "b" is kept, giving "ab".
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
                // indexOf equals lastIndexOf only while the log holds exactly one "end;". So the
                // timer restarts only after the first finish, with 1 second, and the second finish
                // ends the test.
                if (events.indexOf("end;") == events.lastIndexOf("end;")) {
                    countdown.startTimer(1);
                }
            }
        });
        // its ticks come each second from a timer thread to the main thread
        countdown.startTimer(0);
        // The loop waits at most 200 rounds of 50 ms, which is 10 seconds. Each round runs the
        // messages posted to the main looper, and the loop stops as soon as the log matches. The
        // expected log is "0;end;" from the first start, then "1;0;end;" from the restart.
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
        // The adapter adds one child for each of the three pages.
        assertEquals(3, pager.getChildCount());
        pager.setCurrentItem(2, false);
        // Index 7 is past the last page, which is index 2, and it adds nothing to the log. Only
        // the moves to 2 and to 0 are logged.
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
        // The two views set first stay at indices 0 and 1, so the first tag is child 2.
        assertEquals(2, list.indexOfChild(list.tagViews.get(0)));
    }

    @Test
    public void tagListAsWideAsItsTagsKeepsThemOnOneRowInsideItsPadding() {
        TagListView list = new TagListView(activity);
        // 40 pixels of padding on each side shrink the space the tags can use.
        list.setPadding(40, 0, 40, 0);
        list.setTags("cat", "dog");
        // AT_MOST 1000 lets the list measure only as wide as its tags need. The test then checks
        // that this width still holds both tags on one row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // An equal top for both tags means they sit on the same row. A second tag whose bottom is
        // within the measured height means the height covers that row.
        assertEquals(list.tagViews.get(0).getTop(), list.tagViews.get(1).getTop());
        assertTrue(list.tagViews.get(1).getBottom() <= list.getMeasuredHeight());
    }

    @Test
    public void tagDraggedAmongTagsAfterViewsTakesTheSlotDroppedOn() {
        // Dragging is turned on through the XML attribute, so the tags react to the touch gestures
        // below.
        TagListView list = new TagListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dragEnabled, "true").build());
        TextView first = new TextView(activity);
        first.setText("x");
        TextView second = new TextView(activity);
        second.setText("y");
        list.setViews(Arrays.<View>asList(first, second));
        list.setTags("aa", "bb", "cc");
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        TagView aa = list.tagViews.get(0);
        TagView bb = list.tagViews.get(1);
        TagView cc = list.tagViews.get(2);
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // The finger starts 1 pixel inside cc's right edge, at cc's vertical middle.
        float x = cc.getRight() - 1;
        float y = cc.getTop() + cc.getHeight() / 2f;
        // Moving left by slop + 2 pixels goes past the touch slop, which starts the drag, while
        // the finger stays over cc.
        float takenX = x - slop - 2;
        // The finger then moves left by the distance between cc's and aa's left edges. For
        // example, if aa starts at 0 and cc at 200, it ends 200 pixels further left, at the same
        // offset inside aa's slot.
        float dropX = takenX - (cc.getLeft() - aa.getLeft());
        // cc is taken past the touch slop while the finger is still on it, then moved onto aa's slot
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, takenX, y);
        touch(list, MotionEvent.ACTION_MOVE, dropX, y);
        touch(list, MotionEvent.ACTION_UP, dropX, y);
        // cc now comes first, and aa and bb each move one place right.
        assertEquals(Arrays.asList(cc, aa, bb), list.tagViews);
        // The child order matches, with the tags still placed after the two views.
        assertEquals(Arrays.<View>asList(first, second, cc, aa, bb), Arrays.asList(list.getChildAt(0),
                list.getChildAt(1), list.getChildAt(2), list.getChildAt(3), list.getChildAt(4)));
    }

    @Test
    public void aSwipeStartingOnATagScrollsThePageAroundIt() {
        TagListView list = new TagListView(activity);
        list.setTags("cat", "dog");
        // A vertical column holds the list and a 2000-pixel spacer, so the content is much taller
        // than the 300-pixel scroll view and can scroll.
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2000));
        ScrollView page = new ScrollView(activity);
        page.addView(content);
        // The scroll view is measured and laid out by hand at 500 by 300, so the tags have
        // positions before any touch is sent.
        page.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 500, 300);
        TagView cat = list.tagViews.get(0);
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        float x = cat.getLeft() + 1;
        float y = cat.getTop() + cat.getHeight() / 2f;
        // the finger first slips sideways on the tag, past the touch slop, then goes up
        touch(page, MotionEvent.ACTION_DOWN, x, y);
        touch(page, MotionEvent.ACTION_MOVE, x + slop + 2, y);
        // The finger moves up by 100 and then by 200 pixels, which should scroll the page down, as
        // the check for a positive scrollY requires.
        touch(page, MotionEvent.ACTION_MOVE, x + slop + 2, y - 100);
        touch(page, MotionEvent.ACTION_MOVE, x + slop + 2, y - 200);
        touch(page, MotionEvent.ACTION_UP, x + slop + 2, y - 200);
        assertTrue(page.getScrollY() > 0);
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and the event time are both now, and the event is a single pointer with
        // meta state 0.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // MotionEvent.obtain takes the event from a shared pool, so it is given back after it has
        // been dispatched.
        event.recycle();
    }
}
