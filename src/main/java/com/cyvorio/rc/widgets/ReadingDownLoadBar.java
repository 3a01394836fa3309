/*
 * Draws a rounded track filling the view and, over it, a rounded fill whose width is the percent
 * given to setProcess.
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
 * The bar of a reading resource's download, filled to the percent done.
 */
public class ReadingDownLoadBar extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int process;

    public ReadingDownLoadBar(Context context) {
        this(context, null);
    }

    public ReadingDownLoadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPaint.setColor(Color.parseColor("#e5eaef"));
        barPaint.setColor(Color.parseColor("#3cbf3c"));
    }

    /** @param percent 0 to 100 */
    public void setProcess(int percent) {
        // Values outside 0..100 are clamped, so -5 draws empty and 120 draws full.
        process = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height gives fully round ends.
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, r, r, backPaint);
        // The fill width is width times percent over 100. For example, width 200 at 30 percent
        // gives 60.
        rect.right = getWidth() * process / 100f;
        canvas.drawRoundRect(rect, r, r, barPaint);
    }
}
