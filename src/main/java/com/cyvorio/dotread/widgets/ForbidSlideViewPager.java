/*
 * A ViewPager whose swiping can be switched off: while the flag is false, both touch handling and
 * interception return false without reaching the superclass, so no page drag ever starts.
 */
package com.cyvorio.dotread.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的 ViewPager
 */
public class ForbidSlideViewPager extends ViewPager {
    private boolean scrollable = true;

    public ForbidSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here also lets child views keep receiving the gesture.
        return scrollable && super.onInterceptTouchEvent(ev);
    }
}
