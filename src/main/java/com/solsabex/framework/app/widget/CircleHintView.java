/*
 * Draws a filled circle as large as the view's smaller side allows, centred in the view, with
 * short text centred inside it. The colour and text setters each call invalidate, so the change
 * shows on the next draw.
 */
package com.solsabex.framework.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round hint mark (a red dot), with an optional short text such as a count in it.
 */
public class CircleHintView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    public CircleHintView(Context context) {
        this(context, null);
    }

    public CircleHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The circle's colour. */
    public void setColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 16 by 12 pixel view gives r = 6, a circle centred at (8, 6), and text 6
        // pixels high.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
        if (!TextUtils.isEmpty(text)) {
            textPaint.setTextSize(r);
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline
            // down by half the glyph height and centres the text vertically on the circle.
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }
}
