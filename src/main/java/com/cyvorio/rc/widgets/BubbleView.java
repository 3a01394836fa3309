/*
 * Draws one bubble: a filled circle spanning the view's width, plus a smaller dot in a second
 * colour with half the circle's radius. The dot sits at a random offset that is picked again
 * whenever the size changes. Colours are resource ids resolved through the app resources on each
 * draw, and nothing is drawn until both are set and the view has a size.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.BaseApp;

public class BubbleView extends View {

    private Paint paint;
    private float width, height;
    private float radius, dotRadius;
    private float dotXA, dotXB;//子点圆心坐标
    /**
     * -1 marks an unset colour; draw skips painting while either field holds it.
     */
    private int colorA = -1;
    private int colorB = -1;

    public BubbleView(Context context) {
        super(context);
        init();
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        radius = width / 2;
        dotRadius = radius / 2;
        randomizeOffset();
    }

    //随机子点圆心位置
    private void randomizeOffset() {
        // The deviation lies within plus or minus dotRadius, truncated to whole pixels. For a
        // width of 8, radius is 4 and dotRadius is 2, so a deviation of 1 puts the dot centre at
        // (5, 3).
        int deviation = (int) ((Math.random() * 2 - 1) * dotRadius);
        dotXA = radius + deviation;
        dotXB = radius - deviation;
    }

    public void setColors(int colorA, int colorB) {
        this.colorA = colorA;
        this.colorB = colorB;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Painting after super.draw puts the circles over any background.
        super.draw(canvas);
        if (width != 0 && height != 0) {
            if (colorA != -1 && colorB != -1) {
                paint.setColor(BaseApp.getInstance().getResources().getColor(colorA));
                canvas.drawCircle(width / 2, height / 2, radius, paint);
                paint.setColor(BaseApp.getInstance().getResources().getColor(colorB));
                canvas.drawCircle(dotXA, dotXB, dotRadius, paint);
            }
        }

    }
}
