/*
 * Animates the target's rotation from start to start + delta, truncating each interpolated step to
 * a whole number. Whenever the animation is not running or is finished, update writes the end
 * value start + delta instead.
 */
package com.solsabex.framework.animation.effect;

import android.view.animation.Interpolator;

import com.solsabex.framework.animation.effect.base.InterpolatedAnimation;

public class ValueAnimation extends InterpolatedAnimation {

    private int start = 0;
    private int delta = 0;

    protected ValueAnimation(int start, int delta, float duration,
            Interpolator interpolator) {
        super(duration);
        this.start = start;
        this.delta = delta;
        if (interpolator != null) {
            setInterpolator(interpolator);
        }
    }

    public static ValueAnimation create(int start, int delta, float duration) {
        return new ValueAnimation(start, delta, duration, null);
    }

    public void update(float deltaTime) {
        super.update(deltaTime);
        if (running && target != null && !isFinished()) {
            // For start 10 and delta 90 at progress 0.5: (int)(45.0) + 10 = 55.
            int value = (int) (getProgress() * delta) + start;
            target.setRotation((float) value);
        } else {
            target.setRotation((float) (start + delta));
        }
    }
}
