/*
 * Plays a one-shot burst of small bubbles rising from the bottom edge. start() bumps burstId and
 * rebuilds five scale bubbles and ten float bubbles as BubbleView children spread along the
 * bottom. It then starts one 500ms animation set per bubble, each after a random delay of up to
 * one second. A set's end callback counts toward finishedCount only if it belongs to the current
 * burst, and once all fifteen have ended, reset clears the children and notifies the listener.
 * Colours must be set before start, because they are copied into each bubble when it is created.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class BubbleUpViewGroup extends RelativeLayout {

    private List<View> scaleBubbles;//缩放球
    private List<View> floatBubbles;//浮动球
    /**
     * Counts the current burst's bubble animations that have ended; it is compared against the two
     * bubble counts to detect the end of the burst.
     */
    private int finishedCount = 0;
    /**
     * Incremented by each start so that animations from an earlier burst can recognise they are
     * stale.
     */
    private int burstId = 0;
    private int scaleBubbleCount = 5;
    private int floatBubbleCount = 10;
    private Animator.AnimatorListener listener;
    private int firstColorRes, secondColorRes;

    public BubbleUpViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleUpViewGroup(Context context) {
        super(context);
    }

    private synchronized void createBubbles() {
        //初始化小球
        this.removeAllViews();
        if (scaleBubbles == null) {
            scaleBubbles = new ArrayList<View>();
        }
        scaleBubbles.clear();
        if (floatBubbles == null) {
            floatBubbles = new ArrayList<View>();
        }
        floatBubbles.clear();

        for (int i = 0; i < scaleBubbleCount; i++) {
            scaleBubbles.add(createBubble(i, scaleBubbleCount));
        }

        for (int i = 0; i < floatBubbleCount; i++) {
            floatBubbles.add(createBubble(i, floatBubbleCount));
        }
    }

    private void startAnimations() {
        // Captured once per burst. The listeners compare it with burstId, so after a restart
        // mid-burst the old animations' ends are ignored instead of inflating the new burst's
        // count.
        final int burst = burstId;
        //浮动球动画
        for (final View bubbleView : floatBubbles) {
            // Each float bubble rises by the group's full measured height while it fades and
            // shrinks from three times its size.
            ObjectAnimator transY = ObjectAnimator.ofFloat(bubbleView, "translationY", new float[]{0, -getMeasuredHeight()});
            ObjectAnimator alphaY = ObjectAnimator.ofFloat(bubbleView, "alpha", new float[]{1, 0.8f, 0});
            ObjectAnimator scaleXVal = ObjectAnimator.ofFloat(bubbleView, "scaleX", new float[]{3, 1});
            ObjectAnimator scaleYVal = ObjectAnimator.ofFloat(bubbleView, "scaleY", new float[]{3, 1});

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(transY, alphaY, scaleXVal, scaleYVal);
            animatorSet.setDuration(500);
            // The random delay per bubble staggers the burst over roughly 1.5 seconds in total.
            animatorSet.setStartDelay((long) (Math.random() * 1000));
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (burst != burstId) {
                        return;
                    }
                    finishedCount++;
                    onBubbleFinished();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }

        //缩放球动画
        for (final View bubbleView : scaleBubbles) {
            // Scale bubbles stay in place and grow to five times their size.
            ObjectAnimator scaleXVal = ObjectAnimator.ofFloat(bubbleView, "scaleX", new float[]{1, 5});
            ObjectAnimator scaleYVal = ObjectAnimator.ofFloat(bubbleView, "scaleY", new float[]{1, 5});

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleXVal, scaleYVal);
            animatorSet.setDuration(500);
            animatorSet.setStartDelay((long) (Math.random() * 1000));
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (burst != burstId) {
                        return;
                    }
                    finishedCount++;
                    onBubbleFinished();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }
    }

    private void onBubbleFinished() {
        //所有球的动画都结束后，整体动画结束
        if (finishedCount == scaleBubbleCount + floatBubbleCount) {
            reset();
        }
    }

    public void reset() {
        removeAllViews();
        finishedCount = 0;
        if (listener != null) {
            // The listener receives null instead of an Animator, so it must not use its argument.
            listener.onAnimationEnd(null);
        }
    }

    private View createBubble(int position, int count) {
        BubbleView bubbleView = new BubbleView(getContext());
        bubbleView.setColors(firstColorRes,secondColorRes);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                DensityUtils.dip2px(4),
                DensityUtils.dip2px(4));
        // Integer arithmetic spaces the bubbles evenly from a 4dp left offset. With a measured
        // width of 310px at 1px per dp and count 5, position 2 gets (310 - 10) / 5 * 2 + 4 = 124.
        // Because this reads the measured width, start should run after the group has been
        // measured.
        layoutParams.leftMargin = (getMeasuredWidth() - DensityUtils.dip2px(10)) / count * position + DensityUtils.dip2px(4);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bubbleView.setLayoutParams(layoutParams);
        addView(bubbleView);
        return bubbleView;
    }

    public void setColors(int firstColorRes,int secondColorRes) {
        this.firstColorRes = firstColorRes;
        this.secondColorRes = secondColorRes;
    }

    public void start() {
        burstId++;
        finishedCount = 0;
        createBubbles();
        int childCount = this.getChildCount();
        Logger.d("bubble", "count:"+childCount);
        if (childCount > 0) {
            startAnimations();
        }
    }

    public void setListener(Animator.AnimatorListener listener) {
        this.listener = listener;
    }
}
