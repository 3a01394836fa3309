/*
 * A ViewPager whose swipe paging is off by default. While the flag is false, both touch handlers
 * return false, so the pager neither claims nor consumes drags and touches go on to its children.
 * Calling setScrollEnabled(true) restores normal ViewPager handling.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager，可以设置是否允许滑动
 */
public class NoScrollViewPager extends ViewPager {

    // true表示可以滑动,false表示不能滑动
    private boolean scrollEnabled = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            // Returning false here drops the rest of the gesture, so a drag never moves the page.
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 设置滑动状态
     * @param scrollEnabled true表示可以滑动
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
