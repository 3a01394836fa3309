/*
 * Shows a fixed bitmap and fills a rectangle inside it with the main color, clipped to the
 * bitmap's own drawn pixels. The bitmap and paint are loaded once inflation finishes, and
 * measurement sizes the view around the bitmap. A size change turns fractional offsets into pixel
 * bounds for the fill. Progress is either set directly or, while animating, worked out again on
 * every draw from elapsed time, so the fill grows from empty to full once each second.
 */
package com.cyvorio.exercise.widgets;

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

import com.cyvorio.exercise.R;

/**
 * 视频下载进度View
 */

public class VideoDowloadView extends View{
    /**
     * Fractions of the bitmap size that place the fill rectangle over the bitmap. For a 112 px wide
     * bitmap, pl = (int)(112 * 0.3571) = 39 and pw = (int)(112 * 0.25) = 28.
     */
    private float pLeft = 0.3571f;
    private float pTop = 0.6071f;
    private float pWidth = 0.2500f;
    private Bitmap mBitmap;
    private Resources mResources;
    private Paint mPaint;
    private PorterDuffXfermode mXfermode;
    private int pl, pt, pw, prange;
    private int mWidth, mHeight;
    private boolean isAnimatoring = false;

    //设置进度的变量
    private int progress = 0;
    private long startTime;

    public VideoDowloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The bitmap and paint are loaded here rather than in the constructor. onMeasure and
     * onSizeChanged read mBitmap, so the view must be inflated from a layout for this to run
     * first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mResources = getResources();
        mBitmap = ((BitmapDrawable)mResources.getDrawable(R.drawable.video_explain_video_download)).getBitmap();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mResources.getColor(R.color.color_main));

        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The wanted size is the bitmap plus padding. Example: a 112 px bitmap with 8 px padding
        // on each side wants 128 px; under AT_MOST 100 it gets 100, and under UNSPECIFIED it gets
        // 128.
        int bb = mBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
        int h = mBitmap.getHeight() + getPaddingTop() + getPaddingBottom();
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        if (widthSpecMode == MeasureSpec.EXACTLY){
            width = widthSpecSize;
        }else if (widthSpecMode == MeasureSpec.AT_MOST){
            width = Math.min(bb, widthSpecSize);
        }else {
            width = bb;
        }
        // When the height is EXACTLY, the height takes the spec size.
        if (heightSpecMode == MeasureSpec.EXACTLY){
            height = heightSpecSize;
        }else if (heightSpecMode == MeasureSpec.AT_MOST){
            height = Math.min(h, heightSpecSize);
        }else {
            height = h;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.mWidth = w;
        this.mHeight = h;
        // Fill bounds come from the bitmap size, not the view size. For a 112 px tall bitmap, pt =
        // (int)(112 * 0.6071) = 67, which gives prange = 45.
        this.pl = (int) (mBitmap.getWidth() * pLeft);
        this.pt = (int) (mBitmap.getHeight() * pTop);
        this.pw = (int) (mBitmap.getWidth() * pWidth);
        // The fill can grow from pt down to the bitmap's bottom edge, so the animation runs from 0
        // to prange.
        this.prange = mBitmap.getHeight() - pt;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas, progress);
        // Each frame computes the next progress and invalidates again, so redrawing goes on until
        // stopAnimation clears the flag.
        if (isAnimatoring){
            updateProgress();
            invalidate();
        }
    }

    private void drawProgress(Canvas canvas, int value) {
        // Drawing into an offscreen layer makes SRC_IN blend only with the bitmap, not with
        // whatever lies behind the view.
        final int layerId = canvas.saveLayer(0, 0, mWidth, mHeight, mPaint, Canvas.ALL_SAVE_FLAG);

        canvas.drawBitmap(mBitmap, 0, 0, mPaint);

        // SRC_IN keeps the rectangle only where the bitmap already has pixels and tints it with
        // the paint color. The mode is cleared afterwards so the next bitmap draw is plain.
        mPaint.setXfermode(mXfermode);
        // The fill starts at pt and reaches value pixels down; value 0 draws nothing visible.
        canvas.drawRect(pl, pt, pl + pw, pt + value, mPaint);
        mPaint.setXfermode(null);

        canvas.restoreToCount(layerId);
    }

    public void startAnimation(){
        // This guard stops a repeated call from resetting startTime in mid-cycle.
        if (!isAnimatoring){
            isAnimatoring = true;
            startTime = System.currentTimeMillis();
            postInvalidate();
        }
    }

    public void stopAnimation(){
        isAnimatoring = false;
        // Setting progress back to 0 leaves the bitmap with no fill on the next draw.
        progress = 0;
        postInvalidate();
    }

    private void updateProgress() {
        long currentTime = System.currentTimeMillis();
        // Progress repeats every second. Example: 1250 ms elapsed gives 250, a fraction of 0.25
        // and, with prange 45, progress 11.
        long animationTime = (currentTime - startTime) % 1000;
        float p = animationTime / (float)1000;
        progress = (int) (p * prange);
    }

    /**
     * While animating, the next frame overwrites this value.
     */
    public void setProgress(int progress){
        this.progress = progress;
        postInvalidate();
    }
}
