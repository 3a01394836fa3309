/*
 * Checks that the graded pager turns a page on a finger swipe, ignores the same swipe once
 * setCanScroll(false) is called, and still moves on a direct setCurrentItem call. The test builds
 * a three-page pager, attaches it to a Robolectric activity, lays it out at a fixed size, then
 * feeds it a swipe made of raw touch events.
 */
package com.cyvorio.rc.modules.graded;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The graded task pager: a swipe turns the page only while scrolling is allowed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GradedNoScrollViewPagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Three plain pages let a swipe go from page 0 to page 1 and still leave page 2 for the direct
     * jump at the end.
     */
    private GradedNoScrollViewPager pager() {
        GradedNoScrollViewPager pager = new GradedNoScrollViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager);
        // An exact 1000 by 500 measure and layout give the pager a real width, so the 800-pixel
        // drag below covers most of a page.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 500);
        return pager;
    }

    /** A quick swipe from right to left, as a finger gives it. */
    private static void swipeLeft(View view) {
        // Every event shares the down time t. The finger moves 100 pixels every 10 ms, from x 900
        // to 100, and lifts at t + 90: a fast 800-pixel drag.
        long t = 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 250, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 900 - i * 100, 250, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 100, 250, 0));
    }

    @Test public void aSwipeTurnsThePageOnlyWhileScrollingIsAllowed() {
        GradedNoScrollViewPager pager = pager();
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());

        // With scrolling off, the same swipe must leave the pager on page 1, yet setCurrentItem(2)
        // still has to move it.
        pager.setCanScroll(false);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }
}
