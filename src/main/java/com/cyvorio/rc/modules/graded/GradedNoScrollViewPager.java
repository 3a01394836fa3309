/*
 * ViewPager whose finger swiping can be turned off: while canScroll is false, onTouchEvent and
 * onInterceptTouchEvent both return false without calling super, so drags neither turn pages nor
 * get taken from child views, while setCurrentItem still changes pages from code.
 */
package com.cyvorio.rc.modules.graded;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GradedNoScrollViewPager extends ViewPager {

    /**
     * Starts true, so paging works until setCanScroll(false).
     */
    private boolean canScroll = true;


    public GradedNoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradedNoScrollViewPager(Context context) {
        super(context);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
