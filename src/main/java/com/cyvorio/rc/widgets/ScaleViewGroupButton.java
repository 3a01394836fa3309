/*
 * Makes a RelativeLayout behave like a button that shrinks to 80% when touched and returns to full
 * size when released. The click is performed only after the grow-back animation finishes on touch
 * up. A cancel returns to full size with no click. Each event starts its own 100 ms AnimatorSet,
 * and no animation object is kept in fields.
 */
package com.cyvorio.rc.widgets;

import com.nineoldandroids.view.ViewHelper;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.log.Logger;

public class ScaleViewGroupButton extends RelativeLayout {
    public ScaleViewGroupButton(Context context) {
        super(context);
    }

    public ScaleViewGroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleViewGroupButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Always returns true, so the layout claims the whole gesture, including when its children are
     * not clickable. The superclass handler is not called, so the release animation is the only
     * source of clicks. Moves are not handled, so lifting the finger outside the view still
     * clicks.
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
        // A deeper shrink than the other scale widgets: both axes go from 1.0 to 0.8 together on a
        // decelerate curve.
        animSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.8f),
                ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.8f));
        animSet.setDuration(100);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Leaves the layout at 0.8 after the shrink so it stays pressed until release.
                ViewHelper.setScaleX(ScaleViewGroupButton.this, 0.8f);
                ViewHelper.setScaleY(ScaleViewGroupButton.this, 0.8f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // If the shrink is cancelled, the layout is restored to full size without a click.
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
        // Always starts from 0.8, not the current scale. A release that comes before the shrink
        // ends still animates the full 0.8 to 1.0 range.
        animSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.8f, 1.0f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.8f, 1.0f));
        animSet.setDuration(100);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {
            // One flag per release animation, reset when it starts, so the click happens at most
            // once for that animation.
            boolean hasPerformedClick = false;

            @Override
            public void onAnimationStart(Animator animation) {
                hasPerformedClick = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewHelper.setScaleX(ScaleViewGroupButton.this, 1.0f);
                ViewHelper.setScaleY(ScaleViewGroupButton.this, 1.0f);
                Logger.e("jdoe", "performClick");
                // Clicks only when the release came from ACTION_UP, which passes true.
                // ACTION_CANCEL and a cancelled shrink pass false.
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
