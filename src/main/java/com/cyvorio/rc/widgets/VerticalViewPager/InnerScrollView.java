/*
 * Extends ScrollView to report where its content sits (top, middle, bottom, or IDLE when it cannot
 * scroll) and to produce list-style scroll states. A touch down marks the scroll as finger-driven.
 * Release or cancel clears that mark and starts a main-thread check that repeats every 80 ms until
 * scrollY stops changing, and then reports IDLE. A scroll change while the finger is down reports
 * TOUCH_SCROLL; otherwise it reports FLING.
 */
package com.cyvorio.rc.widgets.VerticalViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ScrollView;

public class InnerScrollView extends ScrollView {
    /**
     * Starts at TOP before any layout, and leaves IDLE only through onScrollChanged.
     */
    private ScrollPosition position = ScrollPosition.POSITION_TOP;

    private boolean scrolling = false;
    /**
     * Content height from computeVerticalScrollRange; it is refreshed on each layout and used to
     * detect the bottom edge.
     */
    private int scrollRange;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private PositionChangeListener positionListener;
    private ScrollChangedListener scrollChangedListener;

    public InnerScrollView(Context context) {
        super(context);
        disableVerticalScrollBar();
    }

    public InnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableVerticalScrollBar();
    }

    public InnerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableVerticalScrollBar();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checked during intercept, so the down is seen before any child takes the touch.
        handleTouchDown(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouchUp(ev);
        return super.onTouchEvent(ev);
    }

    private void handleTouchDown(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrolling = true;
                break;
            default:
                break;
        }
    }

    private void handleTouchUp(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrolling = false;
                postScrollCheck();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scrollRange = computeVerticalScrollRange();
        // Content no taller than the view cannot scroll, so the view reports IDLE, and the
        // listener is called on every such layout.
        if (scrollRange <= getHeight()) {
            position = ScrollPosition.POSITION_IDLE;
            if (positionListener != null) {
                positionListener.onPositionChanged(position);
            }
        }
    }

    private void disableVerticalScrollBar() {
        setVerticalScrollBarEnabled(false);
    }

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Example: after release, with scrollY at 500 for two checks 80 ms apart, the first check
        // stores 500 and reposts, and the second matches and reports IDLE.
        private int lastScrollY = Integer.MIN_VALUE;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                int currentScrollY = getScrollY();

                // IDLE needs both the finger up and no movement over one check interval;
                // afterwards the sentinel is restored for the next scroll.
                if (!scrolling && lastScrollY == currentScrollY) {
                    lastScrollY = Integer.MIN_VALUE;
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                } else {
                    lastScrollY = currentScrollY;
                    postScrollCheck();
                }
                return true;
            }
            return false;
        }
    });

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        // Example: scrollRange 2000, height 800 and scrollY 1200 give 1200 + 800 >= 2000, so the
        // position is BOTTOM.
        if (getScrollY() <= 0) {
            position = ScrollPosition.POSITION_TOP;
        } else if (getScrollY() + getHeight() >= scrollRange) {
            position = ScrollPosition.POSITION_BOTTOM;
        } else {
            position = ScrollPosition.POSITION_MIDDLE;
        }

        // Called on every scroll change, even when the position has not changed.
        if (positionListener != null) {
            positionListener.onPositionChanged(position);
        }



        //自定义滚动事件
        if (scrolling) {
            setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        } else {
            // Movement with no finger down counts as a fling and keeps the idle check pending.
            setScrollState(OnScrollListener.SCROLL_STATE_FLING);
            postScrollCheck();
        }

        if (scrollChangedListener != null) {
            scrollChangedListener.onScrolled(scrolling, x, y, oldX, oldY);
        }
    }

    private void postScrollCheck() {
        // Removing the pending check first keeps at most one queued, and each call restarts the 80
        // ms delay.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 80);
    }

    public void setScrollChangedListener(ScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    private void setScrollState(int scrollState) {
        // Listeners hear only real transitions, not repeats of the same state.
        if (this.scrollState != scrollState) {
            this.scrollState = scrollState;
            if (scrollChangedListener != null) {
                scrollChangedListener.onScrollStateChanged(this, scrollState);
            }
        }
    }

    public interface ScrollChangedListener {
        /**
         * 滚动状态改变回调
         *
         * @param scrollView
         * @param scrollState
         */
        void onScrollStateChanged(InnerScrollView scrollView, int scrollState);

        /**
         * 滚动回调
         *
         * @param scrolling
         * @param x
         * @param y
         * @param oldX
         * @param oldY
         */

        void onScrolled(boolean scrolling, int x, int y, int oldX, int oldY);
    }

    public void setScrollPositionChangeListener(PositionChangeListener positionListener) {
        this.positionListener = positionListener;
    }

    public ScrollPosition getPosition() {
        return position;
    }

    interface PositionChangeListener {
        void onPositionChanged(ScrollPosition position);
    }
}
