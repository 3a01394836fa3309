/*
 * Runs a callback as one step of an animation sequence, then reports itself finished. Completion
 * comes from its own finished flag rather than the inherited running and elapsed checks, so reset
 * makes it runnable again and stop marks it done.
 */
package com.solsabex.framework.animation.effect;

import com.solsabex.framework.animation.effect.base.InterpolatedAnimation;

public class CallbackAnimation extends InterpolatedAnimation {

    private volatile boolean finished = false;

    private Callback2 callback;

    protected CallbackAnimation(Callback2 callback) {
        super(0.0f);
        this.callback = callback;
        this.finished = false;
    }

    /**
     * Only constructs the animation. running is set later by start(GroupSprite), and update calls
     * the callback only while running.
     */
    public static CallbackAnimation start(Callback2 callback) {
        return new CallbackAnimation(callback);
    }

    public void update(float deltaTime) {
        super.update(deltaTime);
        if (running) {
            try {
                if (callback != null) {
                    callback.call();
                }
            } catch (Exception e) {
                // errors thrown by the callback are ignored
            }
            finished = true;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public synchronized void reset() {
        super.reset();
        finished = false;
    }

    public void stop() {
        super.stop();
        finished = true;
    }

    public static interface Callback2 {
        public void call();
    }
}
