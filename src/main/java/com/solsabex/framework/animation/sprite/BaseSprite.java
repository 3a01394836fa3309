/*
 * Base of the sprite tree. Each sprite keeps a position, a size, a parent and a host director,
 * hit-tests touches against its rectangle and reports clicks to a listener. Size comes from
 * setSize, else from the parent (copied once), else from the host's bounds. Position is computed
 * by layout when setOffset is called, placing the sprite by its anchor inside the parent or host;
 * getPosition returns that stored point only while the host has bounds. Subclasses draw in onDraw
 * and react to touches through onPress and onRelease, which onTouchEvent calls around a click.
 */
package com.solsabex.framework.animation.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.AnimationView;
import com.solsabex.framework.animation.SpriteGroup;

import java.util.Random;

public abstract class BaseSprite {

    private static Random random = new Random();

    private BaseSprite parent;
    /**
     * Null means layout places the sprite by its offsets; otherwise layout aligns it inside the
     * parent or host rectangle.
     */
    protected Anchor anchor = null;

    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * The overrideWidth if the width set by hand, it maybe not match the width of
     * the host.
     */
    private int overrideWidth = -1;
    /**
     * The overrideHeight if the height set by hand, it maybe not match the height of
     * the host
     */
    private int overrideHeight = -1;
    /**
     * The z-order of the sprite.
     */
    private int zOrder;

    /**
     * Sum of every factor passed to update.
     */
    private float elapsedTime = 0;

    private boolean visible = true;
    private boolean focusable;
    private Paint fillPaint;
    /**
     * getPosition hands back this same object, so a caller that changes the point moves the
     * sprite.
     */
    private Point position = new Point();
    /**
     * Reused for each hit test: set at ACTION_DOWN and read again at ACTION_UP.
     */
    private Rect bounds = new Rect();

    /**
     * True from a DOWN inside the bounds until the next UP or CANCEL.
     */
    private boolean pressed = false;

    private OnClickListener listener;
    private String name;

    private String tag;

    private AnimationDirector host;

    public BaseSprite(AnimationDirector host) {
        this.host = host;
    }

    public void setParent(BaseSprite parent) {
        this.parent = parent;
    }

    public BaseSprite getParent() {
        return parent;
    }

    public void onDraw(Canvas canvas) {
    }

