/*
 * Draws a line between two points, solid for style 0 or as a row of dots for style 1; any other
 * style draws nothing. Its position, width and height describe the bounding box of the two points,
 * so both points must be set before these are read, while onDraw itself skips drawing while either
 * point is null.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.animation.sprite.ShortPoint;
import com.solsabex.framework.utils.DensityUtils;

/**
 * <p/>
 * 一条带颜色的线
 */
public class LineSprite extends BaseSprite {
    private Paint paint;
    private ShortPoint startPoint;
    private ShortPoint endPoint;
    private int lineStyle = 0;
    private int dotSpacing;
    private int dotRadius;


    private LineSprite(AnimationDirector director) {
        super(director);
        layout();
    }

    public static LineSprite create(AnimationDirector director) {
        return new LineSprite(director);
    }

    /**
     * Dot spacing and radius are converted from dp to pixels once, here.
     */
    private void layout() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotSpacing = DensityUtils.dip2px(5.0f);
        dotRadius = DensityUtils.dip2px(1.25f);
    }

    /**
     * Only the paint's colour changes; the base class setColor is not called.
     */
    @Override
    public void setColor(int color) {
        if (paint != null) {
            paint.setColor(color);
        }
    }

    /**
     * Returns the top-left corner of the box by taking the smaller x and the smaller y separately;
     * e.g. points (10,40) and (30,5) give (10,5). The base position object is updated and
     * returned.
     */
    @Override
    public Point getPosition() {
        short pointX = startPoint.x;
        short pointY = startPoint.y;
        if (pointX > endPoint.x) {
            pointX = endPoint.x;
        }
        if (pointY > endPoint.y) {
            pointY = endPoint.y;
        }
        super.getPosition().set(pointX, pointY);
        return super.getPosition();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setStartPoint(ShortPoint startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(ShortPoint endPoint) {
        this.endPoint = endPoint;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * Width and height are absolute differences, so the order of the two points does not matter.
     */
    @Override
    public int getWidth() {
        return Math.abs(startPoint.x - endPoint.x);
    }

    @Override
    public int getHeight() {
        return Math.abs(startPoint.y - endPoint.y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startPoint != null && endPoint != null) {
            switch (lineStyle) {
                case 0:
                    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
                    break;
                case 1:
                    // 两点连线的虚线（每个点的间隔固定为5dp）
                    if (endPoint.y < startPoint.y) {
                        // Swaps the stored fields rather than locals, so after a dotted draw the
                        // start point is the one with the smaller y and the dots run from it.
                        ShortPoint shortPoint = endPoint;
                        endPoint = startPoint;
                        startPoint = shortPoint;
                    }
                    float length = (float) Math.hypot(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
                    float offset = 0;
                    // Steps one dot spacing along the line and takes x and y by linear interpolation;
                    // the last dot can fall up to one spacing past the end point.
                    while (offset < length) {
                        // Incrementing before use puts the first dot one spacing from the start
                        // rather than on it; e.g. a 12px line with 5px spacing gets dots at 5, 10
                        // and 15.
                        offset += dotSpacing;
                        // A zero-length line never enters the loop, so the division by
                        // zero is not reached and nothing is drawn.
                        float offsetX = startPoint.x + (endPoint.x - startPoint.x) * offset / length;
                        float offsetY = startPoint.y + (endPoint.y - startPoint.y) * offset / length;
                        canvas.drawCircle(offsetX, offsetY, dotRadius, paint);
                    }
                    break;
            }
        }
    }
}
