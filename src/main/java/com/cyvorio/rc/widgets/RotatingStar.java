/*
 * Sets the given bitmap and spins the image endlessly about its center at a steady speed, starting
 * after the delay.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A star that turns round and round.
 */
public class RotatingStar extends ImageView {

    public RotatingStar(Context context) {
        super(context);
    }

    public RotatingStar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the star and starts turning it after the delay (ms). */
    public void startRotate(Bitmap star, int delay) {
        setImageBitmap(star);
        // The pivot is half the view's width and height, so it turns about its center.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn takes 3 seconds. The linear interpolator keeps the speed even with no
        // easing at each turn.
        rotate.setDuration(3000);
        rotate.setStartOffset(delay);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }
}
