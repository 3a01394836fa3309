/*
 * TextView that draws one horizontal line over itself after the text: through the vertical middle
 * by default, along the bottom edge, or not at all. The line paint is 1 dp wide and keeps Paint's
 * default black until setLineColor is called.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;

/**
 * 带有横线的TextView
 */
public class HorizontalLineTextView extends TextView {
    private Paint linePaint;
    private LinePosition linePosition = LinePosition.MIDDLE;
    private Context context;

    public enum LinePosition {
        UNDER, MIDDLE, NONE
    }

    public HorizontalLineTextView(Context context) {
        this(context, null);
        this.context = context;
    }

    public HorizontalLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public HorizontalLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(DensityUtils.dip2px(1));
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setLineWidth(float width) {
        linePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setLinePositionAndPadding(float padding, LinePosition linePosition) {
        this.linePosition = linePosition;
        // Replaces all padding, so any left, top or right padding from the layout is dropped; the
        // bottom padding lifts the text away from an UNDER line.
        setPadding(0, 0, 0, (int) padding);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (linePosition == LinePosition.MIDDLE) {
            // The middle y uses integer division, so a 45 px tall view gets its line at y 22.
            canvas.drawLine(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2, linePaint);
        } else if (linePosition == LinePosition.UNDER) {
            canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(), getMeasuredHeight(), linePaint);
        }
    }

}
