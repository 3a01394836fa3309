/*
 * A GridView that takes the full height of all its rows instead of scrolling them.
 */
package com.cyvorio.framework.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AccuracGridView extends GridView {

    public AccuracGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccuracGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with Integer.MAX_VALUE >> 2 (536,870,911), which fits a MeasureSpec's size bits,
        // lets it measure every row; width passes through unchanged.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
