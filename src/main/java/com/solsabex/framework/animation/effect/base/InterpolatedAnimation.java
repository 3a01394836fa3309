/*
 * Adds elapsed time and an interpolator to a timed animation. Subclasses call update first and
 * then read getProgress. The animation counts as finished once elapsed reaches the duration or
 * running is cleared.
 */
package com.solsabex.framework.animation.effect.base;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solsabex.framework.animation.sprite.GroupSprite;

public class InterpolatedAnimation extends TimedAnimation {
    protected volatile Interpolator interpolator;
    protected volatile float elapsed;
    protected volatile boolean first;

    protected InterpolatedAnimation(float duration) {
        super(duration);
        interpolator = new LinearInterpolator();
        elapsed = 0.0f;
        first = true;
    }

    public float getElapsed() {
        return elapsed;
    }

    public synchronized boolean isFinished() {
        return super.isFinished() || (elapsed >= duration);
    }

    public void stop() {
        super.stop();
    }

    public synchronized void update(float deltaTime) {
        super.update(deltaTime);
        // The first update after start or reset sets elapsed to 0 and drops that deltaTime, so the
        // first frame drawn is at progress 0.
        if (first) {
            first = false;
            elapsed = 0.0f;
        } else {
            elapsed += deltaTime;
        }
    }

    public synchronized void start(GroupSprite target) {
        super.start(target);
        elapsed = 0.0f;
        first = true;
    }

    /**
     * Unlike start, this leaves running and the target untouched.
     */
    public synchronized void reset() {
        elapsed = 0.0f;
        first = true;
    }

    public float getProgress() {
        if (interpolator != null) {
            // With the linear interpolator, an elapsed time of 0.5 in a duration of 2 gives 0.25.
            // A zero duration yields NaN or infinity from the float division, not an exception.
            return interpolator.getInterpolation(getElapsed() / getDuration());
        } else {
            return getElapsed() / getDuration();
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }
}
