/*
 * A sprite that runs a list of Animation2 objects against itself: addChild starts each animation
 * on this sprite, and each update advances them and drops the ones that have finished. Subclasses
 * supply scale, rotation and alpha so the animations can drive them.
 */
package com.solsabex.framework.animation.sprite;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.SpriteGroup;
import com.solsabex.framework.animation.effect.base.Animation2;
import com.solsabex.framework.animation.effect.base.PointAnimation;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupSprite extends BaseSprite {

    private List<Animation2> children;

    public GroupSprite(AnimationDirector director) {
        super(director);
    }

    public synchronized void addChild(Animation2 child) {
        if (child != null) {
            if (children == null) {
                children = new ArrayList<Animation2>();
            }
            children.add(child);
            // Started at once with this sprite as its target, before any update reaches it.
            child.start(this);
        }
    }

    @Override
    public synchronized void update(float factor) {
        super.update(factor);
        if (children != null) {
            int offsetX = 0;
            int offsetY = 0;
            int svWidth = 0;
            int svHeight = 0;
            // PointAnimations get the enclosing group's scroll offsets and size; with any other
            // parent they get zeros.
            if (getParent() instanceof SpriteGroup) {
                SpriteGroup group = (SpriteGroup) getParent();
                offsetX = group.getOffsetX();
                offsetY = group.getOffsetY();
                svWidth = group.getWidth();
                svHeight = group.getHeight();
            }
            // Finished animations are gathered first and removed after the loop, so the index walk
            // over the list is not disturbed.
            List<Animation2> remove = new ArrayList<Animation2>();
            for (int i = 0; i < children.size(); i++) {
                Animation2 child = children.get(i);
                if (child != null) {
                    if (!(child instanceof PointAnimation)) {
                        child.update(factor);
                    } else {
                        PointAnimation pa = (PointAnimation) child;
                        pa.setPosition(factor, offsetX, offsetY, svWidth, svHeight);
                    }
                    if (child.isFinished()) {
                        remove.add(child);
                    }
                }
            }
            children.removeAll(remove);
        }
    }

    /**
     * The value a scroll-driven animation hands the sprite (PointMoveAnimation's MOVE_TO_VALUE);
     * a sprite that shows a value overrides it, others ignore it.
     */
    public void setValue(float value) {
    }

    public abstract void setScale(float scaleX, float scaleY);

    public abstract void setRotation(float degree);

    public abstract void setAlpha(int alpha);
}
