/*
 * A horizontal scroll view whose single child is a row LinearLayout. Each added item goes to the
 * end of the row, and the view then scrolls to its right edge.
 */
package com.cyvorio.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of item views that scrolls sideways; a new item is scrolled into view.
 */
public class HScrollLinearLayout extends HorizontalScrollView {

    private final LinearLayout row;

    public HScrollLinearLayout(Context context) {
        this(context, null);
    }

    public HScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void addItemView(View view) {
        row.addView(view);
        // Posted so the scroll runs after the new item has been laid out and the row's width
        // includes it.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }

    public void removeItemView(View view) {
        row.removeView(view);
    }
}
