/*
 * Adds a duration to the base animation; FrameAnimation grows it frame by frame through
 * setDuration.
 */
package com.solsabex.framework.animation.effect.base;

public class TimedAnimation extends Animation2 {
    protected float duration;

    protected TimedAnimation(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
