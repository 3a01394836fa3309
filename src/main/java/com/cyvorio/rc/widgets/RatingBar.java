/*
 * Draws starCount five-pointed stars in equal cells across the padded area and fills the first
 * star of them with the lit paint. onMeasure asks for 16 dp per star plus padding. onDraw builds
 * each star as a ten-point path around its cell center.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of stars, the first {@code star} of them lit.
 */
public class RatingBar extends View {

    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int starCount = 5;
    private int star;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPaint.setColor(Color.parseColor("#ffc600"));
        offPaint.setColor(Color.parseColor("#d8d8d8"));
    }

    public void setStarCount(int count) {
        // Negative counts become 0, and onDraw then draws nothing.
        starCount = Math.max(0, count);
        requestLayout();
        invalidate();
    }

    public void setStar(int star) {
        // star is clamped to the range 0..starCount at the time of the call.
        this.star = Math.max(0, Math.min(star, starCount));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        // resolveSize follows the parent's spec. For example, 5 stars at density 2 want 160 px
        // plus horizontal padding.
        setMeasuredDimension(resolveSize(size * starCount + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (starCount == 0) {
            return;
        }
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) starCount;
        // The radius is half the smaller of the cell width and the content height, so stars stay
        // round in a wide or tall view.
        float r = Math.min(cell, getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < starCount; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            path.reset();
            for (int k = 0; k < 10; k++) {
                // The ten points are 36° apart, starting at the top (π/2), and alternate the outer
                // radius r with an inner 0.45r. y is subtracted because screen y grows downward,
                // so k 0 lands at (cx, cy - r).
                double a = Math.PI / 2 + k * Math.PI / 5;
                float rr = k % 2 == 0 ? r : r * 0.45f;
                float x = (float) (cx + rr * Math.cos(a));
                float y = (float) (cy - rr * Math.sin(a));
                if (k == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, i < star ? onPaint : offPaint);
        }
    }
}
