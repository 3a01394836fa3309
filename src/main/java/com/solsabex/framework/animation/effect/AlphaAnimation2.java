/*
 * Fades the target between two alpha levels over a duration. Each update advances the inherited
 * elapsed time, maps the interpolated progress onto the from-to range, clamps it to 0..255 and
 * writes it to the target. Nothing is written before start sets a target, or once elapsed time
 * reaches the duration.
 */
package com.solsabex.framework.animation.effect;

import android.view.animation.Interpolator;

import com.solsabex.framework.animation.effect.base.InterpolatedAnimation;
import com.solsabex.framework.animation.sprite.GroupSprite;

public class AlphaAnimation2 extends InterpolatedAnimation {

    private int fromAlpha = 255;
    private int toAlpha = 255;

    protected AlphaAnimation2(int fromAlpha, int toAlpha, float duration,
            Interpolator interpolator) {
        super(duration);
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        if (interpolator != null) {
            setInterpolator(interpolator);
        }
    }

    /**
     * Passing a null interpolator keeps the linear one installed by the base constructor.
     */
    public static AlphaAnimation2 create(int fromAlpha, int toAlpha, float duration) {
        return new AlphaAnimation2(fromAlpha, toAlpha, duration, null);
    }

    public void update(float deltaTime) {
        super.update(deltaTime);
        if (running && target != null && !isFinished()) {
            // For 0 to 255 at progress 0.5, (int)(0.5 * 255) = 127, plus 0 gives 127.
            float progress = getProgress();
            // Progress 0 gives fromAlpha and progress 1 gives toAlpha.
            int alpha = (int) (progress * (toAlpha - fromAlpha)) + fromAlpha;
            // The result is clamped because an interpolator may let alpha overshoot the 0..255 range.
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 255) {
                alpha = 255;
            }
            target.setAlpha(alpha);
        }
    }

    @Override
    public void start(GroupSprite target) {
        super.start(target);
    }
}
