/*
 * Draws a circular progress indicator: an optional ring or arc background, a filled inner disc, a
 * centred number and a progress arc painted with a two-colour sweep gradient. The constructor
 * reads colours, widths, angles, max and modes from styled attributes. onSizeChanged lays out the
 * rectangles and the gradient from the view size, and onDraw reads progress and max each frame.
 * setProgress validates and clamps, and the internal animator can drive it by scaling
 * animationTarget with a decelerating 0-to-1 fraction over 1.5 seconds.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.rc.student.pk.R;

public class GradientCircleProgressView extends View implements ValueAnimator.AnimatorUpdateListener {

    private Paint progressPaint;
    private Paint textPaint;

    /**
     * 圆环背景
     */
    private RectF backgroundRect;

    /**
     * 圆环进度
     */
    private RectF progressRect;

    private RectF fillRect;
    /**
     * 中心颜色
     */
    private Paint backgroundPaint, fillPaint;
    /**
     * 中心半径
     */
    private int radius;
    /**
     * 圆环进度条宽度
     */
    private float strokeWidth;
    private float progressRoundWidth;
    private float backgroundRoundWidth;
    /**
     * 中央进度百分比字符串字体颜色
     */
    private int textColor;
    /**
     * 中央进度百分比字符串字体大小
     */
    private float textSize;
    /**
     * 环形背景颜色
     */
    private int circleColor;
    /**
     * 环形进度颜色
     */
    private int circleProgressColor;
    private int foregroundColor;
    /**
     * 中心x坐标
     */
    private int centerX;
    /**
     * 圆环最大进度
     */
    private int max;
    /**
     * 圆环当前进度
     */
    private int progress;
    /**
     * 进度描边样式
     */
    private int style;
    /**
     * setProgress gives all three the same value; onDraw reads only progress.
     */
    private int pendingProgress = 0, clampedProgress;
    private boolean showText;
    private String progressText;
    private float startAngle;
    private float sweepAngle;
    private boolean isMeasure;
    /**
     * True shows progress as a whole percentage of max; false shows the raw value.
     */
    private boolean isPercent;

    //进度条颜色渐变
    int[] colors = {0xffffd800, 0xff55f552};
    /**
     * Stops for colors: the first colour holds up to a quarter turn past the rotated start and
     * blends into the second by 0.80 of a turn.
     */
    float[] positions = {0.25f, 0.80f};
    private final int segmentCount = 4;
    private int percent;

    /**
     * 画背景的模式：圆或弧
     */
    private int drawMode;

    /**
     * Runs from 0 to 1; the update listener turns each fraction into a progress value.
     */
    private ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            Float value = (Float) animation.getAnimatedValue();
            // Truncates fraction × target, e.g. 0.5 × 80 = 40; setProgress then caps the result at
            // max.
            setProgress((int) (value * animationTarget));
        }
    };
    private int animationTarget;

    public GradientCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientCircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values are read by position in the styleable array, so these indices must follow the
        // declared attribute order. Defaults such as 15 and 6 are raw pixels, since getDimension
        // returns pixels.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientCircleProgressView);

        // 获取自定义属性和默认值
        circleColor = mTypedArray.getColor(1, 0xFFff0000);
        circleProgressColor = mTypedArray.getColor(2, 0xFF00ff00);
        foregroundColor = mTypedArray.getColor(0, 0xFF0000ff);

        textColor = mTypedArray.getColor(5, 0xFF00ff00);
        textSize = mTypedArray.getDimension(6, 15);
        backgroundRoundWidth = mTypedArray.getDimension(3, 6);
        progressRoundWidth = mTypedArray.getDimension(4, 10);
        max = mTypedArray.getInteger(7, 100);
        showText = mTypedArray.getBoolean(8, true);
        style = mTypedArray.getInt(9, 0);
        startAngle = mTypedArray.getFloat(11, 90);
        sweepAngle = mTypedArray.getFloat(12, 360);
        drawMode = mTypedArray.getInt(10, 0);
        mTypedArray.recycle();

        initPaints();
    }

    private void initPaints() {

        backgroundPaint = new Paint();
        progressPaint = new Paint();
        fillPaint = new Paint();
        textPaint = new Paint();

        // 绘制字体图形
        textPaint.setStrokeWidth(0);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);// 画笔为抗锯齿

        // 绘制背景
        backgroundPaint.setColor(circleColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundRoundWidth);
        backgroundPaint.setAntiAlias(true);// 画笔为抗锯齿

        //绘制填充背景
        fillPaint.setColor(foregroundColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1);
        fillPaint.setAntiAlias(true);// 画笔为抗锯齿

        // 绘制进度
        progressPaint.setStrokeWidth(progressRoundWidth);// 设置进圆环的宽度
        // The shader set in onSizeChanged supplies the colour, so only this colour's alpha still
        // counts.
        progressPaint.setColor(0xFFFFFF00);
        progressPaint.setAntiAlias(true);// 消除锯齿
        // Round caps extend each end of the progress arc by half the stroke width.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        animator.setInterpolator(new DecelerateInterpolator());//定义变化率
        /*设置动画的变化时间*/
        animator.setDuration(1500L);
        /*设置属性动画的监听器*/
        animator.addUpdateListener(updateListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The wider stroke sets the inset so both rings fit the same rectangle.
        strokeWidth = Math.max(progressRoundWidth, backgroundRoundWidth);
        centerX = getWidth() / 2;
        radius = (int) (centerX - strokeWidth / 2f);

        // A stroke is centred on its edge, so half-stroke insets keep it inside the view. For a
        // 200px view with widths 10 and 6: strokeWidth 10, radius 95, rectangles 5 to 195,
        // fillRect 10 to 190.
        backgroundRect = new RectF(strokeWidth / 2f, strokeWidth / 2f, getWidth() - strokeWidth / 2f, getHeight() - strokeWidth / 2f);
        progressRect = new RectF(strokeWidth / 2f, strokeWidth / 2f, getWidth() - strokeWidth / 2f, getHeight() - strokeWidth / 2f);
        fillRect = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);

        // The rotation turns the gradient's zero angle to 4 degrees before startAngle, e.g. 86 for
        // a start of 90.
        SweepGradient sweepGradient = new SweepGradient(getWidth() / 2, getHeight() / 2, colors, positions);
        Matrix matrix_bg = new Matrix();
        //设置渐变旋转-4度角
        matrix_bg.setRotate(startAngle - 4, getWidth() / 2, getHeight() / 2);

        sweepGradient.setLocalMatrix(matrix_bg);
        progressPaint.setShader(sweepGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Mode 1 draws a full ring, mode 0 an arc over the progress angles, and any other value no
        // background. The ring's y also uses centerX, so it is centred only in a square view.
        if (drawMode == 1) {
            //画园形背景
            canvas.drawCircle(centerX, centerX, radius, backgroundPaint);
        } else if (drawMode == 0) {
            //画弧形背景
            canvas.drawArc(backgroundRect, startAngle, sweepAngle, false, backgroundPaint);
        }

        /*画顶级背景*/
        canvas.drawArc(fillRect, 0, 360, false, fillPaint);

        // The percentage is truncated: progress 37 with max 80 gives 46.25, shown as 46.
        if (isPercent) {
            percent = (int) (((float) progress / (float) max) * 100);
            progressText = "" + percent;
            float textWidth = textPaint.measureText(progressText);
            if (showText) {
                // ascent is negative, so this baseline centres the glyphs vertically; height 200,
                // ascent -14 and descent 4 give 105.
                canvas.drawText(progressText, (getWidth() - textWidth) / 2, (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2, textPaint); // 画出进度百分比
            }
        } else {
            float textWidth = textPaint.measureText(progress + "");
            if (showText) {
                canvas.drawText(progress + "", (getWidth() - textWidth) / 2, (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2, textPaint);
            }
        }

        // Style 0 strokes an arc of sweepAngle × progress / max, e.g. 360 × 25 / 100 = 90 degrees.
        // Style 1 fills a wedge to the centre, skipped at zero, and other styles draw no progress.
        switch (style) {
            case 0:
                progressPaint.setStyle(Paint.Style.STROKE);
                //画进度条
                canvas.drawArc(progressRect, startAngle, sweepAngle * progress / max, false, progressPaint);
                break;
            case 1:
                progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                    canvas.drawArc(progressRect, startAngle, sweepAngle * progress / max, true, progressPaint);
                break;
        }

    }

    /**
     * Synchronized like the setters, so threads read a consistent value.
     */
    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置进度的最大值
     *
     * @param max
     */
    public synchronized void setMax(int max) {
        // Current progress is not re-clamped and nothing is redrawn; the new max applies on the
        // next draw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 获取进度.需要同步
     *
     * @return
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Synchronized and redrawn through postInvalidate, so it can be called off the UI thread.
     * Negative values throw; values over max are stored as max, e.g. 150 becomes 100.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            clampedProgress = progress;
            this.progress = progress;
            pendingProgress = progress;
            postInvalidate();
        }

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

    }

    public int getCricleColor() {
        return circleColor;
    }

    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return circleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.circleProgressColor = cricleProgressColor;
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

    /**
     * Unlike the other setters, this one also updates the paint and redraws, so the change shows
     * at once.
     */
    public void setForegroundColor(int color) {
        foregroundColor = color;
        fillPaint.setColor(foregroundColor);
        postInvalidate();
    }

    /**
     * Redraws so the centre text switches format at once.
     */
    public void setIsPercent(boolean isPercent) {
        this.isPercent = isPercent;
        this.postInvalidate();
    }
}
