/*
 * A container with one child, found by the id drag_handler, that the user can drag inside the
 * panel and that snaps to the nearer side on release. onInterceptTouchEvent claims a gesture only
 * when it starts on the handle or within 10 dp of it. onTouchEvent then moves the handle by
 * changing its right and bottom margins, clamped inside the panel. A release without movement
 * becomes a click on the handle; a release after a drag animates the handle to 6 dp from the left
 * or right edge and then writes that spot back into its margins.
 */
package com.cyvorio.rc.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 可拖动的View
 */
@SuppressLint("ClickableViewAccessibility")
public class DragablePanel extends RelativeLayout {
    private View handle;
    private boolean touching = false;
    private float lastX, downX, lastY, downY;
    private boolean moved = false;
    private boolean onLeftSide = true;

    public DragablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a view with this id, because the touch methods use
        // handle without a null check.
        handle = findViewById(R.id.drag_handler);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = ev.getX();
                downY = ev.getY();
                // The hit box is the handle's frame grown by 10 dp on each side, so a slightly
                // missed touch still grabs it.
                int thresh = DensityUtils.dip2px(10.0f);
                Rect rect = new Rect(handle.getLeft() - thresh, handle.getTop() - thresh,
                        handle.getLeft() + handle.getWidth() + thresh,
                        handle.getTop() + handle.getHeight() + thresh);
                touching = rect.contains((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                moved = false;
                break;
        }

        // Intercepting the down sends the gesture to this panel's onTouchEvent instead of the
        // handle, which is why a plain tap is replayed through performHandleClick.
        return touching;

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        int currentAction = motionevent.getAction();
        float x = motionevent.getX();
        float y = motionevent.getY();
        switch (currentAction) {

            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP: {
                // Lets ancestors intercept touches again once the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (!moved) {
                    performHandleClick();
                } else {
                    snapToEdge();
                }
                touching = false;
                moved = false;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                float difX = x - lastX;
                float difY = y - lastY;
                // Keeps ancestors from taking over the gesture while the handle is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // A step counts when either axis moves more than 2 dp.
                if (Math.abs(difX) > DensityUtils.dip2px(2.0f) || Math.abs(difY) > DensityUtils.dip2px(2.0f)) {
                    moved = true;
                    // lastX/lastY move only after an accepted step, so small jitters add up until
                    // they pass the threshold.
                    LayoutParams lp = (LayoutParams) handle.getLayoutParams();
                    // Margins count from the right and bottom, so a finger moving right or down
                    // shrinks them: difX 15 lowers rightMargin from 200 to 185 and shifts the
                    // handle 15 px right. The compound assignment truncates the float to an int.
                    lp.rightMargin -= difX;
                    lp.bottomMargin -= difY;
                    // The clamps keep the whole handle inside the panel: each margin stays between
                    // 0 and the panel size minus the handle size.
                    if (lp.rightMargin > getWidth() - handle.getWidth()) {
                        lp.rightMargin = getWidth() - handle.getWidth();
                    }
                    if (lp.rightMargin < 0) {
                        lp.rightMargin = 0;
                    }
                    if (lp.bottomMargin > getHeight() - handle.getHeight()) {
                        lp.bottomMargin = getHeight() - handle.getHeight();
                    }
                    if (lp.bottomMargin < 0) {
                        lp.bottomMargin = 0;
                    }
                    requestLayout();
                    lastX = x;
                    lastY = y;
                }

                break;
            default:
                break;
        }

        // When the down did not hit the handle this returns false, and the panel then gets no more
        // events from that gesture.
        return touching;
    }

    private void performHandleClick() {
        handle.performClick();
    }

    private void snapToEdge() {
        // The side is picked by comparing the handle's left edge with half the free width. With a
        // 1000 px panel and a 100 px handle, left 300 (below 450) picks the left side and left 600
        // picks the right.
        if (handle.getLeft() < (getWidth() - handle.getWidth()) / 2) {
            onLeftSide = true;
        } else {
            onLeftSide = false;
        }
        // The slide uses translationX alone: to 6 dp from the left (a translation of -left plus 6
        // dp) or to 6 dp from the right edge. In the example above, left 600 moves by 300 px minus
        // 6 dp.
        ViewPropertyAnimator.animate(handle).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200)
                .translationX(onLeftSide ? (-handle.getLeft() + DensityUtils.dip2px(6.0f))
                        : getWidth() - handle.getLeft() - handle.getWidth() - DensityUtils.dip2px(6.0f))
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LayoutParams lp = (LayoutParams) handle.getLayoutParams();
                        // Translation is cleared and the margin is set to the same final spot in
                        // one step, so the handle stays where the animation left it but now by
                        // layout: rightMargin is width minus handle width minus 6 dp for the left
                        // side and 6 dp for the right side.
                        ViewHelper.setTranslationX(handle, 0f);
                        if (onLeftSide) {
                            lp.rightMargin = getWidth() - handle.getWidth() - DensityUtils.dip2px(6.0f);
                        } else {
                            lp.rightMargin = DensityUtils.dip2px(6.0f);
                        }
                        requestLayout();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                }).start();

    }
}
