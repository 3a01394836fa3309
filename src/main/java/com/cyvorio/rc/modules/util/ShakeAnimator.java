package com.cyvorio.rc.modules.util;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * The shake of a reward box: the view turns left and right the given number of times and comes
 * back straight; callers set the repeat count and duration.
 */
public class ShakeAnimator {

    public static ObjectAnimator createShakeAnimator(View view, int times) {
        float[] angles = new float[times * 2 + 1];
        for (int i = 0; i < times * 2; i++) {
            angles[i] = i % 2 == 0 ? -10f : 10f;
        }
        angles[times * 2] = 0f;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", angles);
        animator.setDuration(600L);
        return animator;
    }
}
