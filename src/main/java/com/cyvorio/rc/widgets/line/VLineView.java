/*
 * Draws a vertical dashed line down the left edge of the view in a fixed default color, which
 * setLineColor can replace. Each constructor builds the dashed stroke paint once. onDraw then sets
 * the stroke width to the current view width and rebuilds the path for the current height.
 */
package com.cyvorio.rc.widgets.line;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VLineView extends View {

    /**
     * Every constructor creates it through initPaint, so setLineColor can be called at any point
     * after construction.
     */
    private Paint paint;
    // 初始化Path
    private Path path = new Path();

    public VLineView(Context context) {
        super(context);
        initPaint();
    }

    public VLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @SuppressLint("NewApi")
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置空心
        paint.setStyle(Paint.Style.STROKE);
        // 设置画笔颜色
        paint.setColor(0xfffec447);

        // 实线段长度 16，间隔长度 4
        DashPathEffect effects = new DashPathEffect(new float[] { 16, 4 }, 0);

        paint.setPathEffect(effects);
    }

    /**
     * 设置线的颜色
     * 
     * @param color
     */
    public void setLineColor(int color) {
        // Only the paint color changes here. invalidate makes the next onDraw use the new color.
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke width and line length come from the current size on every draw, so a resize needs
        // no extra call.
        super.onDraw(canvas);
        // 设置线的宽度
        paint.setStrokeWidth(getWidth());

        // 对线进行设置，一条起点为(0,0)的直线
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(0, getHeight());

        // 画线，并设置绘制的画笔
        canvas.drawPath(path, paint);
    }

}
