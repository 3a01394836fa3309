/*
 * Draws a horizontal bar split into equal segments, one slot per question as set by setMaxValue.
 * Each slot is null for unanswered, true for right or false for wrong. Unanswered slots show only
 * the background; the others are painted in the right or wrong colour. setAnswer fills a slot and
 * setDecreaseProgress clears it back to null. Each change invalidates, so onDraw repaints every
 * slot from the array.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.student.pk.R;

public class ScoreInfoBar extends View {

    private Paint backgroundPaint;

    private Paint rightPaint;

    private Paint wrongPaint;

    private Paint breakLinePaint;

    private RectF barRect;

    private RectF segmentRect;

    /**
     * Boxed Boolean so null can stand for a third state, an unanswered slot.
     */
    private Boolean[] values;

    public ScoreInfoBar(Context context) {
        super(context);
        initPaints();
    }

    public ScoreInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ScoreInfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        this.barRect = new RectF();
        this.segmentRect = new RectF();

        this.backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.backgroundPaint.setColor(0x0FFFFFFF);

        this.rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.rightPaint.setColor(getResources().getColor(R.color.color_main));

        this.wrongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.wrongPaint.setColor(0xFFFF6666);

        this.breakLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.breakLinePaint.setColor(0xFFF8F8F8);
        this.breakLinePaint.setStrokeWidth(0.5f);
    }

    public void setMaxValue(int maxValue) {
        // Replaces any previous answers with a new array of this many empty slots.
        this.values = new Boolean[maxValue];

        for (int i = 0; i < values.length; i++) {
            values[i] = null;
        }
        invalidate();
    }

    public void setAnswer(int pos, boolean isRight) {
        // Calls made before setMaxValue, or with a position at or past the slot count, are
        // ignored.
        if (values != null && pos < values.length) {
            values[pos] = isRight;
            invalidate();
        }
    }


    public void setDecreaseProgress(int pos) {
        if (values != null && pos < values.length) {
            values[pos] = null;
            invalidate();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        this.backgroundPaint.setColor(color);
        invalidate();
    }

    public void setRightColor(int color) {
        this.rightPaint.setColor(color);
        invalidate();
    }

    public void setWrongColor(int color) {
        this.wrongPaint.setColor(color);
        invalidate();
    }

    public void setBreakLineColor(int color) {
        this.breakLinePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        barRect.set(0, 0, getWidth(), getHeight());

        //draw bar background
        canvas.drawRect(barRect, backgroundPaint);

        // With no slots, only the background is drawn: no segments and no dividers.
        if (values != null && values.length > 0) {
            // A width of 300 px with 10 slots gives 30 px segments, so slot 3 spans 90–120.
            float width = getWidth() * 1.0f / values.length;
            //draw bar info
            for (int pos = 0; pos < values.length; pos++) {
                // Unanswered slots are skipped, leaving the background visible there.
                if (values[pos] == null) {
                    continue;
                }
                segmentRect.set(pos * width, 0, width * (pos + 1), getHeight());
                if (values[pos]) {
                    canvas.drawRect(segmentRect, rightPaint);
                } else {
                    canvas.drawRect(segmentRect, wrongPaint);
                }
            }

            //draw break line
            for (int pos = 0; pos < values.length; pos++) {
                canvas.drawLine(width * (pos + 1), 0, width * (pos + 1), getHeight(), breakLinePaint);
            }
        }
    }
}
