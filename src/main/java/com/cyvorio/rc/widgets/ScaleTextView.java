/*
 * Adds a press-and-release scale effect to a text view. Touch down shrinks it to 90% over 100 ms.
 * Touch up grows it back to full size and then performs the click. Cancel grows it back without a
 * click. Every event starts a new AnimatorSet, and the only per-release state is a click flag held
 * by that animation's listener.
 */
package com.cyvorio.rc.widgets;

import com.nineoldandroids.view.ViewHelper;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.log.Logger;

public class ScaleTextView extends TextView {
    public ScaleTextView(Context context) {
        super(context);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Consumes every action by returning true, so the view sees the full gesture. The base class
     * touch handling is skipped, so performClick from the release animation is the only click
     * path. Move events are ignored, so sliding off before lifting still clicks.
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
        // Scales width and height together from 1.0 to 0.9, easing out with the decelerate curve.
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
                // Fixes the scale at 0.9 once the shrink ends, so the text stays pressed until
                // released.
                ViewHelper.setScaleX(ScaleTextView.this, 0.9f);
                ViewHelper.setScaleY(ScaleTextView.this, 0.9f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling the shrink restores full size without clicking.
                animateRelease(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.start();
    }

    private void animateRelease(final boolean needPerformClick) {
        AnimatorSet animSet = new AnimatorSet();
        // Runs from 0.9 to 1.0 regardless of the scale at release time. A tap released mid-shrink
        // therefore still gets the whole grow-back.
        animSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.9f, 1.0f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.9f, 1.0f));
        animSet.setDuration(100);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {
            // Reset in onAnimationStart and checked before clicking, so each release animation
            // calls performClick at most once.
            boolean hasPerformedClick = false;

            @Override
            public void onAnimationStart(Animator animation) {
                hasPerformedClick = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewHelper.setScaleX(ScaleTextView.this, 1.0f);
                ViewHelper.setScaleY(ScaleTextView.this, 1.0f);
                Logger.e("jdoe", "performClick");
                // Only an up gesture passes true. Cancel passes false, so it only restores the
                // size.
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
