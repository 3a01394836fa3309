/*
 * Gives an image view a press-and-release scale effect. A touch down shrinks it to 90% over 100
 * ms. Lifting the finger grows it back to full size, and the click fires only after that. A
 * cancelled gesture restores the size without clicking. Each event builds a fresh AnimatorSet, so
 * no animator is kept between gestures.
 */
package com.cyvorio.rc.widgets;

import com.nineoldandroids.view.ViewHelper;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.log.Logger;

public class ScaleButton extends ImageView {
    public ScaleButton(Context context) {
        super(context);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true for every action so this view keeps getting the rest of the gesture.
     * super.onTouchEvent is never called, so the view's built-in click handling does not run, and
     * clicks come only from the release animation. Move events fall through the switch, so the
     * finger can slide anywhere before lifting and still click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                animatePress();
                break;
            }
            case MotionEvent.ACTION_UP: {
                animateRelease(true);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                animateRelease(false);
                break;
            }
        }

        return true;
    }

    private void animatePress() {
        AnimatorSet animSet = new AnimatorSet();
        // Both axes run together from 1.0 to 0.9, and the decelerate curve starts the shrink fast
        // and eases into the pressed size.
        animSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.9f),
                ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.9f));
        animSet.setDuration(100);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the pressed size so the view stays shrunk until a release animation runs.
                ViewHelper.setScaleX(ScaleButton.this, 0.9f);
                ViewHelper.setScaleY(ScaleButton.this, 0.9f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // If the shrink is cancelled, the view grows back without a click.
                animateRelease(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.start();
    }

    /**
     * Always animates from 0.9 to 1.0, not from the current scale, so a tap that lifts before the
     * shrink finishes still runs the full grow-back.
     */
    private void animateRelease(final boolean needPerformClick) {
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.9f, 1.0f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.9f, 1.0f));
        animSet.setDuration(100);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {
            // Belongs to this one listener, so each release animation can perform at most one
            // click.
            boolean hasPerformedClick = false;

            @Override
            public void onAnimationStart(Animator animation) {
                hasPerformedClick = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewHelper.setScaleX(ScaleButton.this, 1.0f);
                ViewHelper.setScaleY(ScaleButton.this, 1.0f);
                Logger.e("jdoe", "performClick");
                // needPerformClick is true only for ACTION_UP; a cancel passes false and just
                // restores the size.
                if (needPerformClick && !hasPerformedClick) {
                    hasPerformedClick = true;
                    performClick();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.start();
    }
}
