/*
 * Forces the list to report its whole content height, whatever height the parent offers.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class AccuracListView extends ListView {
    public AccuracListView(Context context) {
        super(context);
    }

    public AccuracListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccuracListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting by two keeps the size inside MeasureSpec's 30-bit size field, whose top two
        // bits hold the mode.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
