/*
 * A ScrollView that reports every scroll offset change to one optional listener, passing itself
 * with its new and old offsets. Only one listener is held: setting another replaces it, and
 * setting null stops notifications.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    private ScrollViewListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener){
        scrollListener = scrollViewListener;
    }
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, the view behaves as a plain ScrollView.
        if(scrollListener != null){
            scrollListener.onScrollChanged(this, x, y ,oldx, oldy);
        }
    }

    /**
     * Receives the view plus its new (x, y) and previous (oldX, oldY) scroll offsets in pixels.
     */
    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
    }
}
