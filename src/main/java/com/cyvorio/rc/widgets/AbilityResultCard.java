/*
 * Ability card that paints a white rounded overlay over the finished card, with its opacity set by
 * exposeAlpha. The card starts fully covered at 1. startExposeAnimation fades the overlay to 0
 * over 500 ms and calls the given listener when the animated value reaches 0, which reveals the
 * card beneath.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.utils.AnimatorCallbacks;

public class AbilityResultCard extends AbilityCardView {
    private OnExposeEndListener exposeEndListener;
    public AbilityResultCard(Context context) {
        super(context);
    }

    public AbilityResultCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbilityResultCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 1 draws the overlay opaque, and 0 leaves the card fully visible.
     */
    protected float exposeAlpha = 1;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /*--- fill base color ---*/
        cardRect.set(0, 0, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);

        //白色遮罩，高8位为alpha
        int cacheAlpha = ((int) (0xFF * exposeAlpha)) << 24;

        // The alpha goes in the top eight bits over pure white. For alpha 0.5, 255 times 0.5
        // truncates to 127 (0x7F), which gives the colour 0x7FFFFFFF.
        paint.setColor(cacheAlpha | 0x00FFFFFF);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, paint);
    }

    public void setExposeAlpha(float alpha) {
        exposeAlpha = alpha;
        postInvalidate();
    }

    /**
     * listener must be non-null, because the update callback calls it directly.
     */
    public void startExposeAnimation(final OnExposeEndListener listener) {
        ValueAnimator expose = ValueAnimator.ofFloat(1.0f, 0.0f);
        expose.setDuration(500);
        expose.addUpdateListener((ValueAnimator.AnimatorUpdateListener) new AnimatorCallbacks.Callback() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onExposeEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                exposeAlpha = (Float) animation.getAnimatedValue();
                postInvalidate();
                // The last frame of the 1 to 0 run lands on exactly 0, and that frame is where the
                // listener is told the reveal is done.
                if (exposeAlpha == 0) {
                    listener.onExposeEnd();
                }
            }
        });
        expose.start();
    }

    public interface OnExposeEndListener {
        void onExposeEnd();
    }

    public void setOnExposeEndListener(OnExposeEndListener onExposeEndListener) {
        exposeEndListener = onExposeEndListener;
    }
}
