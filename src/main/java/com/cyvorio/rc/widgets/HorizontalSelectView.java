/*
 * A FrameLayout subclass that only declares the constructor taking an AttributeSet and adds no
 * behaviour.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HorizontalSelectView extends FrameLayout{
    public HorizontalSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
