/*
 * Cycles through the TextViews of a MarqueeFactory using ViewFlipper, replacing any earlier lines
 * each time a factory is set.
 */
package com.cyvorio.rc.modules.homeworkCheck.marqueen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * Flips through the lines of its MarqueeFactory, one at a time (startFlipping).
 */
public class SimpleMarqueeView extends ViewFlipper {

    public SimpleMarqueeView(Context context) {
        super(context);
    }

    public SimpleMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 3000 ms interval is set only in the constructor used for XML inflation; the
        // one-argument constructor keeps ViewFlipper's default.
        setFlipInterval(3000);
    }

    public void setMarqueeFactory(MarqueeFactory<?> factory) {
        // Clears the earlier lines, so a new factory replaces them instead of adding to them.
        removeAllViews();
        for (TextView view : factory.getMarqueeViews()) {
            addView(view);
        }
    }
}
