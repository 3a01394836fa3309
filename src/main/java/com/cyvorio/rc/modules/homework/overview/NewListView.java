/*
 * A ListView that exposes measuring, which is true from the start of onMeasure until the next
 * onLayout. Both flags are set before the super call, so code reached from super.onMeasure already
 * sees true. If a measure is not followed by a layout, the flag stays true.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自定义ListView，在onMeasure时将measuring标记设为true，在onLayout时置为false。
 */

public class NewListView  extends ListView {

    /**
     * Public and unsynchronized; written only on the thread that runs measure and layout.
     */
    public boolean measuring = false;

    public NewListView(Context context) {
        super(context);
    }

    public NewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public NewListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        measuring = false;
        super.onLayout(changed, l, t, r, b);
    }
}
