/*
 * Plays a three-two-one countdown in which each digit image swings like a gauge needle about the
 * bottom centre of a half-circle view. One ValueAnimator runs four one-second passes. Its update
 * listener stores the angle and redraws, and each repeat moves the current digit into secondIndex
 * and counts remaining down. onDraw draws the incoming digit from remaining and the outgoing one
 * from secondIndex. The end callback clears the outgoing digit and reports to CountDownListener.
 * setBitmaps, if used, must come before start.
 */
package com.cyvorio.rc.widgets;

import com.nineoldandroids.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

/**
 * 倒计时自定义View
 */
public class TimerCountDownView extends View {
    /**
     * Width used when the parent does not fix one; the height is always half the width.
     */
    public static final int WIDTH = DensityUtils.dip2px(130);
    /**
     * Box that every digit image is scaled into, whatever its own pixel size.
     */
    public static final int BAR_WIDTH = DensityUtils.dip2px(35);
    public static final int BAR_HEIGHT = DensityUtils.dip2px(50);

    private int viewWidth, viewHeight;

    /**
     * Angle of the incoming digit at rotation 0; the outgoing digit is drawn 140 degrees further
     * on.
     */
    private float startAngle = -140;
    private float rotation;
    /**
     * Index plus one, in bitmaps, of the incoming digit; 0 means no digit is shown.
     */
    private int remaining = 3;
    /**
     * Index plus one of the outgoing digit; 0 means no digit is shown.
     */
    private int secondIndex;

    private Paint paint = new Paint();
    private ArrayList<Bitmap> bitmaps;
    private ValueAnimator animator;

    private Rect srcRect;
    private Rect dstRect;

    private CountDownListener countDownListener;

    public TimerCountDownView(Context context) {
        this(context, null);
    }

    public TimerCountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerCountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        
        bitmaps = new ArrayList<>();
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.count_down_1));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.count_down_2));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.count_down_3));


        // Each pass goes 0→160 and then back to 140, so a digit overshoots its resting angle
        // before settling.
        animator = ValueAnimator.ofFloat(0f, 160f, 140f);
        animator.setDuration(1000);
        animator.setInterpolator(new DecelerateInterpolator());
        // Three repeats make four passes: three bring in 3, 2 and 1, and the last only sweeps 1
        // out.
        animator.setRepeatCount(3);
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            //动画开始
            @Override
            public void onAnimationStart(Animator animation) {

            }

            //动画结束
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the outgoing digit; remaining is already 0, so the final frame is empty.
                secondIndex = 0;
                if (countDownListener != null) {
                    countDownListener.onCountDownEnd();
                }
            }

            //动画取消
            @Override
            public void onAnimationCancel(Animator animation) {

            }

            //动画重复，切换到下一个数字
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Example: after the first pass, remaining goes 3 → 2 and secondIndex becomes 3,
                // so 3 swings on from 0° toward 140° while 2 rises from −140° toward 0°.
                secondIndex = remaining;
                remaining--;
            }
        });

        srcRect = new Rect();
        dstRect = new Rect();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            widthSize = WIDTH;
        }
        // The height spec is ignored and the height is half the width; the pivot sits at the
        // bottom centre, so the swing traces a semicircle.
        setMeasuredDimension(widthSize, widthSize/2);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (remaining > 0) {
            canvas.save();
            // Rotates about the bottom centre; a digit at 0° stands upright at the top middle.
            canvas.rotate(startAngle + rotation, viewWidth/2, viewHeight);
            // The image for remaining n is at index n − 1.
            Bitmap bitmap = bitmaps.get(remaining - 1);
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();
            dstRect.left = viewWidth/2 - BAR_WIDTH/2;
            dstRect.top = 0;
            dstRect.right = viewWidth/2 + BAR_WIDTH/2;
            dstRect.bottom = BAR_HEIGHT;
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            canvas.restore();
        }

        if (secondIndex > 0) {
            canvas.save();
            // startAngle + 140 is 0, so the outgoing digit starts upright and turns clockwise as
            // rotation grows.
            canvas.rotate(startAngle + 140 + rotation, viewWidth/2, viewHeight);
            Bitmap bitmap = bitmaps.get(secondIndex - 1);
            srcRect.left = 0;
            srcRect.top = 0;
            srcRect.right = bitmap.getWidth();
            srcRect.bottom = bitmap.getHeight();
            dstRect.left = viewWidth/2 - BAR_WIDTH/2;
            dstRect.top = 0;
            dstRect.right = viewWidth/2 + BAR_WIDTH/2;
            dstRect.bottom = BAR_HEIGHT;
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            canvas.restore();
        }
    }

    public void setBitmaps(@DrawableRes int res1, @DrawableRes int res2, @DrawableRes int res3) {
        // Replaces the list; start reads its size into remaining, so it should hold three images
        // to match the four passes.
        bitmaps = new ArrayList<>();
        bitmaps.add(BitmapFactory.decodeResource(getResources(), res1));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), res2));
        bitmaps.add(BitmapFactory.decodeResource(getResources(), res3));
    }

    public void start() {
        // Resets both digits so the countdown can be replayed.
        remaining = bitmaps.size();
        secondIndex = 0;
        animator.start();
    }

    public void setOnCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void cancel() {
        animator.cancel();
    }

    public boolean isFinished(){
        // Becomes true at the third repeat, when the last pass begins, about a second before
        // onCountDownEnd.
        return remaining == 0;
    }

    public interface CountDownListener {
        void onCountDownEnd();
    }
}
