/*
 * Draws a rounded progress bar with an animated striped primary fill and a plain secondary fill.
 * readAttributes loads sizes, colours and values from XML, creates the StripeDrawable and
 * registers this view as its animation listener; each update from that listener requests a redraw.
 * onLayout gives the drawable the view's size. onDraw paints the background, clips the striped
 * primary fill to the inset rounded track and the progress width, and then paints the secondary
 * fill in a separate layer masked to a rounded end. The progress setters clamp their values to the
 * range 0 to max.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.ValueAnimator;

public class CandyStripesProgressBar extends View implements ValueAnimator.AnimatorUpdateListener {

    private RectF bounds = new RectF();
    private Path clipPath = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Xfermode xfermode = new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN);

    private int radius;
    private int padding;

    private float max;
    private float progress;
    private float secondaryProgress;

    private int progressBackgroundColor;
    private int progressColor;
    private int secondaryProgressColor;

    private StripeDrawable stripes;
    private int stripeColor;
    private int stripeWidth;
    private int stripeGap;

    /**
     * Cached in onLayout and used for all drawing, so these stay 0 until the first layout.
     */
    private int viewWidth;
    private int viewHeight;

    public CandyStripesProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public CandyStripesProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CandyStripesProgressBar);

        // Dimension defaults are raw pixels. Colour defaults carry an explicit opaque alpha byte,
        // since a value like 0x45CDFF alone has alpha 0.
        radius = (int) ta.getDimension(5, 30);
        padding = (int) ta.getDimension(1, 0);
        max = ta.getFloat(2, 100);
        progress = ta.getFloat(3, 0);
        secondaryProgress = ta.getFloat(6, 0);
        progressBackgroundColor = ta.getColor(0, 0xBB000000);
        progressColor = ta.getColor(4, 0xFF45CDFF);
        secondaryProgressColor = ta.getColor(7, 0xFFFFA423);
        stripeColor = ta.getColor(8, 0xFF0000FF);
        stripeWidth = (int) ta.getDimension(9, 50);
        stripeGap = (int) ta.getDimension(10, 50);
        ta.recycle();

        stripes = new StripeDrawable(stripeWidth, stripeGap, stripeColor);
        stripes.setAnimationListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth;
        int measureHeight;

        int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);

        // Any mode other than EXACTLY, including wrap_content, yields a fixed 400 by 50 pixels
        // whatever size is offered.
        measureWidth = widthMeasureMode == MeasureSpec.EXACTLY ? widthMeasureSize : 400;

        measureHeight = heightMeasureMode == MeasureSpec.EXACTLY ? heightMeasureSize : 50;

        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        // The drawable is sized to the whole view; the clips in onDraw decide which part of it
        // shows.
        stripes.setBounds(0, 0, viewWidth, viewHeight);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // postInvalidate lets the update arrive off the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(progressBackgroundColor);
        bounds.set(0, 0, viewWidth, viewHeight);
        canvas.drawRoundRect(bounds, radius, radius, paint);

        if (progress > 0) {
            canvas.save();

            clipPath.reset();
            bounds.set(padding, padding, viewWidth - padding, viewHeight - padding);
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            // The two clips intersect: the rounded path gives the fill its rounded ends, and the
            // rectangle cuts it off at the progress point.
            canvas.clipPath(clipPath);

            // Scales progress to the full view width and shifts it by padding. For example, width
            // 400, padding 5, max 100 and progress 25 give 105.
            float right = progress / max * viewWidth + padding;
            canvas.clipRect(padding, padding, right, viewHeight - padding);

            paint.setColor(progressColor);
            bounds.set(padding, padding, viewWidth - padding, viewHeight - padding);
            canvas.drawRoundRect(bounds, radius, radius, paint);
            // The plain rectangle fills the same area again, and the rounded clip path still
            // shapes its corners.
            canvas.drawRect(bounds, paint);
            stripes.draw(canvas);

            canvas.restore();
        }

        if (secondaryProgress > 0) {
            float secondaryProgressRight = secondaryProgress / max * viewWidth + padding;
            // The layer covers only the area up to the secondary end, so anything drawn beyond it
            // is discarded when the layer is restored.
            int sc = canvas.saveLayer(padding, padding, secondaryProgressRight, viewHeight - padding, null, Canvas.ALL_SAVE_FLAG);

            paint.setColor(secondaryProgressColor);
            bounds.set(padding, padding, viewWidth - padding, viewHeight - padding);
            canvas.drawRoundRect(bounds, radius, radius, paint);

            // DST_IN keeps the layer's pixels scaled by this paint's alpha wherever the path
            // covers them, so only the opaque alpha matters here, not the red.
            paint.setColor(0xFFFF0000);
            paint.setXfermode(xfermode);
            bounds.set(padding, padding, secondaryProgressRight, viewHeight - padding);

            // Equal radii on all corners round the secondary fill at its progress end as well as
            // at its start.
            float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
            clipPath.reset();
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
            canvas.drawPath(clipPath, paint);
            paint.setXfermode(null);

            // Composites the masked secondary fill on top of the primary one.
            canvas.restoreToCount(sc);
        }
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        // Negative values are ignored. No redraw is requested, so the new radius shows on the next
        // draw.
        if (radius >= 0) {
            this.radius = radius;
        }
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        // Negative values are ignored, and as with the radius setter, no redraw is requested.
        if (padding >= 0) {
            this.padding = padding;
        }
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        if (max >= 0) {
            this.max = max;
        }
        // Lowering max pulls progress down to the new limit. secondaryProgress is not adjusted,
        // and no redraw is requested.
        if (this.progress > max) {
            this.progress = max;
        }
    }

    public float getProgress() {
        return this.progress;
    }

    public void setProgress(float progress) {
        // Clamps into 0 to max, so with max 100 a value of 120 is stored as 100 and -5 is stored
        // as 0.
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > max) {
            this.progress = max;
        } else {
            this.progress = progress;
        }

        invalidate();
    }

    public float getSecondaryProgress() {
        return secondaryProgress;
    }

    public void setSecondaryProgress(float secondaryProgress) {
        if (secondaryProgress < 0) {
            this.secondaryProgress = 0;
        } else if (secondaryProgress > max) {
            this.secondaryProgress = max;
        } else {
            this.secondaryProgress = secondaryProgress;
        }

        invalidate();
    }

    public int getProgressBackgroundColor() {
        return progressBackgroundColor;
    }

    public void setProgressBackgroundColor(int progressBackgroundColor) {
        // The colour setters only store the value, and it appears at the next redraw.
        this.progressBackgroundColor = progressBackgroundColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public int getSecondaryProgressColor() {
        return secondaryProgressColor;
    }

    public void setSecondaryProgressColor(int secondaryProgressColor) {
        this.secondaryProgressColor = secondaryProgressColor;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (stripes != null) {
            // Stops the stripe animation so it no longer requests redraws once the view is
            // detached.
            stripes.stop();
        }
    }
}
