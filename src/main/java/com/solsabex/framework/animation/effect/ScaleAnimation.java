/*
 * Scales the target between two per-axis factors over a duration. While the animation is running
 * and not finished, each update writes the interpolated scaleX and scaleY.
 */
package com.solsabex.framework.animation.effect;

import android.view.animation.Interpolator;

import com.solsabex.framework.animation.effect.base.InterpolatedAnimation;

public class ScaleAnimation extends InterpolatedAnimation {

    private float toX = 1.0f;
    private float toY = 1.0f;
    private float fromX = 1.0f;
    private float fromY = 1.0f;

    protected ScaleAnimation(float fromX, float fromY, float toX, float toY, float duration,
            Interpolator interpolator) {
        super(duration);
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;

        if (interpolator != null) {
            setInterpolator(interpolator);
        }
    }

    /**
     * Uses the same factor on both axes and keeps the default linear interpolator.
     */
    public static ScaleAnimation create(float fromScale, float toScale, float duration) {
        return new ScaleAnimation(fromScale, fromScale, toScale, toScale, duration, null);
    }

    public void update(float deltaTime) {
        super.update(deltaTime);
        if (running && target != null && !isFinished()) {
            float progress = getProgress();
            // From 1.0 to 2.0 at progress 0.5 this gives 1.5 on each axis; unlike alpha, the
            // result is not clamped.
            float scaleX = this.fromX + (this.toX - fromX) * progress, scaleY = this.fromY
                    + (this.toY - fromY) * progress;
            target.setScale(scaleX, scaleY);
        }
    }
}
