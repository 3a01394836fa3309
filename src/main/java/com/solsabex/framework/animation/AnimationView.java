/*
 * Contract between AnimationDirector and its drawing surface: start and stop control redrawing,
 * and the director registers itself and its listeners.
 */
package com.solsabex.framework.animation;

import android.graphics.Rect;
import android.view.View;

public interface AnimationView {

    public interface SizeChangeListener {
        void onSizeChanged(Rect clientRect);
    }

    void start();

    void stop();

    void setDirector(AnimationDirector director);

    void setSizeChangeListener(SizeChangeListener sizeChangeListener);

    boolean isShown();

    void setOnTouchListener(View.OnTouchListener listener);

}
