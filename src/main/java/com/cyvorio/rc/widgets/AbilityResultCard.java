package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.b.a.a_2;
import com.b.a.n;
import com.solsabex.framework.utils.AnimUtils;

/**
 * Card that draws a white overlay whose alpha fades during the expose animation to reveal the
 * card.
 */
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

    protected float exposeAlpha = 1;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /*--- fill base color ---*/
        cardRect.set(0, 0, getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);

        //白色遮罩，高8位为alpha
        int cacheAlpha = ((int) (0xFF * exposeAlpha)) << 24;

        paint.setColor(cacheAlpha | 0x00FFFFFF);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, paint);
    }

    public void setExposeAlpha(float alpha) {
        exposeAlpha = alpha;
        postInvalidate();
    }

    /**
     * listener must not be null. It can be called twice: once when the value reaches 0 and again
     * when the end callback fires.
     */
    public void startExposeAnimation(final OnExposeEndListener listener) {
        n expose = n.b(1.0f, 0.0f);
        expose.c(500);
        expose.a((n.b_2) new AnimUtils.AnimListener() {
            @Override
            public void a(a_2 animation) {

            }

            @Override
            public void b(a_2 animation) {
                listener.onExposeEnd();
            }

            @Override
            public void c(a_2 animation) {

            }

            @Override
            public void d(a_2 animation) {

            }

            @Override
            public void a(n animation) {
                exposeAlpha = (Float) animation.n();
                postInvalidate();
                if (exposeAlpha == 0) {
                    listener.onExposeEnd();
                }
            }
        });
        expose.a();
    }

    public interface OnExposeEndListener {
        void onExposeEnd();
    }

    /**
     * The stored listener is not read by startExposeAnimation, which uses only its argument.
     */
    public void setmOnExposeEndListener(OnExposeEndListener onExposeEndListener) {
        exposeEndListener = onExposeEndListener;
    }
}
