/*
 * Styles a TextView in code as a centred 14 sp tag with padding, so it looks the same whether made
 * from a layout or from code.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A homework's name as a tag in a flow of homeworks.
 */
public class HomeworkTextView extends TextView {

    public HomeworkTextView(Context context) {
        this(context, null);
    }

    public HomeworkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // This is 8 dp in pixels, with twice that on the sides, e.g. 24 px top and bottom and 48
        // px on the sides at density 3.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
    }
}
