package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.b.a.a_2;
import com.b.a.c_2;
import com.b.a.j;
import com.solsabex.framework.log.Logger;

/**
 * Text view that shrinks to 0.9 while pressed and clicks only after the release animation ends.
 */
public class ScaleTextView extends TextView {
    public ScaleTextView(Context context) {
        super(context);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed and moves are ignored, so releasing anywhere after a press still
        // clicks.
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
        // Scales both axes from 1.0 to 0.9 over 100 ms with deceleration.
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
                // Pins the final scale at 0.9 so the pressed size holds until release.
                com.b.c.a_2.d(ScaleTextView.this, 0.9f);
                com.b.c.a_2.e(ScaleTextView.this, 0.9f);
            }

            @Override
            public void c(a_2 animation) {
                // A cancelled press animation returns to full size without clicking.
                animateRelease(false);
            }

            @Override
            public void d(a_2 animation) {
            }
        });
        animSet.a();
    }

    /**
     * needPerformClick is true only for ACTION_UP; cancel restores size without a click.
     */
    private void animateRelease(final boolean needPerformClick) {
        c_2 animSet = new c_2();
        animSet.a(j.a(this, "scaleX", 0.9f, 1.0f),
                j.a(this, "scaleY", 0.9f, 1.0f));
        animSet.c(100);
        animSet.a(new AccelerateInterpolator());
        animSet.a(new a_2.a_3() {
            // Belongs to this release's listener alone and stops a repeated end callback from
            // clicking twice.
            boolean hasPerformedClick = false;

            @Override
            public void a(a_2 animation) {
                hasPerformedClick = false;
            }

            @Override
            public void b(a_2 animation) {
                com.b.c.a_2.d(ScaleTextView.this, 1.0f);
                com.b.c.a_2.e(ScaleTextView.this, 1.0f);
                Logger.e("jdoe", "performClick");
                // The click happens after the scale returns to 1.0, so a late or skipped end
                // callback delays or drops it.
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
