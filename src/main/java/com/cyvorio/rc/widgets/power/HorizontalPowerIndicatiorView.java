/*
 * Shows a horizontal progress bar with a centred "prefix current / max" label, and can animate the
 * progress from a start value to a target value. animateProgress stores start, target and max in
 * fields, then restarts one shared 0-to-1 ValueAnimator that runs for 500 ms. Its update listener
 * turns each fraction into currentProgress and pushes it into the ProgressBar. Its lifecycle
 * listener sets the exact value at start and end and forwards these events to an optional
 * AnimStatusListener. onDraw reads the same fields and draws the current value in a second paint
 * once it reaches the max.
 */
package com.cyvorio.rc.widgets.power;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import com.solsabex.framework.utils.DensityUtils;
import com.rjsz.booksdk.R;

/**
 * 能量bar
 */
public class HorizontalPowerIndicatiorView extends ProgressBar {

    /**
     * bar开始位置
     */
    private int startProgress;

    /**
     * bar截止位置
     */
    private int targetProgress;

    /**
     * bar全长
     */
    private int maxProgress;

    /**
     * 当前进度
     */
    private int currentProgress;

    /**
     * 进度条动画状态监听
     */
    private AnimStatusListener statusListener;

    /**
     * 只显示前缀文字
     */
    private boolean onlyShowPreText;

    /**
     * 前缀文字
     */
    private String preText = "";


    /**
     * 文字颜色
     */
    private int progressTextColor = R.color.white;

    /**
     * A color resource id that initPaints resolves through getResources; setOverProgressTextColor
     * later replaces it with a color value that is applied straight to the paint.
     */
    private int overProgressTextColor = com.cyvorio.dotread.R.color.color_ff6666;
    /**
     * progressPaint draws the whole label below the max, and only the " / max" part at or above
     * it; overProgressPaint draws just the current value once it has reached the max.
     */
    private TextPaint progressPaint = new TextPaint();
    private TextPaint overProgressPaint = new TextPaint();

    /**
     * Distance moved from startProgress, truncated to a whole number before it is stored as a
     * float.
     */
    private float progressOffset;

    private Interpolator interpolator = new DecelerateInterpolator();

    ValueAnimator animator;
    {
        // One animator is shared by every animateProgress call, which re-attaches the listeners
        // and restarts it.
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    }

