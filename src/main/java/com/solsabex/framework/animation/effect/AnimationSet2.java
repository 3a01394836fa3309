/*
 * Plays child animations one after another on a single target. start hands the same target to
 * every child, but each update advances only the first child that is not finished, so later
 * children hold elapsed at zero until earlier ones end. When no unfinished child remains, update
 * clears the set's running flag, and that is what makes it report finished. reset rewinds every
 * child and sets the set running again so it can replay.
 */
package com.solsabex.framework.animation.effect;

import com.solsabex.framework.animation.effect.base.Animation2;
import com.solsabex.framework.animation.effect.base.InterpolatedAnimation;
import com.solsabex.framework.animation.sprite.GroupSprite;

public class AnimationSet2 extends InterpolatedAnimation {

    private Animation2[] animations;

    protected AnimationSet2(Animation2... animations) {
        // With a duration this large, the elapsed-time check in isFinished is not what ends the
        // set; clearing running in update is.
        super(2.1474836E9f);
        this.animations = animations;
    }

    public static AnimationSet2 create(Animation2... animations) {
        return new AnimationSet2(animations);
    }

    public synchronized void update(float deltaTime) {
        super.update(deltaTime);
        if (animations == null || !running) {
            return;
        }
        Animation2 animation = null;
        for (int i = 0; i < animations.length; i++) {
            Animation2 animation2 = animations[i];
            if (!animation2.isFinished()) {
                animation = animation2;
                break;
            }
        }
        if (animation != null) {
            animation.update(deltaTime);
        } else {
            running = false;
        }
    }

    public synchronized void start(GroupSprite target) {
        super.start(target);
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                Animation2 animation = animations[i];
                animation.start(target);
            }
        }
    }

    public synchronized void reset() {
        super.reset();
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                Animation2 animation = animations[i];
                animation.reset();
            }
        }
        running = true;
    }

    public synchronized void stop() {
        super.stop();
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                Animation2 animation = animations[i];
                animation.stop();
            }
        }
    }

    public synchronized boolean isFinished() {
        return super.isFinished();
    }
}
