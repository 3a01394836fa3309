package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.b.a.a_2;
import com.b.a.c_2;
import com.b.a.j;
import com.solsabex.framework.log.Logger;

/**
 * Layout button with the deepest press effect here, 0.8, clicking only after release.
 */
public class ScaleViewGroupButton extends RelativeLayout {
    public ScaleViewGroupButton(Context context) {
        super(context);
    }

    public ScaleViewGroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleViewGroupButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so child views and the parent do not take this gesture;
        // ACTION_MOVE does not cancel the click.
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
        // Scales both axes from 1.0 to 0.8 over 100 ms; keep the release start value equal to this
        // end value, or the view jumps.
        animSet.a(j.a(this, "scaleX", 1.0f, 0.8f),
                j.a(this, "scaleY", 1.0f, 0.8f));
        animSet.c(100);
        animSet.a(new DecelerateInterpolator());
        animSet.a(new a_2.a_3() {
            @Override
            public void a(a_2 animation) {
            }

            @Override
            public void b(a_2 animation) {
                // Pins the pressed scale exactly at 0.8 once the animation ends.
                com.b.c.a_2.d(ScaleViewGroupButton.this, 0.8f);
                com.b.c.a_2.e(ScaleViewGroupButton.this, 0.8f);
            }

            @Override
            public void c(a_2 animation) {
                // Cancelled press: restore full size, no click.
                animateRelease(false);
            }

            @Override
            public void d(a_2 animation) {
            }
        });
        animSet.a();
    }

    private void animateRelease(final boolean needPerformClick) {
        c_2 animSet = new c_2();
        // Starts from 0.8 whatever the current scale, so an early release snaps before growing.
        animSet.a(j.a(this, "scaleX", 0.8f, 1.0f),
                j.a(this, "scaleY", 0.8f, 1.0f));
        animSet.c(100);
        animSet.a(new AccelerateInterpolator());
        animSet.a(new a_2.a_3() {
            // Per-listener guard against clicking twice from one release.
            boolean hasPerformedClick = false;

            @Override
            public void a(a_2 animation) {
                hasPerformedClick = false;
            }

            @Override
            public void b(a_2 animation) {
                com.b.c.a_2.d(ScaleViewGroupButton.this, 1.0f);
                com.b.c.a_2.e(ScaleViewGroupButton.this, 1.0f);
                Logger.e("jdoe", "performClick");
                // Clicks only after the view is back at 1.0 and only when the release came from
                // ACTION_UP.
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
