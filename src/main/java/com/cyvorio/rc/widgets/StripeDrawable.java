/*
 * Draws a row of slanted bars and scrolls them sideways forever by animating an offset from 0 to
 * one stripe period. Each bounds change recomputes the stripe count and height and restarts the
 * animator. Each animation frame stores the offset, invalidates the drawable and forwards the
 * frame to an optional extra listener. Nothing moves until bounds are first set, and stop cancels
 * the motion until the next bounds change.
 */
package com.cyvorio.rc.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * 斜条纹Drawable，在动画的每一帧更新条纹的偏移
 */
public class StripeDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener {

    private int viewWidth;
    private int viewHeight;

    private int stripeCount = 0;
    private int color = Color.TRANSPARENT;
    /**
     * A horizontal skew factor: each row shifts left by half its y, so rectangles become bars
     * leaning one way.
     */
    private float skew = -0.5f;
    private int offset;
    private int duration = 500;
    /**
     * stripePeriod is stripeWidth + gap, the horizontal distance from one stripe's start to the
     * next.
     */
    private int stripePeriod;

    private int stripeWidth;
    private int gap;
    private ValueAnimator animator;
    private RectF stripeRect;
    private Paint paint;

    private ValueAnimator.AnimatorUpdateListener animationListener;

    /**
     * @param stripeWidth 条纹的宽度
     * @param gap         两条条纹之间的间隔（从右边缘到左边缘，占用水平空间）
     * @param color       条纹颜色
     */
    public StripeDrawable(int stripeWidth, int gap, int color) {
        offset = 0;
        this.color = color;
        this.stripeWidth = stripeWidth;
        this.gap = gap;
        stripeRect = new RectF();
        paint = new Paint();
        animator = new ValueAnimator();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        viewWidth = bounds.width();
        viewHeight = bounds.height();
        configure();
    }

    private void configure() {
        // The running animator is cancelled first, so a new size never leaves two loops with
        // different ranges.
        animator.cancel();
        stripePeriod = stripeWidth + gap;
        // Two stripes beyond the visible count pad the row for the half-period shift and the
        // moving offset in draw. For example, width 100 with stripe 10 and gap 10 gives period 20
        // and ceil(100 / 20) + 2 = 7 stripes.
        stripeCount = (int) Math.ceil(viewWidth * 1.0f / stripePeriod) + 2;
        stripeRect.set(0, 0, stripeWidth, viewHeight);
        paint.setColor(color);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        // A linear 0-to-period range that restarts moves the bars exactly one period per loop, so
        // the reset lands on the same pattern. Period 20 over 500 ms is 40 px per second.
        animator.setIntValues(new int[]{0, stripePeriod});
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        // Removing before adding keeps this drawable registered only once across repeated bounds
        // changes.
        animator.removeUpdateListener(this);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        setOffset((Integer) animation.getAnimatedValue());
        if (animationListener != null) {
            animationListener.onAnimationUpdate(animation);
        }
    }

    private void setOffset(int offset) {
        // The modulo keeps the offset within one period, which requires stripeWidth + gap to be
        // nonzero.
        this.offset = offset % stripePeriod;
        invalidateSelf();
    }

    public void stop() {
        animator.cancel();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.skew(skew, 0);
        for (int i = 0; i < stripeCount; i++) {
            // Stripe i starts at period * i minus half a period plus the offset. With period 20
            // and offset 6, stripe 0 starts at -4 and stripe 1 at 16.
            stripeRect.offsetTo(stripePeriod * i - stripePeriod / 2 + offset, 0);
            canvas.drawRect(stripeRect, paint);
        }
        canvas.restore();
    }

    public void setAnimationListener(ValueAnimator.AnimatorUpdateListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the last bounds size, and 0 before any bounds are set.
        return viewWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return viewHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
