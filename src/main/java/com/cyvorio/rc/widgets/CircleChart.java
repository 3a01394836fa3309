/*
 * Draws a donut chart from parallel arrays and maps taps back to slices. setData stores the
 * caller's keys, rates, colors and labels and clears the selection. onDraw sweeps arcs clockwise
 * from the top, and onTouchEvent turns a tap into a distance and angle from the centre, selecting
 * a slice or the middle and reporting it to the ItemSelectListener. The arrays are indexed
 * together, so colors and keys need at least as many entries as rates.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring cut into slices, one a key, each as big as its rate (the rates add up to 1). Tapping a
 * slice selects it and widens it; tapping the middle selects none.
 */
public class CircleChart extends View {

    public interface ItemSelectListener {
        void onItemSelected(String key, boolean isCenter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private String[] keys = new String[0];
    private float[] rates = new float[0];
    private int[] colors = new int[0];
    private String[] labels = new String[0];
    /**
     * -1 means no slice is selected; any other value indexes the arrays.
     */
    private int selected = -1;
    private ItemSelectListener listener;

    public CircleChart(Context context) {
        this(context, null);
    }

    public CircleChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(String[] keys, float[] rates, int[] colors, String[] labels) {
        this.keys = keys;
        this.rates = rates;
        this.colors = colors;
        this.labels = labels;
        selected = -1;
        invalidate();
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void resetSelection() {
        selected = -1;
        invalidate();
    }

    /**
     * The ring's thickness is a sixth of the shorter side, e.g. 50 px for a 300 by 400 view.
     */
    private float ringWidth() {
        return Math.min(getWidth(), getHeight()) / 6f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = ringWidth();
        // Arcs are stroked on a circle of radius r, so the ring spans r - w/2 to r + w/2. For a
        // 300 px side, w = 50 and r = 100, and the selected slice's 1.3× stroke still fits, since
        // 100 + 32.5 = 132.5 < 150.
        float r = Math.min(getWidth(), getHeight()) / 2f - w;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // -90 degrees is twelve o'clock in canvas angles, which grow clockwise.
        float start = -90;
        for (int i = 0; i < rates.length; i++) {
            float sweep = rates[i] * 360f;
            paint.setColor(colors[i]);
            paint.setStrokeWidth(i == selected ? w * 1.3f : w);
            canvas.drawArc(oval, start, sweep, false, paint);
            // Labels go only on slices wider than 15 degrees, about 4% of the ring, and only where
            // a label exists for that index.
            if (sweep > 15 && i < labels.length) {
                double mid = Math.toRadians(start + sweep / 2);
                canvas.drawText(labels[i], (float) (cx + r * Math.cos(mid)), (float) (cy + r * Math.sin(mid)), labelPaint);
            }
            start += sweep;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN makes the view receive the rest of the gesture, so the selection
        // happens on ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float r = Math.min(getWidth(), getHeight()) / 2f - ringWidth();
        // Taps closer than r - w to the centre count as the middle; with the numbers above, that
        // is within 50 px of the centre.
        if (distance < r - ringWidth()) {
            selected = -1;
            invalidate();
            if (listener != null) {
                listener.onItemSelected(null, true);
            }
            return true;
        }
        // atan2 gives -180 to 180 with 0 at three o'clock. Adding 90 and wrapping puts 0 at twelve
        // o'clock, matching onDraw's start; e.g. a tap straight left (180) gives 270.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        float start = 0;
        for (int i = 0; i < rates.length; i++) {
            float sweep = rates[i] * 360f;
            // Slices are walked in drawing order. An angle past the last slice, which is possible
            // when the rates add to less than 1, selects nothing and reports nothing.
            if (angle >= start && angle < start + sweep) {
                selected = i;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(keys[i], false);
                }
                break;
            }
            start += sweep;
        }
        return true;
    }
}