    public synchronized void update(float ff) {
        elapsedTime += ff;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Needs a host with non-null bounds, because layout reads them without a check.
     */
    public void setOffset(Point offset) {
        this.offsetX = offset.x;
        this.offsetY = offset.y;
        layout();
    }

    /**
     * Values above 0 win outright; -1 makes getWidth and getHeight take the parent's size again.
     */
    public void setSize(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
    }

    public int getWidth() {
        int width = 0;
        if (overrideWidth > 0) {
            width = overrideWidth;
        } else if (parent != null) {
            // The parent's width is copied once it is nonzero and cached. Later changes to the
            // parent are not seen unless setSize(-1, ...) resets it.
            if (overrideWidth == -1) {
                width = parent.getWidth();
                if (width > 0) {
                    overrideWidth = width;
                }
            } else {
                // Reached when overrideWidth is 0 or negative but not -1, for example after
                // setSize(0, 0), and that value is returned instead of the parent's.
                width = overrideWidth;
            }
        } else if (host != null && host.getBounds() != null) {
            width = host.getBounds().width();
        }
        return width;
    }

    public int getHeight() {
        int height = 0;
        if (overrideHeight > 0) {
            height = overrideHeight;
        } else if (parent != null) {
            if (overrideHeight == -1) {
                height = parent.getHeight();
                if (height > 0) {
                    overrideHeight = height;
                }
            } else {
                height = overrideHeight;
            }
        } else if (host != null && host.getBounds() != null) {
            height = host.getBounds().height();
        }
        return height;
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public int getZOrder() {
        return this.zOrder;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return onTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Without a listener nothing is hit-tested, onPress and onRelease are not called and false
        // is returned.
        if (listener != null) {
            int offsetX = 0;
            int offsetY = 0;
            if (parent != null && parent instanceof SpriteGroup) {
                offsetX = ((SpriteGroup) parent).getOffsetX();
                offsetY = ((SpriteGroup) parent).getOffsetY();
            }
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
            // Example: a sprite at (100, 50) sized 50x50 in a group offset by (20, 0); a DOWN at
            // (120, 80) tests (100, 80), which lies inside (100, 50)-(150, 100), so the press is
            // taken.
            case MotionEvent.ACTION_DOWN:
                bounds.set(getPosition().x, getPosition().y, getPosition().x + getWidth(), getPosition().y
                        + getHeight());
                // The group draws its children moved by its offsets, so both are taken off the
                // touch point before the hit test.
                pressed = bounds.contains(x - offsetX, y - offsetY);
                if (pressed) {
                    onPress();
                }
                return pressed;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP is tested against the bounds stored at DOWN, so a sprite that moves
                // while pressed is still hit-tested at its old place. Only an UP after a press
                // fires onClick.
                if (pressed && event.getAction() == MotionEvent.ACTION_UP
                        && bounds.contains(x - offsetX, y - offsetY)) {
                    if (listener != null) {
                        listener.onClick(BaseSprite.this);
                    }
                }
                onRelease();
                pressed = false;
                break;
            }
            // After UP or CANCEL pressed is false, so the event is reported as unhandled; for
            // other actions such as MOVE the current pressed state is returned.
            result = pressed;
        }
        return result;
    }

    public Point getPosition() {
        // With host bounds, the point stored by layout is returned as it is; without them, the
        // point is overwritten with the raw offsets on each call, ignoring anchor and parent.
        if (host != null && host.getBounds() != null) {
            return position;
        } else {
            position.set(offsetX, offsetY);
            return position;
        }
    }

    /**
     * The layout of sprite is base on it's HOST unless it has a parent.
     * In that case, layout base on sprite's parent
     */
    private void layout() {
        // Example with no parent and CENTER_CENTER: a 480x800 host and a 100x50 sprite give the
        // position (190, 375).
        int bbw = host.getBounds().width();
        int bbh = host.getBounds().height();
        int bbx = 0;
        int bby = 0;
        // The parent's position becomes the origin for both anchored and offset placement; the
        // parent's size is used only for anchored placement.
        if (parent != null) {
            bbx = parent.getPosition().x;
            bby = parent.getPosition().y;
        }
        if (anchor != null) {
            if (parent != null) {
                bbw = parent.getWidth();
                bbh = parent.getHeight();
            }
            // An anchor replaces the offsets, which none of the nine anchor cases adds.
            switch (anchor) {
            case TOP_LEFT:
                position.set(bbx, bby);
                break;
            case TOP_CENTER:
                position.set(bbx + (bbw - getWidth()) / 2, bby + 0);
                break;
            case TOP_RIGHT:
                position.set(bbx + bbw - getWidth(), bby + 0);
                break;
            case CENTER_LEFT:
                position.set(bbx + 0, bby + (bbh - getHeight()) / 2);
                break;
            case CENTER_CENTER:
                position.set(bbx + (bbw - getWidth()) / 2, bby + (bbh - getHeight()) / 2);
                break;
            case CENTER_RIGHT:
                position.set(bbx + bbw - getWidth(), bby + (bbh - getHeight()) / 2);
                break;
            case BOTTOM_LEFT:
                position.set(bbx + 0, bby + bbh - getHeight());
                break;
            case BOTTOM_CENTER:
                position.set(bbx + (bbw - getWidth()) / 2, bby + bbh - getHeight());
                break;
            case BOTTOM_RIGHT:
                position.set(bbx + bbw - getWidth(), bby + bbh - getHeight());
                break;
            default:
                position.set(bbx + offsetX, bby + offsetY);
                break;
            }
        } else {
            position.set(bbx + offsetX, bby + offsetY);
        }
    }

    public void setColor(int color) {
        // Creates the fill paint on first use and keeps it for later calls.
        if (fillPaint == null) {
            fillPaint = new Paint();
        }
        fillPaint.setColor(color);
    }

    public void onLayout(AnimationView host, Rect rect) {
    }

    public boolean isClickable() {
        return true;
    }

    public AnimationDirector getHost() {
        return host;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public BaseSprite findByTag(String tag) {
        BaseSprite res = null;
        // Matches only this sprite itself; a null tag never matches.
        if (tag != null && tag.equals(getTag())) {
            res = this;
        }
        return res;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected void onPress() {
    }

    protected void onRelease() {
    }

    public void setListener(OnClickListener l) {
        this.listener = l;
    }

    public static interface OnClickListener {
        public void onClick(BaseSprite sprite);
    }

    public static enum Anchor {
        TOP_LEFT(0), TOP_CENTER(1), TOP_RIGHT(2), CENTER_LEFT(3), CENTER_CENTER(4), CENTER_RIGHT(5), BOTTOM_LEFT(6), BOTTOM_CENTER(
                7), BOTTOM_RIGHT(8);
        private int index;

        Anchor(int index) {
            this.index = index;
        }
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocusable() {
        return focusable;
    }
}
