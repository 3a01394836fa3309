/*
 * Replays one interpolated animation on its target by forwarding updates and resetting the
 * animation each time it finishes. A count of -1, used by the one-argument create, repeats forever
 * and never reports finished. A positive count N plays the animation N + 1 times before isFinished
 * turns true. Both reset and stop set the repeat counter back to zero.
 */
package com.solsabex.framework.animation.effect.base;

import com.solsabex.framework.animation.sprite.GroupSprite;

public class RepeatAnimation extends Animation2 {

    private InterpolatedAnimation animation;
    private volatile int repeated = 0;
    private int repeatCount = -1;

    protected RepeatAnimation(InterpolatedAnimation animation, int repeatCount) {
        super();
        this.animation = animation;
        this.repeatCount = repeatCount;
    }

    public static RepeatAnimation create(InterpolatedAnimation animation) {
        return new RepeatAnimation(animation, -1);
    }

    public static RepeatAnimation create(InterpolatedAnimation animation, int repeatCount) {
        return new RepeatAnimation(animation, repeatCount);
    }

    public void update(float deltaTime) {
        super.update(deltaTime);
        if (running && animation != null) {
            if (animation != null) {
                animation.update(deltaTime);
                if (animation.isFinished()) {
                    // With repeatCount 2, the first finish sets repeated to 1 and rewinds, the
                    // second sets it to 2 and rewinds, and the third finish leaves the animation
                    // ended. A count of 0 or below rewinds on every finish.
                    if (repeatCount > 0) {
                        if (repeated < repeatCount) {
                            ++repeated;
                            animation.reset();
                        }
                    } else {
                        animation.reset();
                    }
                }
            }
        }
    }

    public boolean isFinished() {
        if (repeatCount >= 0) {
            // A count of 0 reports finished at once, even though update keeps rewinding the inner
            // animation.
            return repeated >= repeatCount
                    && (repeatCount == 0 || animation == null || animation.isFinished());
        }
        return false;
    }

    public void start(GroupSprite target) {
        super.start(target);
        repeated = 0;
        if (animation != null) {
            animation.start(target);
        }
    }

    public void stop() {
        super.stop();
        repeated = 0;
        if (animation != null) {
            animation.stop();
        }
    }

    public void reset() {
        repeated = 0;
        if (animation != null) {
            animation.reset();
        }
    }
}