    /**
     * Lets the threshold callback fire at most once per run; it is re-armed at animation start,
     * end and cancel.
     */
    private boolean reachThresholdPending = true;

    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = (Float) animation.getAnimatedValue();
            // Example: start 30, target 80 and fraction 0.5 give offset 25 and progress 55; with
            // max 60, the threshold fires on the first frame whose truncated offset reaches 30.
            progressOffset = (int) (fraction * (targetProgress - startProgress));
            currentProgress =  (int)(startProgress + progressOffset);
            setProgress(currentProgress);
            postInvalidate();
            // Requiring progressOffset > 0 stops the callback at fraction 0 when start is already
            // at or over max, and on every frame when target is at or below start.
            if (reachThresholdPending && currentProgress >= maxProgress && progressOffset > 0) {
                if(statusListener != null) {
                    statusListener.onProgressReachThreshold(currentProgress, maxProgress);
                }
                reachThresholdPending = false;
            }
        }
    };

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            // Resets to the start value and re-arms the threshold flag before any update frame
            // arrives.
            currentProgress = startProgress;
            setProgress(startProgress);
            setMax(maxProgress);
            postInvalidate();
            reachThresholdPending = true;
            if(statusListener != null) {
                statusListener.onAnimStart(startProgress, targetProgress);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Sets the exact target, because update frames truncate and may stop short of it.
            currentProgress = targetProgress;
            setProgress(targetProgress);
            setMax(maxProgress);
            postInvalidate();
            reachThresholdPending = true;
            if(statusListener != null) {
                statusListener.onAnimEnd(currentProgress, maxProgress);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            reachThresholdPending = true;

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    public HorizontalPowerIndicatiorView(Context context) {
        super(context);
        initPaints();
    }

    public HorizontalPowerIndicatiorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public HorizontalPowerIndicatiorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public void setProgressTextColor(int color) {
        progressTextColor = color;
        postInvalidate();
    }

    public void setOverProgressTextColor(int color) {
        overProgressTextColor = color;
        overProgressPaint.setColor(overProgressTextColor);
        postInvalidate();
    }

    private void initPaints() {
        progressPaint.setTypeface(Typeface.DEFAULT_BOLD);
        progressPaint.setTextSize(DensityUtils.dip2px(12.0f));
        progressPaint.setColor(getContext().getResources().getColor(progressTextColor));
        overProgressPaint.setTypeface(Typeface.DEFAULT_BOLD);
        overProgressPaint.setTextSize(DensityUtils.dip2px(12.0f));
        overProgressPaint.setColor(getContext().getResources().getColor(overProgressTextColor));
    }

    public void setOnlyShowPreText(boolean show) {
        onlyShowPreText = show;
        postInvalidate();
    }
    
    public void setOnAnimStatusChangeListener(AnimStatusListener listener) {
        statusListener = listener;
    }

    public void setProgressAndMax(int progress, int maxProgress) {
        currentProgress = progress;
        this.maxProgress = maxProgress;
        setProgress(currentProgress);
        setMax(this.maxProgress);
        postInvalidate();
    }

    /**
     * 以动画的方式设置进度
     */
    public void animateProgress(int start, int target, int maxProgress) {
        // The max is applied before the animation starts, so ProgressBar does not clamp the start
        // frames against an old max.
        currentProgress = start;
        startProgress = start;
        targetProgress = target;
        this.maxProgress = maxProgress;
        setMax(this.maxProgress);
        // Removing the listeners before adding them keeps repeated calls from stacking duplicate
        // listeners on the shared animator.
        animator.removeUpdateListener(updateListener);
        animator.removeListener(animatorListener);
        animator.addUpdateListener(updateListener);
        animator.addListener(animatorListener);
        animator.setInterpolator(interpolator);
        animator.setDuration(500);
        animator.start();
    }

    public void setPreText(String text) {
        preText = text;
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels a running animation so it stops pushing progress into a detached view.
        if(animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetricsInt fontMetrics = progressPaint.getFontMetricsInt();
        // Centres the text vertically, since top is negative: with height 40, top -11 and bottom
        // 3, the baseline is (40 - 3 + 11) / 2 = 24.
        int baseline = (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;
        if(onlyShowPreText) {
            float length = progressPaint.measureText(preText);
            canvas.drawText(preText, getWidth() / 2 - length / 2f, baseline, progressPaint);
        }

        if (maxProgress > 0) {
            // The whole string is measured once, so that in the over-max branch both pieces start
            // from the same centred left edge.
            float length = progressPaint.measureText(preText + currentProgress + " / " + maxProgress);
            if (currentProgress < maxProgress) {
                canvas.drawText(preText + currentProgress + " / " + maxProgress, getWidth() / 2 - length / 2f, baseline, progressPaint);
            } else {
                // At or over max, the value and " / max" are drawn separately so they can use
                // different paints; the second piece starts where the measured prefix-plus-value
                // ends.
                float progressLength = progressPaint.measureText(preText + currentProgress);
                canvas.drawText(preText + currentProgress, getWidth() / 2 - length / 2f, baseline, overProgressPaint);
                canvas.drawText(" / " + maxProgress, getWidth() / 2 - length / 2f + progressLength, baseline, progressPaint);
            }
        }
    }

    /**
     * Fed by the animation listeners: start receives start and target, the threshold receives the
     * progress that first reached max, and end receives the final target together with the max.
     */
    public interface AnimStatusListener {
        void onAnimStart(int start, int target);

        void onProgressReachThreshold(int progress, int maxProgress);

        void onAnimEnd(int progress, int maxProgress);
    }
}
