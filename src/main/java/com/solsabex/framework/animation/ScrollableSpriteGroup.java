/*
 * Group that scrolls vertically when it is taller than the director's bounds and focusable.
 * shouldIntercept watches each gesture and takes it over once a mostly vertical move passes the
 * touch slop; onTouchEvent then drags the offset, clamped between 0 and the negated overflow, and
 * on release starts a Scroller fling from the measured velocity. Each update moves the offset to
 * the scroller's current position within the same limits.
 */
package com.solsabex.framework.animation;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * 可以实现滚动的 sprite group
 */
public class ScrollableSpriteGroup extends SpriteGroup {

    /**
     * Touch Slop
     */
    private float touchSlop = 0;
    /**
     * Filled from ViewConfiguration in layout(); a fling starts only above the minimum, and
     * measured velocity is capped at the maximum.
     */
    private float minFlingVelocity = 0;
    private float maxFlingVelocity = 0;
    private float lastTouchY;
    private float lastTouchX;
    private boolean isDragging = false; // Is scrolling

    private VelocityTracker velocityTracker;
    private Scroller scroller;

    public static ScrollableSpriteGroup create(AnimationDirector director) {
        return new ScrollableSpriteGroup(director);
    }

    protected ScrollableSpriteGroup(AnimationDirector director) {
        super(director);
        // Needs getHost() to supply a context, since the scroller and the ViewConfiguration values
        // come from it.
        layout();
    }

    private void layout() {
        scroller = new Scroller(getHost().getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getHost().getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean shouldIntercept(MotionEvent event) {
        // A group no taller than the bounds, or not focusable, falls back to SpriteGroup, which
        // never intercepts.
        if (!isBelowScreen() || !isFocusable())
            return super.shouldIntercept(event);
        int action = event.getAction();
        // Once dragging, every further move is taken without checking again.
        if (action == MotionEvent.ACTION_MOVE && isDragging)
            return true;
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                stopFling();
                // Stopping the fling lets a touch catch a moving list; the velocity tracker is
                // started only here, on down.
                startTracking();
                trackVelocity(event);
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts only when the vertical distance from down exceeds both the
                // horizontal one and the slop: with slop 8, dx 3 and dy 12 starts it, dx 15 and dy
                // 12 does not.
                if (!isDragging
                        && Math.abs(y - lastTouchY) > Math.abs(x - lastTouchX)
                        && Math.abs(y - lastTouchY) > touchSlop) {
                    isDragging = true;
                }
                break;
        }
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isBelowScreen() || !isFocusable())
            return super.onTouchEvent(event);
        int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event);
                // The most negative allowed offset is the overflow negated: a 3000 px group in
                // 1920 px bounds gives -1080.
                int minOffset = -getHeight() + getHost().getBounds().height();
                // A move that would pass either end pins the offset to that end; lastTouchY
                // advances only on a move inside the range.
                if (getOffsetY() + y - lastTouchY < minOffset) {
                    setOffset(0, minOffset);
                } else if (getOffsetY() + y - lastTouchY > 0) {
                    setOffset(0, 0);
                } else {
                    // Shifts by the finger's vertical delta; x never changes, so scrolling is
                    // vertical only.
                    translate(0, (int) (y - lastTouchY));
                    lastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                trackVelocity(event);
                stopFling();
                if (velocityTracker != null) {
                    // Velocity in pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float yf = velocityTracker.getYVelocity();
                    if (Math.abs(yf) > minFlingVelocity) {
                        int min = -getHeight() + getHost().getBounds().height();
                        int max = 0;
                        // Flings from the current offset with x held at 0 and y bounded to the
                        // same range as dragging.
                        scroller.fling(0, getOffsetY(), 0, (int) yf, 0, 0, min, max);
                    }
                }
                // The tracker is recycled on each release and obtained again on the next
                // intercepted down.
                stopTracking();
                break;
        }
        // Always consumes, so the dispatching parent reports the event handled.
        return true;
    }

    @Override
    public synchronized void update(float dt) {
        super.update(dt);
        // computeScrollOffset advances the fling to the current time and returns false once it has
        // ended, after which the offset stops changing.
        if (scroller != null && scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Clamps to the same range as dragging before applying.
            int min = -getHeight() + getHost().getBounds().height();
            if (y < min)
                y = min;
            if (y > 0)
                y = 0;
            setOffset(0, y);
        }
    }

    private void stopFling() {
        if (scroller != null) {
            if (!scroller.isFinished())
                scroller.abortAnimation();
        }
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }
    }

    private void startTracking() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void stopTracking() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

}
