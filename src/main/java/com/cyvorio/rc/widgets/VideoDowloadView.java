/*
 * Animates a download icon by filling a bar region inside its bitmap with the main colour, clipped
 * to the bitmap's shape. The bitmap, paint and blend mode are built in onFinishInflate, the bar's
 * pixel bounds in onSizeChanged, and onDraw paints the fill. While running, each frame recomputes
 * the fill from elapsed time and invalidates itself, so the bar fills downward and restarts every
 * second until stop. setProgress sets the fill height directly.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.student.pk.R;

/**
 * 视频下载控件
 */
public class VideoDowloadView extends View {
    private Resources resources;
    private Paint paint;
    private Bitmap bitmap;
    private PorterDuffXfermode xfermode;

    private int viewWidth;
    private int viewHeight;
    private int barLeft;
    private int barTop;
    private int barWidth;
    private int barHeight;

    /**
     * Wall-clock time when start was called; the fill height comes from the time elapsed since
     * then.
     */
    private long startTime;

    private float leftRatio = 0.3571f;
    private float topRatio = 0.6071f;
    private float widthRatio = 0.25f;
    private boolean running = false;
    /**
     * Fill height in pixels, measured down from barTop; it is not a percentage.
     */
    private int progress = 0;

    public VideoDowloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bitmap and paint exist only after this runs, and measuring and drawing read them, so the
     * view relies on being inflated from a layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resources = getResources();
        bitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.video_explain_video_download)).getBitmap();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(resources.getColor(R.color.color_main));
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The desired size is the bitmap plus padding; AT_MOST clamps it to the limit, and EXACTLY
        // takes the limit as given.
        int desiredWidth = bitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        int desiredHeight = bitmap.getHeight() + getPaddingTop() + getPaddingBottom();
        int measuredWidth;
        int measuredHeight;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            measuredWidth = Math.min(desiredWidth, widthSize);
        } else
            measuredWidth = desiredWidth;
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(desiredHeight, heightSize);
        } else
            measuredHeight = desiredHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // The bar is a fixed fraction of the bitmap, which is drawn unscaled at the origin.
        // Example: 280 × 280 → left 99, top 169, width 70, height 111.
        barLeft = (int)(bitmap.getWidth() * leftRatio);
        barTop = (int)(bitmap.getHeight() * topRatio);
        barWidth = (int)(bitmap.getWidth() * widthRatio);
        barHeight = bitmap.getHeight() - barTop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawProgress(canvas, progress);
        // Drawing while running schedules the next frame, which makes a continuous loop with no
        // separate timer.
        if (running) {
            updateProgress();
            invalidate();
        }
    }

    private void drawProgress(Canvas canvas, int progress) {
        // An offscreen layer makes SRC_IN blend only against the bitmap, not against whatever lies
        // behind the view.
        int save = canvas.saveLayer(0, 0, viewWidth, viewHeight, paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(xfermode);
        // With SRC_IN, the rectangle keeps colour only where the bitmap already has pixels, so the
        // fill takes the icon's shape.
        canvas.drawRect(barLeft, barTop, barLeft + barWidth, barTop + progress, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(save);
    }

    //开始"下载"动画
    public void start() {
        if (!running) {
            running = true;
            // A second start while running is ignored, so the loop keeps its original phase.
            startTime = System.currentTimeMillis();
            postInvalidate();
        }
    }

    /**
     * 停止动画
     */
    public void stop() {
        running = false;
        progress = 0;
        postInvalidate();
    }

    private void updateProgress() {
        // Example: 2250 ms elapsed → 250 ms into the cycle → 0.25 × 111 ≈ 27 px filled.
        progress = (int)((System.currentTimeMillis() - startTime) % 1000 / 1000f * barHeight);
    }

    /**
     * 设置下载进度
     */
    public void setProgress(int progress) {
        // While running, the next frame recomputes progress from elapsed time, so this value only
        // stays in effect once stopped.
        this.progress = progress;
        postInvalidate();
    }
}
