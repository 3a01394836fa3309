/*
 * Makes a RelativeLayout shrink to 96% while pressed and grow back on release, clicking only when
 * the finger lifts. A press ends on the first of three events: up, cancel, or a vertical move
 * beyond the paging touch slop. Only up triggers the click. touchState records whether a press is
 * still open, so each press gets exactly one release animation. downY records where that press
 * began.
 */
package com.cyvorio.rc.widgets;

import com.nineoldandroids.view.ViewHelper;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.solsabex.framework.log.Logger;
import com.cyvorio.rc.App;

public class ScaleRelativeLayout extends RelativeLayout {

    /**
     * Read once when the class loads, from the application context, so every instance shares this
     * pixel threshold for vertical drift.
     */
    private static final int pagingTouchSlop = ViewConfiguration.get(App.getAppContext()).getScaledPagingTouchSlop();

    public ScaleRelativeLayout(Context context) {
        super(context);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean animating;

    /**
     * 1 from touch down until the press is ended by up, move or cancel; 0 otherwise. Each ending
     * checks it, so a second ending in the same gesture does nothing.
     */
    private int touchState = 0; // 初始触摸状态

    private float downX; // 一次点击动作，记录触摸点downx值
    private float downY; // 一次点击动作，记录触摸点downY值

    private boolean intercept;

    public void setIsIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Logger.d("asmith", " ACTION_DOWN "+" event.getY():"+event.getY()+" downY:"+downY);
                animatePress();

                // Set with the down position so later moves in this gesture can be measured
                // against downY.
                touchState = 1;
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {

                Logger.d("asmith", " ACTION_UP ");

                // -1 marks that no touch is in progress. The next down overwrites both values
                // before they are read again.
                downX= -1;
                downY = -1;
                // Up clicks only if the press is still open. Suppose a move already crossed the
                // slop: touchState is then 0, and this up does nothing.
                if (touchState ==1) {
                    animateRelease(true);
                    touchState = 0;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                Logger.d("asmith", " ACTION_MOVE "+" event.getY():"+event.getY()+" downY:"+downY);

                if(touchState==1){
                    // Only vertical drift counts, and it must be strictly greater than the slop.
                    // With a slop of 16 px and a down at y=100, a move to y=116 keeps the press. A
                    // move to y=117 releases without a click.
                    if (Math.abs(event.getY() -downY) >  pagingTouchSlop) {
                        animateRelease(false);
                        touchState = 0;
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL: {
                Logger.d("asmith", " ACTION_CANCEL ");


                downX= -1;
                downY = -1;

                 if(touchState==1){
                     animateRelease(false);
                     touchState = 0;
                 }

                break;
            }
        }

        return true;
    }

    private void animatePress() {
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 0.96f),
                ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 0.96f));
        animSet.setDuration(100);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;

                // Holds the pressed size after the shrink so the layout stays at 96% until
                // released.
                ViewHelper.setScaleX(ScaleRelativeLayout.this, 0.96f);
                ViewHelper.setScaleY(ScaleRelativeLayout.this, 0.96f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled shrink is undone with a grow-back that does not click.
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
        // Starts from 0.96 whatever the current scale is, so an early release still runs the full
        // grow-back.
        animSet.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 0.96f, 1.0f),
                ObjectAnimator.ofFloat(this, "scaleY", 0.96f, 1.0f));
        animSet.setDuration(100);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {
            boolean hasPerformedClick = false;

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                hasPerformedClick = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;

                ViewHelper.setScaleX(ScaleRelativeLayout.this, 1.0f);
                ViewHelper.setScaleY(ScaleRelativeLayout.this, 1.0f);
                Logger.e("jdoe", "performClick");
                // The flag is per listener, so one release animation clicks at most once, and only
                // when the release came from ACTION_UP.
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
