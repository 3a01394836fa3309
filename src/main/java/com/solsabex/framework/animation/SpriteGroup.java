/*
 * Container sprite that keeps its children sorted by ascending z and draws them in that order,
 * shifted by the group's own offset, so a higher z draws on top. Ticks pass down as update(dt) to
 * every child, layout as onLayout, and tag lookup as findByTag, which returns the first match.
 * Touch dispatch remembers the child that first accepts an event in a gesture and sends it the
 * rest of that gesture, unless shouldIntercept lets the group handle the event itself. Offset
 * changes are reported to an optional PositionListener.
 */
package com.solsabex.framework.animation;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solsabex.framework.animation.sprite.BaseSprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An sprite group , could draw many sprites.
 *
 */
public class SpriteGroup extends BaseSprite {

    /** All children of the sprite group. */
    private List<BaseSprite> children;
    /** Position offset to parent. */
    private int offsetX2;
    private int offsetY2;
    /** Animation scale. */
    private float scale;
    private BaseSprite touchedChild = null;
    /**
     * Called after every setOffset or translate that takes effect, with the new offset and the
     * group's size.
     */
    private PositionListener positionListener;

    protected SpriteGroup(AnimationDirector director) {
        super(director);
    }

    public synchronized void onDraw(Canvas canvas) {
        // An invisible group is skipped entirely, and so are all its children.
        if (!isVisible())
            return;
        // save and restore confine the offset translation to this group and its children, so
        // siblings drawn afterward are not shifted.
        canvas.save();
        canvas.translate(offsetX2, offsetY2);
        // The group's own drawing comes first, beneath its children.
        super.onDraw(canvas);
        if (children == null) {
            canvas.restore();
            return;
        }
        // An exception from one child skips the remaining children for this frame; the canvas is
        // still restored.
        try {
            for (BaseSprite child : children) {
                if (child != null && child.isVisible()) {
                    child.onDraw(canvas);
                }
            }
        } catch (Exception ex) {}
        canvas.restore();
    }

    public synchronized void update(float dt) {
        super.update(dt);
        if (children == null)
            return;
        try {
            // Every child is updated whether visible or not, unlike drawing.
            for (BaseSprite child : children) {
                child.update(dt);
            }
        } catch (Exception ex) {}
    }

    public void setOffset(int x, int y) {
        // Offsets change only while isBelowScreen() is true, meaning the group is taller than the
        // director's bounds; otherwise the call is ignored and no listener fires.
        if (!isBelowScreen()) return;
        this.offsetX2 = x;
        this.offsetY2 = y;
        if (positionListener != null)
            positionListener.onPositionChanged(this, offsetX2, offsetY2, getWidth(), getHeight());
    }

    public void translate(int dx, int dy) {
        if (!isBelowScreen()) return;
        offsetX2 += dx;
        offsetY2 += dy;
        if (positionListener != null)
            positionListener.onPositionChanged(this, offsetX2, offsetY2, getWidth(), getHeight());
    }

    public int getOffsetX() {
        return offsetX2;
    }

    public int getOffsetY() {
        return offsetY2;
    }

    /**
     * Add a sprite to group, the z order decide it's position in the group,
     * The sprite with bigger z will be draw on top of the group.
     */
    public synchronized void addChild(final BaseSprite sprite, final int z) {
        if (sprite == null)
            return;
        try {
            if (children == null) {
                children = new ArrayList<>();
            }
            // z is stored on the sprite before sorting, so the sort uses the new value.
            sprite.setZOrder(z);
            children.add(sprite);
            sprite.setParent(this);
            // Resorting after each add keeps children ascending by z; Collections.sort is stable,
            // so equal z values keep insertion order.
            Collections.sort(children, new Comparator<BaseSprite>() {
                @Override
                public int compare(BaseSprite o1, BaseSprite o2) {
                    return compareZOrder(o1, o2);
                }

                private int compareZOrder(BaseSprite before, BaseSprite after) {
                    return before.getZOrder() - after.getZOrder();
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A down starts a new gesture, so the child remembered from the previous one is forgotten.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            touchedChild = null;
        boolean result = false;
        if (children != null && !children.isEmpty()) {
            // Once a child has accepted an event, the rest of the gesture goes only to it and its
            // result is returned, bypassing interception.
            if (touchedChild != null)
                return touchedChild.dispatchTouchEvent(event);
            if (!shouldIntercept(event)) {
                // Children are tried in descending z order, so the highest z gets the first chance,
                // which is the reverse of draw order.
                for (int i = children.size() - 1; i >= 0; i--) {
                    BaseSprite child = children.get(i);
                    if (child.dispatchTouchEvent(event)) {
                        touchedChild = child;
                        return true;
                    }
                }
            } else {
                // While intercepting, the group's own onTouchEvent decides the result and no child
                // sees the event.
                result = onTouchEvent(event);
            }
        } else {
            // A group with no children behaves like a plain sprite.
            result = super.dispatchTouchEvent(event);
        }
        // false when no child accepts, letting the caller look elsewhere.
        return result;
    }

    /**
     * Should intercept the touch event and handle it.
     * @param event
     * @return If result is true, event will be eat by this sprite group.
     */
    public boolean shouldIntercept(MotionEvent event) {
        return false;
    }

    @Override
    public void onLayout(AnimationView canvas, Rect rcBounds) {
        try {
            if (children != null && children.size() > 0) {
                // Every child gets the same bounds the group received.
                for (int i = 0; i < children.size(); i++) {
                    BaseSprite child = children.get(i);
                    child.onLayout(canvas, rcBounds);
                }
            }
        } catch (Exception ex) {}
    }

    @Override
    public BaseSprite findByTag(String tag) {
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                BaseSprite child = children.get(i);
                // Group children search their own children here, so the lookup is depth-first in
                // ascending z order.
                BaseSprite childFound = child.findByTag(tag);
                if (childFound != null)
                    return childFound;
            }
        }
        return null;
    }

    public List<BaseSprite> getChildren() {
        // Returns the list itself, null until the first addChild.
        return children;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    protected boolean isBelowScreen() {
        // True when the group is taller than the director's bounds, e.g. 3000 px against 1920 px.
        return getHeight() > getHost().getBounds().height();
    }

    public void setPositionListener(PositionListener listener) {
        this.positionListener = listener;
    }

    /**
     * Listener for sprite group position change.
     */
    public interface PositionListener {
        public void onPositionChanged(SpriteGroup sprite, int offsetX, int offsetY, int width, int height);
    }

}
