/*
 * Draws a vertical bar with rounded ends: a filled circle at the top, a filled circle at the
 * bottom and a rectangle between them. The paint color comes from setColor, which takes a color
 * resource id.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;

public class TipView extends View {

    private int barWidth;
    private int barHeight;
    private int radius;
    private Paint paint = new Paint();

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // The radius is half the bar width (2dp of 4dp), so the end circles exactly span the bar.
        // For example, with a 19dp height the rectangle runs from 2dp to 17dp.
        barWidth = DensityUtils.dip2px(4.0F);
        barHeight = DensityUtils.dip2px(19.0F);
        radius = DensityUtils.dip2px(2.0F);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(radius,radius,radius,paint);
        canvas.drawRect(0,radius,barWidth,barHeight-radius,paint);
        canvas.drawCircle(radius,barHeight-radius,radius,paint);
    }

    /**
     * The resource is resolved to a color and the view redraws; before this call, the paint keeps
     * Paint's default color.
     */
    public void setColor(int colorRess){
        paint.setColor(getResources().getColor(colorRess));
        invalidate();
    }
}
