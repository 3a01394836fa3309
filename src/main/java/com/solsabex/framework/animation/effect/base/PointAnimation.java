/*
 * setPosition passes a new position to animateFrom, along with the target's current position, but
 * only when x or y differs from the last values passed. Here animateFrom and update do nothing,
 * stop leaves running set, and isFinished is always false.
 */
package com.solsabex.framework.animation.effect.base;

import android.graphics.Point;

import com.solsabex.framework.animation.sprite.GroupSprite;

public class PointAnimation extends Animation2 {

    private int lastX;
    private int lastY;

    protected PointAnimation() {
    }

    public void start(GroupSprite target) {
        super.start(target);
    }

    public void stop() {
    }

    public boolean isFinished() {
        return false;
    }

    public void update(float deltaTime) {
    }

    public void setPosition(float duration, int x, int y, int groupWidth, int groupHeight) {
        // lastX and lastY start at 0, so a first call with (0, 0) is skipped. start must have set
        // the target before this is called.
        if (x != lastX || y != lastY) {
            animateFrom(target.getPosition(), x, y, groupWidth, groupHeight);
            lastX = x;
            lastY = y;
        }
    }

    public void animateFrom(Point startPos, int x, int y, int groupWidth, int groupHeight) {

    }

    @Override
    public void reset() {
        super.reset();
    }
}
