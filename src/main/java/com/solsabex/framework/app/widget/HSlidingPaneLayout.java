package com.solsabex.framework.app.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The sliding pane that lets a page be swiped right to reveal the one below and close. A swipe
 * may start only within the slideable width from the left edge, when one is set.
 */
public class HSlidingPaneLayout extends SlidingPaneLayout {

    private int slideableWidth;
    private boolean edgeTouch = true;

    public HSlidingPaneLayout(Context context) {
        super(context);
    }

    public HSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How far from the left edge a swipe may start, in pixels; 0 for anywhere. */
    public void setSlideableWidth(int slideableWidth) {
        this.slideableWidth = slideableWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            edgeTouch = slideableWidth <= 0 || ev.getX() <= slideableWidth;
        }
        return edgeTouch && super.onInterceptTouchEvent(ev);
    }
}
