/*
 * Draws three round-ended bars from the left edge: the full track, then the secondary progress,
 * then the progress. Each bar's width is its value over max, clamped to 0..1. The later bars paint
 * over the earlier ones, so the progress always shows on top.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar with round ends: a background, a secondary progress over it and the progress on top.
 */
public class RoundCornerProgressBar extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint secondaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float max = 100;
    private float progress;
    private float secondaryProgress;

    public RoundCornerProgressBar(Context context) {
        this(context, null);
    }

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.parseColor("#e5eaef"));
        secondaryPaint.setColor(Color.parseColor("#ffe38a"));
        progressPaint.setColor(Color.parseColor("#ff9d1e"));
    }

    public void setMax(float max) {
        // Zero or a negative max becomes 1, so the division in bar never divides by zero.
        this.max = max <= 0 ? 1 : max;
        invalidate();
    }

    public void setProgress(float progress) {
        // Progress is stored as given; bar clamps it when drawing.
        this.progress = progress;
        invalidate();
    }

    public void setSecondaryProgress(float progress) {
        this.secondaryProgress = progress;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        backPaint.setColor(color);
        invalidate();
    }

    private void bar(Canvas canvas, float value, Paint paint) {
        float r = getHeight() / 2f;
        // For example, width 300, max 100 and value 40 give a width of 120, while 150 gives 300
        // and -10 gives 0.
        rect.set(0, 0, getWidth() * Math.max(0, Math.min(1, value / max)), getHeight());
        canvas.drawRoundRect(rect, r, r, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The order matters: the back first, then the secondary bar, then the progress, each over
        // the one before.
        bar(canvas, max, backPaint);
        bar(canvas, secondaryProgress, secondaryPaint);
        bar(canvas, progress, progressPaint);
    }
}
