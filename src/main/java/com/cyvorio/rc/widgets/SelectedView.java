/*
 * A view that fills its whole measured area with a rounded rectangle whose color depends on the
 * score given to setScore, with one paint each for 100, 50 and 0. Any other score draws nothing,
 * which leaves the view blank.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.R;

public class SelectedView extends View {

    private Paint fullPaint;
    private Paint halfPaint;
    private Paint zeroPaint;
    private RectF bounds = new RectF();
    private int score = 0;

    public SelectedView(Context context) {
        this(context, null);
    }

    public SelectedView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fullPaint = new Paint();
        zeroPaint = new Paint();
        halfPaint = new Paint();
        bounds = new RectF();

        fullPaint.setColor(getResources().getColor(R.color.color_5ebaff));
        fullPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        zeroPaint.setColor(getResources().getColor(R.color.color_FF7F69));
        zeroPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        halfPaint.setColor(getResources().getColor(R.color.color_ffb41e));
        halfPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * invalidate schedules onDraw, so the new color appears on the next frame; a value other than
     * 100, 50 or 0 clears the view.
     */
    public void setScore(int score) {
        this.score = score;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are recomputed from the measured size on every draw, so the shape follows layout
        // changes; the corner radius is 10dp converted to pixels.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        if (score == 100) {
            canvas.drawRoundRect(bounds, DensityUtils.dip2px(10.0F), DensityUtils.dip2px(10.0F), fullPaint);
        } else if (score == 50) {
            canvas.drawRoundRect(bounds, DensityUtils.dip2px(10.0F), DensityUtils.dip2px(10.0F), halfPaint);
        } else if (score == 0) {
            canvas.drawRoundRect(bounds, DensityUtils.dip2px(10.0F), DensityUtils.dip2px(10.0F), zeroPaint);
        }
    }
}
