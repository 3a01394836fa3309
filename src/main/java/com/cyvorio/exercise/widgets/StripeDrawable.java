/*
 * Draws a row of evenly spaced, slanted color bars that slide sideways without end. Each bounds
 * change works out the spacing and bar count from the new size, then restarts a linear animator
 * that repeats forever. Every animator tick stores a new sideways shift and asks for a redraw.
 * draw() then skews the canvas and paints each bar at its shifted position. An optional outside
 * listener gets each tick after the shift is stored.
 */
package com.cyvorio.exercise.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.nineoldandroids.animation.ValueAnimator;

/**
 *
 * 斜纹背景动画
 */
public class StripeDrawable extends Drawable implements ValueAnimator.AnimatorUpdateListener{

    private int width;//Drawable 宽
    private int height;//Drawable 高

    private ValueAnimator animator;//动画器
    private ValueAnimator.AnimatorUpdateListener updateListener;//动画事件监听
    private RectF stripeRect;//一根矩形条
    private int stripeCount = 0;//矩形条个数

    private Paint paint;

    //配置参数
    private int stripeWidth;//矩形条宽度
    private int stripeColor = 0;  //条纹背景颜色
    private int period;//周期，即一个矩形条和边框之和
    private int offset = 0;  //偏移量
    private int gap;  //边框和条纹之间的间隙
    private float skewX = -0.5f;  //倾斜角度, tan值
    private int duration = 500;  //动画时长

    public StripeDrawable(int stripeWidth, int gap, int stripeColor){
        this.stripeColor = stripeColor;
        this.stripeWidth = stripeWidth;
        this.gap = gap;

        stripeRect = new RectF();
        paint = new Paint();
        animator = new ValueAnimator();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.width = bounds.width();
        this.height = bounds.height();

        setupAnimation();
    }

    /**
     * Any running animation is cancelled before reconfiguring, so a new size never runs alongside
     * the old one. Example: width 100, stripeWidth 10 and gap 10 give period 20 and stripeCount
     * ceil(5) + 2 = 7 bars.
     */
    private void setupAnimation() {
        animator.cancel();
        period = stripeWidth + gap;
        stripeCount = (int) Math.ceil(width * 1.0f / period) + 2;

        // Each bar spans the full height; draw() only moves its x position.
        stripeRect.set(0, 0, stripeWidth, height);
        paint.setColor(stripeColor);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        int range[] = {0, period};
        animator.setIntValues(range);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new android.view.animation.LinearInterpolator());
        // Removing first keeps this drawable registered once, even when bounds change many times.
        animator.removeUpdateListener(this);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        setOffset((Integer) animation.getAnimatedValue());

        if (updateListener != null){
            updateListener.onAnimationUpdate(animation);
        }
    }

    /**
     * The animator yields values from 0 up to period inclusive, and the modulo folds period back
     * to 0, so every cycle ends on the same picture it started with.
     */
    private void setOffset(int offset){
        this.offset = offset % period;
        invalidateSelf();
    }

    public void stopAnimation(){
        animator.cancel();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // With a negative x skew, each point moves left by half its y, so the bottom of a bar sits
        // height/2 to the left of its top.
        canvas.skew(skewX, 0);
        float bar;
        for (int i = 0; i < stripeCount; i++) {
            // Bars start half a period left of the edge. With period 20 and offset 5, bar 0 starts
            // at -5 and bar 1 at 15. period / 2 is integer division, so period 21 gives 10.
            bar = 1.0f * period * i - (period / 2) + offset;
            stripeRect.offsetTo(bar, 0);
            canvas.drawRect(stripeRect, paint);
        }
        canvas.restore();
    }

    public void setUpdateListener(ValueAnimator.AnimatorUpdateListener listener){
        this.updateListener = listener;
    }

    /**
     * Returns the size of the last bounds, which is 0 until bounds are first set.
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
