/*
 * Draws a circular progress ring: a background circle or arc, a gradient-colored progress arc or
 * wedge, and a dot at the top. The constructor reads styling from the RoundProgressBar attributes,
 * and initPaints copies colors and widths into paints. onSizeChanged fits the drawing rectangles
 * and the gradient to the view. setProgress stores a clamped value and posts a redraw; while
 * indeterminate is set, onDraw instead spins a quarter arc and schedules its own next frame.
 */
package com.cyvorio.rc.modules.history;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.student.pk.R;

public class ProgressCircleView extends View {
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint dotPaint;
    private int center;
    private float maxStrokeWidth;
    private int radius;
    private RectF backgroundRect , progressRect;

    private int offset = 0;
    private float roundWidth;
    private float backgroundRoundWidth;
    private int max;
    private float animDuration;
    private int cricleColor;
    private int cricleProgressColor;
    private int textColor;
    private float textSize;
    // 1：整圆，0：圆弧
    private int shapeType ;
    private float startAngle;
    private float sweepAngle;
    // 0：描边，1：扇形填充
    private int drawStyle;
    private int gradientStartColor;
    private int gradientEndColor;
    private SweepGradient sweepGradient;

    private int progress;

    /**
     * While true the ring shows no progress but a quarter arc that turns, for work whose size is
     * not known yet (a download that has not started answering).
     */
    public boolean indeterminate;
    /** The page's state for the ring: 1 while a download is under way, else 0. */
    public int mode;
    private float spinAngle;

    public ProgressCircleView(Context context) {
        this(context, null);
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressCircleView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Defaults when an attribute is absent: max 100, start angle 90 (six o'clock, since Canvas
        // angles run clockwise from three o'clock), a full 360 sweep, stroked style 0 and shape 0.
        animDuration = typedArray.getFloat(R.styleable.RoundProgressBar_rpbAnimDuration, 2000f);
        cricleColor = typedArray.getColor(R.styleable.RoundProgressBar_rpbCircleColor, 0xFFFF0000);
        cricleProgressColor = typedArray.getColor(R.styleable.RoundProgressBar_rpbCircleProgressColor, 0xFF00FF00);
        backgroundRoundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_rpbBackgroundRoundWidth, 6.0f);
        roundWidth = typedArray.getDimension(R.styleable.RoundProgressBar_rpbRoundWidth, 10.0f);
        max = typedArray.getInteger(R.styleable.RoundProgressBar_rpbMax, 100);
        drawStyle = typedArray.getInt(R.styleable.RoundProgressBar_rpbDrawStyle, 0);
        startAngle = typedArray.getFloat(R.styleable.RoundProgressBar_rpbStartAngle, 90f);
        sweepAngle = typedArray.getFloat(R.styleable.RoundProgressBar_rpbSweepAngle, 360f);
        shapeType = typedArray.getInt(R.styleable.RoundProgressBar_rpbShapeType, 0);
        gradientStartColor = typedArray.getColor(R.styleable.RoundProgressBar_rpbGradientStartColor, Color.parseColor("#44cdfc"));
        gradientEndColor = typedArray.getColor(R.styleable.RoundProgressBar_rpbGradientEndColor, Color.parseColor("#00aaef"));
        typedArray.recycle();
        initPaints();
    }


    /**
     * Paints take their colors and widths once, here. The progress paint's color is later
     * overridden by the gradient shader set in onSizeChanged, while the dot keeps the flat
     * progress color.
     */
    private void initPaints() {
        backgroundPaint = new Paint();
        progressPaint = new Paint();
        dotPaint = new Paint();
        backgroundPaint.setColor(cricleColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundRoundWidth);
        backgroundPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(roundWidth);
        progressPaint.setColor(cricleProgressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);


        dotPaint.setStrokeWidth(roundWidth);
        dotPaint.setColor(cricleProgressColor);
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        maxStrokeWidth = Math.max(roundWidth, backgroundRoundWidth);
        center = getWidth() / 2;
        // Rects are inset by half the thicker stroke so strokes stay inside the view. Example:
        // width 200 with strokes 10 and 6 gives center 100, radius 95 and a rect from 5 to 195.
        // The center uses the width for both axes.
        radius = (int) (center - maxStrokeWidth / 2);
        backgroundRect = new RectF();
        backgroundRect.set(maxStrokeWidth / 2, maxStrokeWidth / 2, getWidth() - maxStrokeWidth / 2, getHeight() - maxStrokeWidth / 2);
        progressRect = new RectF(maxStrokeWidth / 2, maxStrokeWidth / 2, getWidth() - maxStrokeWidth / 2, getHeight() - maxStrokeWidth / 2);
        sweepGradient = new SweepGradient(progressRect.centerX(), progressRect.centerY(),gradientStartColor,gradientEndColor);

        // 渐变从顶部开始
        Matrix matrix = new Matrix();
        // A SweepGradient begins at three o'clock; turning it -90 degrees about the center moves
        // the color seam to twelve o'clock.
        matrix.postRotate(-90, progressRect.centerX(), progressRect.centerY());
        sweepGradient.setLocalMatrix(matrix);
        progressPaint.setShader(sweepGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // shapeType values other than 0 and 1 draw no background.
        if(shapeType == 1){
            canvas.drawCircle(center, center, radius, backgroundPaint);
        }else if(shapeType == 0){
            canvas.drawArc(backgroundRect, startAngle, sweepAngle, false, backgroundPaint);

        }
        if (indeterminate) {
            progressPaint.setStyle(Paint.Style.STROKE);
            // Each frame draws a 90-degree arc, advances it 6 degrees and redraws after 16 ms, so
            // one turn takes 60 frames, about one second. The early return skips the progress arc
            // and the top dot.
            canvas.drawArc(progressRect, spinAngle - 90, 90, false, progressPaint);
            spinAngle = (spinAngle + 6) % 360;
            postInvalidateDelayed(16);
            return;
        }
        // drawStyle 0 strokes the arc and 1 fills a wedge; other values draw no progress.
        // Afterwards the dot is drawn at the ring's top point (center, center - radius), with a
        // diameter equal to the thicker stroke.
        switch (drawStyle){
            case 0:
                progressPaint.setStyle(Paint.Style.STROKE);
                // The swept angle scales with progress: with sweep 360, progress 25 and max 100 it
                // is 360 * 25 / 100 = 90 degrees, and the float sweep keeps the division from
                // truncating.
                canvas.drawArc(progressRect, startAngle, sweepAngle * progress / max, false, progressPaint);
                break;
            case 1:
                progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // A zero-progress wedge is skipped; the arc passes through the center, so it fills
                // a pie slice.
                if(progress != 0){
                    canvas.drawArc(progressRect, startAngle, sweepAngle * progress / max, true, progressPaint);
                }
                break;
        }
        // 圆环顶部的圆点
        canvas.drawCircle(center, center - radius, maxStrokeWidth / 2, dotPaint);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // Only negative values are rejected; a new max does not re-clamp the stored progress.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw, and values above max are clamped, so 150 with max 100 stores 100.
     * Because it uses postInvalidate, this can be called off the main thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }


    public int getCricleColor() {
        return cricleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getBackgroundRoundWidth() {
        return backgroundRoundWidth;
    }

    public void setBackgroundRoundWidth(float backgroundRoundWidth) {
        this.backgroundRoundWidth = backgroundRoundWidth;
    }
}
