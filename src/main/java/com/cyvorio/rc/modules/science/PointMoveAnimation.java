/*
 * Turns the absolute horizontal position given on each frame into a progress ratio between two
 * distances, and interpolates linearly between two values. The mode constant chosen at
 * construction decides where the result goes: it is set as a plain value on the inherited target,
 * or used as a new x or y offset for it.
 */
package com.cyvorio.rc.modules.science;

import android.graphics.Point;

import com.solsabex.framework.animation.effect.base.PointAnimation;

public class PointMoveAnimation extends PointAnimation {

    public static final int MOVE_TO_VALUE = 1;

    public static final int MOVE_TO_X = 2;

    public static final int MOVE_TO_Y = 3;

    private int type;

    private int startDistance;

    private int endDistance;

    public String name;

    private int startValue, endValue;

    public PointMoveAnimation(int type, int startDistance, int endDistance, int startValue, int endValue) {
        this.type = type;
        this.startDistance = startDistance;
        this.endDistance = endDistance;
        this.startValue = startValue;
        this.endValue = endValue;
    }

    @Override
    public void animateFrom(Point point, int top, int left, int maxTop, int maxLeft) {
        super.animateFrom(point, top, left, maxTop, maxLeft);
        // progress between startDistance and endDistance, clamped to [0, 1]
        float ratio = (Math.abs(left) - startDistance) * 1.0f / (endDistance - startDistance);
        if (ratio < 0) ratio = 0;
        if (ratio > 1) ratio = 1;

        // A type other than the three constants leaves the target untouched on this frame.
        switch (type) {
            case MOVE_TO_VALUE:
                applyValue(ratio);
                break;
            case MOVE_TO_X:
                moveX(point, ratio);
                break;
            case MOVE_TO_Y:
                moveY(point, ratio);
                break;
        }
    }

    private void applyValue(float ratio) {
        // Linear interpolation shared by all three modes: with values 0 to 40 and a ratio of 0.5
        // this gives 20, and with the ratio at 0 or 1 it gives exactly startValue or endValue.
        float value = (endValue - startValue) * ratio + startValue;
        target.setValue(value);
    }

    private void moveX(Point point, float ratio) {
        float value = (endValue - startValue) * ratio + startValue;
        // The interpolated x is truncated to int, and the frame point's own y is kept; moveY does
        // the mirror image.
        Point newPoint = new Point((int) value, point.y);
        target.setOffset(newPoint);
    }

    private void moveY(Point point, float ratio) {
        float value = (endValue - startValue) * ratio + startValue;
        Point newPoint = new Point(point.x, (int) value);
        target.setOffset(newPoint);
    }
}
