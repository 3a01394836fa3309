package com.solsabex.framework.app.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;

/**
 * The sliding pane that lets a page be swiped right to reveal the one below and close.
 */
public class HSlidingPaneLayout extends SlidingPaneLayout {

    public HSlidingPaneLayout(Context context) {
        super(context);
    }

    public HSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
