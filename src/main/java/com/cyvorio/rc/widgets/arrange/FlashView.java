package com.cyvorio.rc.widgets.arrange;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;

public class FlashView extends View {

    /**
     * Opaque colour of the blinking bar; the colour comparison in onDraw relies on this exact
     * value.
     */
    private int color = 0xFF007BFF;

    private Paint paint;

    private Runnable blink = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
        }
    };

    public FlashView(Context context) {
        super(context);
        initPaint();
    }

    public FlashView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FlashView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setStrokeWidth(DensityUtils.dip2px(2));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Toggles the paint colour on every draw, so the line appears only on alternate frames and
        // blinks with a 500 ms period per phase.
        if (paint.getColor() == color) {
            paint.setColor(0x0);
        } else {
            paint.setColor(color);
            canvas.drawLine( 0, 0, 0, getHeight(), paint);
        }
        // Each draw schedules the next in place of one still pending, so the blink keeps running as
        // long as the view keeps being drawn and extra draws start no second chain.
        removeCallbacks(blink);
        postDelayed(blink,500 );
    }
}
