/*
 * Scroll view that reports, on every scroll change, whether the bottom of its first child is in
 * view. It also turns off the automatic scroll that brings a requested child rectangle on screen.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class TopScrollView extends ScrollView {
    private ScrollListener scrollListener = null;
    private ScrollToBottomListener bottomListener;

    public TopScrollView(Context context) {
        super(context);
    }

    public TopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // Returning zero means focus changes and rectangle requests never make the view scroll on
        // their own.
        return 0;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        int absoluteBottom = y + getHeight();
        View contentView= getChildAt(0);
        // Example: a view 800 px tall with 2000 px of content reaches the bottom at scroll y 1200.
        // A callback fires on every change, not only when the bottom is crossed, and the view must
        // have a child.
        if (absoluteBottom >= contentView.getMeasuredHeight()) {
            if (bottomListener != null) {
                bottomListener.onScrollToBottom();
            }
        } else {
            if (bottomListener != null) {
                bottomListener.onScrollAwayFromBottom();
            }
        }
    }

    public void setScrollToBottomListener(ScrollToBottomListener listener) {
        this.bottomListener = listener;
    }

    public interface ScrollToBottomListener {
        void onScrollToBottom();

        void onScrollAwayFromBottom();
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
    }
}
