/*
 * A ScrollView that passes each onOverScrolled call, with its offsets and clamp flags, to one
 * optional ScrollListener. Setting a listener replaces the previous one, and null stops the
 * callbacks.
 */
package com.cyvorio.rc.modules.cscenter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

//滚动监听ScrollView
public class CustomizedScrollView extends ScrollView {
    // 回调接口
    public interface ScrollListener {
        public void onScrollChanged(int l, int t, boolean clampedX, boolean clampedY);
    }
    private ScrollListener scrollListener = null;

    public CustomizedScrollView(Context context) {
        super(context);
    }

    public CustomizedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomizedScrollView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    // 添加滚动回调接口的
    public void setScrollViewListener(ScrollListener l) {
        this.scrollListener = l;
    }

    /**
     * 越界滚动时通知滚动监听
     */
    @Override
    protected void onOverScrolled(int l, int t, boolean clampedX, boolean clampedY) {
        // The platform handles the call first, so the view already sits at l and t when the
        // listener runs.
        super.onOverScrolled(l, t, clampedX, clampedY);
        if(scrollListener != null) {
            scrollListener.onScrollChanged(l, t, clampedX, clampedY);
        }
    }


}
