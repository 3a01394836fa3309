/*
 * Animates three expanding, fading white circles by redrawing from a self-posting Runnable. Each
 * frame advances phase, and onDraw places the rings a third of a cycle apart. Attaching to a
 * window starts the loop and detaching cancels it. stop ends it for good, since nothing sets
 * running back to true.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rings that spread out from the middle and fade, while the search for an opponent runs.
 */
public class DiffuseView extends View {

    private static final int RINGS = 3;
    private static final long FRAME = 40;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float phase;
    private boolean running = true;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // At 0.01 per 40 ms frame, a ring grows from the centre to the edge in 100 frames,
            // about four seconds.
            phase = (phase + 0.01f) % 1f;
            invalidate();
            postDelayed(this, FRAME);
        }
    };

    public DiffuseView(Context context) {
        this(context, null);
    }

    public DiffuseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            // Removing first keeps a repeated attach from starting a second chain of frames.
            removeCallbacks(frame);
            post(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(frame);
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float max = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // Offsets of 0, 1/3 and 2/3 spread the rings; e.g. at phase 0.5 the radii are 0.5,
            // 0.83 and 0.17 of max. Alpha falls from 160 at the centre to 0 at the edge.
            float t = (phase + i / (float) RINGS) % 1f;
            paint.setAlpha((int) (160 * (1 - t)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * t, paint);
        }
    }
}
