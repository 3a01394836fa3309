/*
 * Draws a horizontal bar filled to displayProgress divided by maxValue, growing from the left or
 * from the right. progress is the logical value. setProgress and both animate methods change it at
 * once. displayProgress is the value actually drawn: the update listener moves it during an
 * animation, and it snaps to progress when the animation ends or is cancelled. While animating,
 * the fill uses a target colour, and the earlier colour is restored afterwards.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class ScoreProgressBar extends View {

    /**
     * Colour fields start at 0 until their setters are called. onDraw copies them into the paints
     * on every frame.
     */
    protected int backgroundColor;

    protected Paint backgroundPaint;

    protected Rect backgroundRect;

    protected int progressColor;

    protected Paint progressPaint;

    protected Rect progressRect;

    /**
     * Float so animation frames can draw fractional positions. The fill width is truncated to
     * whole pixels.
     */
    protected float displayProgress;

    protected int progress;

    protected int maxValue;

    /**
     * true fills from the left edge, false from the right. The constructor sets it to true.
     */
    protected boolean leftToRight;

    private ObjectAnimator animator;

    public ScoreProgressBar(Context context,  AttributeSet attrs) {
        super(context, attrs);

        this.leftToRight = true;
        initPaints();
    }

    private void initPaints() {
        this.backgroundRect = new Rect();
        this.progressRect = new Rect();

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setIsLeft2Right(boolean isLeft2Right) {
        this.leftToRight = isLeft2Right;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.displayProgress = progress;
        invalidate();
    }

    public void animateDecrease(final int targetColor, int duration, int theDecrease) {
        // Cancelling fires the old listener's cancel callback. That callback restores the colour
        // and sets displayProgress to progress before this call changes it, so the new animation
        // starts from a settled value.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // The logical value drops at once, so getProgress shows it before the animation finishes.
        this.progress -= theDecrease;

        // the shown value is driven by the update listener below
        animator = ObjectAnimator.ofFloat(this, "tempValue", displayProgress, displayProgress - 1);

        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ScoreProgressBar.this.displayProgress = (float) animation.getAnimatedValue();
                ScoreProgressBar.this.postInvalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            // Captured when the listener is built, before onAnimationStart swaps in targetColor. A
            // cancelled earlier animation has already restored its colour by then, so this is the
            // resting colour.
            private int originalColor = progressColor;

            @Override
            public void onAnimationStart(Animator animation) {
                progressColor = targetColor;
                postInvalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressColor = originalColor;
                // Snaps the drawn value to the logical one, so the bar ends exactly at progress.
                displayProgress = progress;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                progressColor = originalColor;
                displayProgress = progress;
                postInvalidate();
            }
        });
        animator.start();
    }

    public void animateIncrease(final int targetColor, int duration, float theIncrease) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // theIncrease is a float but progress is an int. Compound assignment truncates the sum: 3
        // + 2.5 leaves progress at 5. The animation runs to displayProgress + 2.5 and then snaps
        // to 5 when it ends.
        this.progress += theIncrease;

        animator = ObjectAnimator.ofFloat(this, "tempValue", displayProgress, displayProgress + theIncrease);

        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ScoreProgressBar.this.displayProgress = (float) animation.getAnimatedValue();
                ScoreProgressBar.this.postInvalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            // Remembers the colour in use before this animation, so the end or cancel callback can
            // put it back after targetColor.
            private int originalColor = progressColor;

            @Override
            public void onAnimationStart(Animator animation) {
                progressColor = targetColor;
                postInvalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressColor = originalColor;
                displayProgress = progress;
                postInvalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                progressColor = originalColor;
                displayProgress = progress;
                postInvalidate();
            }
        });
        animator.start();
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        backgroundPaint.setColor(this.backgroundColor);
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(this.progressColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paints are recoloured from the int fields on every draw. That is how the colour swaps in
        // the animation callbacks take effect without touching the paints.
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setColor(progressColor);

        backgroundRect.set(0, 0, getWidth(), getHeight());
        if (leftToRight) {
            // With width 200, maxValue 10 and displayProgress 2.5, left-to-right fills 0–50.
            // Right-to-left fills 150–200.
            progressRect.set(0, 0, (int) (getWidth() * displayProgress / maxValue), getHeight());
        } else {
            progressRect.set(((int) (getWidth() - getWidth() * displayProgress / maxValue)), 0, getWidth(), getHeight());
        }

        // The background is drawn first so the progress fill lies on top of it.
        canvas.drawRect(backgroundRect, backgroundPaint);
        canvas.drawRect(progressRect, progressPaint);
    }

}
