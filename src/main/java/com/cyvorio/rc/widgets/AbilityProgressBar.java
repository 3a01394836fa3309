/*
 * Horizontal progress bar that paints a grey rounded track, a purple gradient fill clipped to
 * value/max of the width with a bubble image near its left end, and a nine-patch frame around
 * them, all centred vertically. setMax and setValue store the value and redraw. startAnimation
 * eases the value down by one over 200 ms through ProgressValueListener, which writes value on
 * every frame and on start, end and cancel. The gradient is rebuilt in onSizeChanged so it spans
 * the current width.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.utils.AnimatorCallbacks;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;

public class AbilityProgressBar extends View {

    private Bitmap bubble;
    
    private NinePatch frame;

    /**
     * Pixel sizes set in initResources. The frame is taller than the track so it can surround it.
     */
    private int cornerRadius = 0, trackHeight = 0, frameHeight = 0;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private RectF rect = new RectF();

    private int max = 100;
    /**
     * A float, so animations can move it smoothly between whole steps.
     */
    private float value = 50;

    private LinearGradient gradient;

    private int bubbleOffset = 0;

    public AbilityProgressBar(Context context) {
        super(context);
        initResources();
    }

    public AbilityProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public AbilityProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    private void initResources() {
        cornerRadius = DensityUtils.dip2px(7);//圆角
        trackHeight = DensityUtils.dip2px(24);//轨道高度
        frameHeight = DensityUtils.dip2px(32);//边框高度
        bubbleOffset = DensityUtils.dip2px(5);

        bubble = BitmapFactory.decodeResource(getResources(), R.drawable
                .bg_play_ability_pb_bubble);
        Bitmap frameBitmap = BitmapFactory.decodeResource(getResources(), R.drawable
                .bg_play_ability_pb_bg);
        // The nine-patch chunk taken from the decoded bitmap lets the frame stretch to any width
        // without distorting its edges.
        frame = new NinePatch(frameBitmap, frameBitmap.getNinePatchChunk(), null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The two-colour gradient spans the full width, so the fill shows the part of the gradient
        // beneath it rather than a squeezed copy.
        gradient = new LinearGradient(0, 0, getWidth(), 0, new int[]{0xFFDA5EFF, 0xFFAC28E3},
                null, Shader.TileMode.REPEAT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.reset();
        paint.setAntiAlias(true);

        rect.set(0, (getHeight() - trackHeight) / 2, getWidth(), (getHeight() + trackHeight) / 2);
        paint.setColor(0xFFC8CACA);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // Clipping to value/max of the width keeps the rounded left end of the gradient track
        // while cutting off its right side. With max 100 and value 50 on a 400px view, the fill
        // stops at 200. The bubble is drawn inside this clip, so it stays hidden until the fill
        // passes bubbleOffset.
        canvas.save();
        canvas.clipRect(0, 0, 1.0f * getWidth() * value / max, getHeight());
        paint.setShader(gradient);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        canvas.drawBitmap(bubble, bubbleOffset, (getHeight() - bubble.getHeight()) / 2, paint);

        canvas.restore();

        // The frame is drawn last, over the track, on a rect frameHeight tall centred on the view.
        rect.set(0, (getHeight() - frameHeight) / 2, getWidth(), (getHeight() + frameHeight) / 2);
        if (frame != null) {
            frame.draw(canvas, rect);
        }
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public void setValue(float value) {
        this.value = value;
        postInvalidate();
    }

    private Animator progressAnimator;

    /**
     * 下降的动画
     */
    public void startAnimation() {
        // A running animation is cancelled first so that two animators never write value at the
        // same time.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        // Steps the value down by exactly one unit from wherever it is now.
        ValueAnimator animator = ValueAnimator.ofFloat(value, value - 1);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        ProgressValueListener progressListener = new ProgressValueListener(value, value - 1);
        animator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) progressListener);
        animator.addListener((Animator.AnimatorListener) progressListener);
        animator.start();
        progressAnimator = animator;
    }

    /**
     * Registered as both the update listener and the lifecycle listener. Start, end and cancel pin
     * value to the endpoints, so a cancelled drop still lands on its target.
     */
    private class ProgressValueListener extends AnimatorCallbacks.Callback {

        private float fromValue, toValue;

        public ProgressValueListener(float from, float to) {
            fromValue = from;
            toValue = to;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            value = fromValue;
            postInvalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            value = toValue;
            postInvalidate();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            value = toValue;
            postInvalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            value = (float) animation.getAnimatedValue();
            postInvalidate();
        }
    }
}
