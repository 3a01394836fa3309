/*
 * Wraps a SpriteContent as a sprite: update, press and release are passed on to the content, the
 * size is the content's size, and drawing moves the canvas to the sprite's position before the
 * content draws itself. Each transform setter stores its value and passes it on, so setContent can
 * replay the stored state onto new content.
 */
package com.solsabex.framework.animation.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.content.SpriteContent;

public class ContentSprite extends GroupSprite {

    private SpriteContent content;

    /** The base scale X of the content.*/
    private float baseScaleX = 1.0f;
    /** The base scale Y of the content.*/
    private float baseScaleY = 1.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotation;
    private float translateX;
    private float translateY;
    private float pivotX;
    private float pivotY;
    private int alpha = 255;

    /**
     * The content must be non-null here, because its scale is read to set the base scale.
     */
    protected ContentSprite(AnimationDirector hostView, SpriteContent content) {
        super(hostView);
        this.content = content;
        this.baseScaleX = content.getScaleX();
        this.baseScaleY = content.getScaleY();
    }

    @Override
    public synchronized void update(float factor) {
        super.update(factor);
        if (content != null) {
            content.update(factor);
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Content is drawn while visible, whether or not the sprite is clickable.
        if (isVisible() && content != null) {
            Point point = getPosition();
            // Save and restore keep this translation from shifting whatever is drawn after this
            // sprite.
            canvas.save();
            if (point == null) {
                canvas.translate(0, 0);
            } else {
                canvas.translate(point.x, point.y);
            }
            content.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getWidth() {
        int width = 0;
        if (content != null) {
            width =  content.getWidth();
        }
        return width;
    }

    @Override
    public int getHeight() {
        int height = 0;
        if (content != null) {
            height =  content.getHeight();
        }
        return height;
    }

    /**
     * baseScaleX and baseScaleY keep the values read from the constructor's content, so the new
     * content is scaled against those.
     */
    public void setContent(SpriteContent content) {
        this.content = content;
        applyState();
    }

    @Override
    protected void onPress() {
        super.onPress();
        if (content != null) {
            content.onPress();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (content != null) {
            content.onRelease();
        }
    }

    public SpriteContent getContent() {
        return content;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
        if (content != null ) {
            content.setRotation(rotation);
        }
    }

    public void setTranslation(float x, float y) {
        this.translateX = x;
        this.translateY = y;
        if (content != null) {
            content.setTranslation(x, y);
        }
    }

    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        if (content != null) {
            content.setPivot(pivotX, pivotY);
        }
    }

    @Override
    public void setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
        if (content != null) {
            // Example: a base scale of 0.5 and setScale(2, 2) give the content a scale of 1.0,
            // while scaleX keeps 2 so a replay multiplies from the base again.
            content.setScale(baseScaleX * x, baseScaleY * y);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (content != null) {
            content.setAlpha(alpha);
        }
    }

    /**
     * Pushes each stored transform to the current content; each setter skips null content, so with
     * null content only the stored values are rewritten.
     */
    private void applyState() {
        setRotation(rotation);
        setScale(scaleX, scaleY);
        setAlpha(alpha);
        setPivot(pivotX, pivotY);
        setTranslation(translateX, translateY);
    }
}
