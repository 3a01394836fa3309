/*
 * Draws a filled circle with five rounded bars across its center whose heights pulse. Three
 * endless ValueAnimators swing from 1 to 0.1 and back over 500, 600 and 800 ms per leg, writing
 * centerScale, innerScale and outerScale. Each update posts a redraw, and onDraw multiplies the
 * base bar heights by these scales. startAnimation starts the first animator at once and the other
 * two 300 and 500 ms later, so the bars fall out of step. Animation is started from the
 * constructor and again on attach, and all three animators are cancelled on detach.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.R;

public class HMicrophoneAnimView extends View {

    private Paint paint;

    /**
     * The circle's center coordinates and radius are all 40 dp, so it fills an 80 dp square from
     * the view's top-left corner; with no onMeasure override, the view needs at least that size to
     * show it whole.
     */
    private float circleX;
    private float circleY;

    private float circleRadius;

    private float outerBarHeight;
    private float innerBarHeight;

    private float centerBarHeight;

    /**
     * Bars sit in slots one bar width wide with one bar width of gap between them: the center bar
     * spans -0.5 to 0.5 widths from the center, the inner pair 1.5 to 2.5 and the outer pair 3.5
     * to 4.5. With 5 dp, the inner left bar runs from 12.5 dp to 7.5 dp left of center.
     */
    private float barWidth;

    private float barCornerRadiusX;
    private float barCornerRadiusY;

    private RectF centerBar;

    private RectF outerLeftBar;
    private RectF innerLeftBar;
    private RectF outerRightBar;
    private RectF innerRightBar;

    private ValueAnimator bar1Animator;
    private ValueAnimator bar2Animator;
    private ValueAnimator bar3Animator;

    /**
     * Scales start at 1, so the bars show full height until an animator first updates them.
     */
    private float centerScale = 1;
    private float innerScale = 1;
    private float outerScale = 1;

    public HMicrophoneAnimView(Context context) {
        this(context, null);
    }

    public HMicrophoneAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HMicrophoneAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
        startAnimation();
    }

    private void initDimensions() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        centerBar = new RectF();
        outerLeftBar = new RectF();
        innerLeftBar = new RectF();
        outerRightBar = new RectF();
        innerRightBar = new RectF();

        circleX = DensityUtils.dip2px(40);
        circleY = DensityUtils.dip2px(40);

        circleRadius = DensityUtils.dip2px(40);

        outerBarHeight = DensityUtils.dip2px(12);
        innerBarHeight = DensityUtils.dip2px(23);
        centerBarHeight = DensityUtils.dip2px(38);

        barWidth = DensityUtils.dip2px(5);

        barCornerRadiusX = DensityUtils.dip2px(10);
        barCornerRadiusY = DensityUtils.dip2px(10);
    }

    /**
     * Each case cancels the old animator of its type before building a new one, so repeated
     * startAnimation calls from the constructor and onAttachedToWindow keep a single animator per
     * scale; types other than 1 to 3 do nothing.
     */
    private void startBarAnimation(int type){
        switch (type){
            case 1:
                if (bar1Animator != null) bar1Animator.cancel();
                bar1Animator = ValueAnimator.ofFloat(1f, 0.1f);
                bar1Animator.setDuration(500);
                bar1Animator.setRepeatCount(ValueAnimator.INFINITE);
                // REVERSE with INFINITE makes the value go from 1 to 0.1 and back again forever,
                // so the center bar takes 1000 ms per full pulse.
                bar1Animator.setRepeatMode(ValueAnimator.REVERSE);
                bar1Animator.setInterpolator(new AccelerateDecelerateInterpolator());
                bar1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progressValue = (Float) animation.getAnimatedValue();
                        centerScale = progressValue;
                        HMicrophoneAnimView.this.postInvalidate();
                    }
                });
                bar1Animator.start();
                break;
            case 2:
                if (bar2Animator != null) bar2Animator.cancel();
                bar2Animator = ValueAnimator.ofFloat(1f, 0.1f);
                bar2Animator.setDuration(600);
                bar2Animator.setRepeatCount(ValueAnimator.INFINITE);
                bar2Animator.setRepeatMode(ValueAnimator.REVERSE);
                bar2Animator.setInterpolator(new AccelerateDecelerateInterpolator());
                bar2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progressValue = (Float) animation.getAnimatedValue();
                        innerScale = progressValue;
                        HMicrophoneAnimView.this.postInvalidate();
                    }
                });
                bar2Animator.start();
                break;
            case 3:
                if (bar3Animator != null) bar3Animator.cancel();
                bar3Animator = ValueAnimator.ofFloat(1f, 0.1f);
                bar3Animator.setDuration(800);
                bar3Animator.setRepeatCount(ValueAnimator.INFINITE);
                bar3Animator.setRepeatMode(ValueAnimator.REVERSE);
                bar3Animator.setInterpolator(new AccelerateDecelerateInterpolator());
                bar3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progressValue = (Float) animation.getAnimatedValue();
                        outerScale = progressValue;
                        HMicrophoneAnimView.this.postInvalidate();
                    }
                });
                bar3Animator.start();
                break;
        }

    }

    public void startAnimation(){
        startBarAnimation(1);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The window-token check skips starting this bar if the view has been detached by
                // the time the delay ends.
                if (getWindowToken() != null) startBarAnimation(2);
            }
        }, 300);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getWindowToken() != null) startBarAnimation(3);
            }
        }, 500);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops the endless animators and their redraw posts once the view leaves the
        // window; the scales keep their last values.
        if (bar1Animator != null) bar1Animator.cancel();
        if (bar2Animator != null) bar2Animator.cancel();
        if (bar3Animator != null) bar3Animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Colors are read from resources on every frame, and the circle is drawn first so the bars
        // land on top of it.
        paint.setColor(getResources().getColor(R.color.color_fe7801));
        canvas.drawCircle(circleX, circleY, circleRadius, paint);

        paint.setColor(getResources().getColor(R.color.color_white_100));
        // Each bar is centered vertically on the circle's center: with centerScale 0.5, the 38 dp
        // center bar is 19 dp tall, from 9.5 dp above to 9.5 dp below the center.
        centerBar.set(
                circleX - barWidth / 2,
                circleY - centerScale * centerBarHeight / 2,
                circleX + barWidth / 2,
                circleY + centerScale * centerBarHeight / 2);
        innerLeftBar.set(
                circleX - barWidth * 5 / 2,
                circleY - innerScale * innerBarHeight / 2,
                circleX - barWidth * 3 / 2,
                circleY + innerScale * innerBarHeight / 2);
        outerLeftBar.set(
                circleX - barWidth * 9 / 2,
                circleY - outerScale * outerBarHeight / 2,
                circleX - barWidth * 7 / 2,
                circleY + outerScale * outerBarHeight / 2);
        innerRightBar.set(
                circleX + barWidth * 3 / 2,
                circleY - outerScale * innerBarHeight / 2,
                circleX + barWidth * 5 / 2,
                circleY + outerScale * innerBarHeight / 2);
        outerRightBar.set(
                circleX + barWidth * 7 / 2,
                circleY - innerScale * outerBarHeight / 2,
                circleX + barWidth * 9 / 2,
                circleY + innerScale * outerBarHeight / 2);

        canvas.drawRoundRect(centerBar, barCornerRadiusX, barCornerRadiusY, paint);
        canvas.drawRoundRect(outerLeftBar, barCornerRadiusX, barCornerRadiusY, paint);
        canvas.drawRoundRect(innerLeftBar, barCornerRadiusX, barCornerRadiusY, paint);
        canvas.drawRoundRect(outerRightBar, barCornerRadiusX, barCornerRadiusY, paint);
        canvas.drawRoundRect(innerRightBar, barCornerRadiusX, barCornerRadiusY, paint);
    }
}
