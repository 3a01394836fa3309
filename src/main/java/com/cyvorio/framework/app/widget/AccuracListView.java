/*
 * A ListView that takes the full height of all its items instead of scrolling them.
 */
package com.cyvorio.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AccuracListView extends ListView {


    public AccuracListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccuracListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2 (536,870,911), which fits a MeasureSpec's size bits,
        // lets it measure every item; width passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
