/*
 * Draws a horizontal row of filled circles. init reads radius, spacing and colour and builds a
 * paint whose path effect stamps a circle along any line. onSizeChanged picks the start and end x
 * so the dots fit the width, and onDraw draws one line between them.
 */
package com.cyvorio.rc.modules.graded;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.student.pk.R;

public class CircleDottedLine extends View {

    private float radius;
    private float spacing;
    private float startX;
    private float endX;

    private Paint paint;

    public CircleDottedLine(Context context) {
        this(context, null);
    }

    public CircleDottedLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleDottedLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CircleDottedLine(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.CircleDottedLine, defStyleAttr, 0);
        // Styleable entries are read by index: 0 radius, 1 spacing, 2 colour, defaulting to 1 px,
        // 1 px and black.
        radius = attr.getDimension(0, 1);
        spacing = attr.getDimension(1, 1);
        int color = attr.getColor(2, Color.BLACK);
        attr.recycle();

        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        Path circle = new Path();
        circle.addCircle(0, 0, radius, Path.Direction.CW);
        // Stamps the circle every 2 * radius + spacing px along the line, so spacing is the gap
        // between neighbouring dots.
        PathDashPathEffect effect = new PathDashPathEffect(circle, radius * 2 + spacing, 0, PathDashPathEffect.Style.TRANSLATE);
        paint.setPathEffect(effect);

        // Draws through a software layer so the path dash effect is rendered, since hardware
        // acceleration has not always supported it.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Leftover width after whole periods of 2 * radius + spacing. With radius 2 and spacing 4
        // the period is 8: width 100 leaves 4, enough for a dot, so surplus becomes 0, startX 4
        // and endX 100; width 98 leaves 2, so surplus becomes 3, startX 3 and endX 95.
        float surplus = getWidth() % (radius * 2 + spacing);
        if (surplus >= 2 * radius) {
            surplus = (surplus - 2 * radius) / 2;
            startX = surplus + spacing;
        } else {
            surplus = (surplus + spacing) / 2;
            startX = surplus;
        }
        endX = getWidth() - surplus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // y = radius puts the dot centres one radius below the top, so the view needs at least 2 *
        // radius of height.
        canvas.drawLine(startX, radius, endX, radius, paint);
    }
}
