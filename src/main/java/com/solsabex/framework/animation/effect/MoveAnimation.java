/*
 * Moves the target from wherever it stands at its first update to a fixed end point. The first
 * update only captures the target's position as the start and does not advance time. Later updates
 * advance elapsed time and write the interpolated point as the target's offset. start must set a
 * target before that first update.
 */
package com.solsabex.framework.animation.effect;

import android.graphics.Point;
import android.view.animation.Interpolator;

import com.solsabex.framework.animation.effect.base.InterpolatedAnimation;

/**
 * 移动动画
 * <p>
 */
public class MoveAnimation extends InterpolatedAnimation {

    /**
     * Captured once and never cleared, so reset replays the move from the same start point.
     */
    private Point startPoint;
    private Point endPoint;

    protected MoveAnimation(int toX, int toY, float duration, Interpolator interpolator) {
        super(duration);
        endPoint = new Point(toX, toY);
        if (interpolator != null) {
            setInterpolator(interpolator);
        }
    }

    public static MoveAnimation create(int toX, int toY, float duration, Interpolator interpolator) {
        return new MoveAnimation(toX, toY, duration, interpolator);
    }

    public static MoveAnimation create(int toX, int toY, float duration) {
        return new MoveAnimation(toX, toY, duration, null);
    }

    public void update(float deltaTime) {
        if (startPoint == null) {
            // Copies the position, so later moves of the target do not change the captured start.
            startPoint = new Point(target.getPosition());
        } else {
            super.update(deltaTime);
            if (target != null && startPoint != null && running && !isFinished()) {
                int posX = 0;
                int posY = 0;
                float progress = getProgress();
                // All four sign-based branches compute start + (end - start) * progress on each
                // axis. From (100, 50) to (40, 50) at progress 0.25, x is (int)(100 - 60 * 0.25) =
                // 85 and y stays 50.
                if (endPoint.x < startPoint.x) {
                    if (endPoint.y < startPoint.y) {
                        posX = (int) (startPoint.x - (startPoint.x - endPoint.x) * progress);
                        posY = (int) (startPoint.y - (startPoint.y - endPoint.y) * progress);
                    } else {
                        posX = (int) (startPoint.x - (startPoint.x - endPoint.x) * progress);
                        posY = (int) (startPoint.y + (endPoint.y - startPoint.y) * progress);
                    }
                } else {
                    if (endPoint.y < startPoint.y) {
                        posX = (int) (startPoint.x + (endPoint.x - startPoint.x) * progress);
                        posY = (int) (startPoint.y - (startPoint.y - endPoint.y) * progress);
                    } else {
                        posX = (int) (startPoint.x + (endPoint.x - startPoint.x) * progress);
                        posY = (int) (startPoint.y + (endPoint.y - startPoint.y) * progress);
                    }
                }

                if (target != null) {
                    target.setOffset(new Point(posX, posY));
                }
            }
        }
    }

    public synchronized void reset() {
        super.reset();
    }
}
