package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.b.a.a_2;
import com.b.a.c_2;
import com.b.a.j;
import com.solsabex.framework.log.Logger;

/**
 * Image view that shrinks to 0.9 while pressed and springs back to full size on release, firing
 * its click only after the release animation ends.
 */
public class ScaleButton extends ImageView {
    public ScaleButton(Context context) {
        super(context);
    }

    public ScaleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so the parent never sees this gesture; ACTION_MOVE is ignored,
        // so dragging off the view still clicks on ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                animatePress();
                break;
            }
            case MotionEvent.ACTION_UP: {
                animateRelease(true);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                animateRelease(false);
                break;
            }
        }

        return true;
    }

    private void animatePress() {
        c_2 animSet = new c_2();
        // Both axes animate together from 1.0 to 0.9 over 100 ms.
        animSet.a(j.a(this, "scaleX", 1.0f, 0.9f),
                j.a(this, "scaleY", 1.0f, 0.9f));
        animSet.c(100);
        animSet.a(new DecelerateInterpolator());
        animSet.a(new a_2.a_3() {
            @Override
            public void a(a_2 animation) {
            }

            @Override
            public void b(a_2 animation) {
                // At the end the scale is set outright to 0.9, so the view rests pressed even if
                // the last frame fell short.
                com.b.c.a_2.d(ScaleButton.this, 0.9f);
                com.b.c.a_2.e(ScaleButton.this, 0.9f);
            }

            @Override
            public void c(a_2 animation) {
                // A cancelled press animation scales back up at once, without a click.
                animateRelease(false);
            }

            @Override
            public void d(a_2 animation) {
            }
        });
        animSet.a();
    }

    /**
     * Pass true only on ACTION_UP; ACTION_CANCEL passes false so an interrupted gesture never
     * clicks.
     */
    private void animateRelease(final boolean needPerformClick) {
        c_2 animSet = new c_2();
        animSet.a(j.a(this, "scaleX", 0.9f, 1.0f),
                j.a(this, "scaleY", 0.9f, 1.0f));
        animSet.c(100);
        animSet.a(new AccelerateInterpolator());
        animSet.a(new a_2.a_3() {
            // Each release creates its own listener, so this flag only guards against one
            // listener's end callback running twice.
            boolean hasPerformedClick = false;

            @Override
            public void a(a_2 animation) {
                hasPerformedClick = false;
            }

            @Override
            public void b(a_2 animation) {
                com.b.c.a_2.d(ScaleButton.this, 1.0f);
                com.b.c.a_2.e(ScaleButton.this, 1.0f);
                Logger.e("jdoe", "performClick");
                // performClick runs after the scale is restored, so listeners see the view at full
                // size.
                if (needPerformClick && !hasPerformedClick) {
                    hasPerformedClick = true;
                    performClick();
                }
            }

            @Override
            public void c(a_2 animation) {
            }

            @Override
            public void d(a_2 animation) {
            }
        });
        animSet.a();
    }
}
