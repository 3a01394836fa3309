/*
 * Root group the director treats as a scene: it adds lifecycle hooks the director calls, forwards
 * touch events to every child, and turns director ticks into update(dt) calls where dt is the real
 * milliseconds since the previous tick. When AnimationConfig.showFps is set it also keeps a label
 * over everything showing the frame rate.
 */
package com.solsabex.framework.animation;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.solsabex.framework.animation.label.LabelNode;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.animation.sprite.BaseSprite.Anchor;
import com.solsabex.framework.utils.DensityUtils;

/**
 * A root sprite group , it's hosted by the AnimationDirector, represent for an scene.
 *
 */
public class FpsSpriteGroup extends SpriteGroup {

    private static final int FPS_LABEL_MARGIN = DensityUtils.dip2px(20);

    private long lastFrameTime = -1;
    private LabelNode fpsLabel;

    protected FpsSpriteGroup(AnimationDirector director) {
        super(director);
        // The label gets the largest z, so it sorts last and draws over every other child.
        if (AnimationConfig.showFps) {
            fpsLabel = LabelNode.create(director);
            fpsLabel.setAnchor(Anchor.BOTTOM_LEFT);
            fpsLabel.setSize(100, 40);
            // This starting offset is replaced in onLayout using the group's height.
            fpsLabel.setOffset(new Point(director.getBounds().left + 10, director.getBounds().bottom - 60));
            addChild(fpsLabel, Integer.MAX_VALUE);
        }
    }

    public void onInit() {

    }

    public void onDestroy() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Unlike SpriteGroup, every child sees the event whatever the others return, and the event
        // is always reported consumed.
        if (getChildren() != null) {
            for (int index = 0; index < getChildren().size(); index++) {
                BaseSprite child = getChildren().get(index);
                child.dispatchTouchEvent(event);
            }
        }
        return true;
    }

    @Override
    public void onLayout(AnimationView canvas, Rect rcBounds) {
        super.onLayout(canvas, rcBounds);
        if (fpsLabel != null)
            fpsLabel.setOffset(new Point(0, getHeight() - FPS_LABEL_MARGIN));
    }

    public synchronized void update(float dt) {
        AnimationDirector director = getHost();
        // Skips the whole tree while the director cannot draw, e.g. with zero-sized bounds or a
        // hidden view.
        if (director == null || !director.canDraw())
            return;
        super.update(dt);
    }

    public void layout() {
        AnimationDirector director = getHost();
        if (director == null || !director.canDraw())
            return;
        // Resetting lastFrameTime makes the first tick after a pause only record the time, so the
        // paused gap is never passed as dt.
        if (director.isPaused()) {
            lastFrameTime = -1;
            return;
        }
        long curFrameTime = System.currentTimeMillis();
        // The first tick only stores the time; ticks at 1000 and 1050 ms then give update(50) and
        // a label of 20 FPS.
        if (lastFrameTime > 0) {
            update(curFrameTime - lastFrameTime);
            // The equality check avoids dividing by zero when two ticks land in the same
            // millisecond.
            if (AnimationConfig.showFps && fpsLabel != null && curFrameTime != lastFrameTime) {
                fpsLabel.setText(1000 / (curFrameTime - lastFrameTime) + " FPS");
            }
        }
        lastFrameTime = curFrameTime;
    }

}
