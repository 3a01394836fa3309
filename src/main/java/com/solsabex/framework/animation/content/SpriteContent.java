/*
 * Draws one bitmap through a matrix built at each draw from the sprite's scale, its rotation about
 * a pivot and its translation, with alpha held on the paint. The setters only store values, and
 * onDraw (reached directly or through draw) applies them after the base sprite has drawn. Width
 * and height report the bitmap's scaled size, or 0 when there is no bitmap.
 */
package com.solsabex.framework.animation.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;

/**
 * The bitmap a content sprite shows, drawn with its own translation, rotation about a pivot,
 * scale and alpha.
 */
public class SpriteContent extends BaseSprite {

    private Bitmap bitmap;
    /**
     * Reused and reset at every draw, so no transform carries over from the previous frame.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotation;
    private float translateX;
    private float translateY;
    private float pivotX;
    private float pivotY;

    public static SpriteContent create(AnimationDirector director, Bitmap bitmap) {
        return new SpriteContent(director, bitmap);
    }

    protected SpriteContent(AnimationDirector director, Bitmap bitmap) {
        super(director);
        this.bitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setTranslation(float x, float y) {
        this.translateX = x;
        this.translateY = y;
    }

    public void setPivot(float x, float y) {
        this.pivotX = x;
        this.pivotY = y;
    }

    public void setAlpha(int alpha) {
        // Alpha is kept on the shared paint rather than in a field, so it applies to every later
        // draw; Paint takes 0 to 255.
        paint.setAlpha(alpha);
    }

    @Override
    public int getWidth() {
        // The result is truncated toward zero, so a 100-pixel bitmap reports 150 at scaleX 1.5 and
        // 33 at 0.333; rotation is ignored.
        return bitmap == null ? 0 : (int) (bitmap.getWidth() * scaleX);
    }

    @Override
    public int getHeight() {
        return bitmap == null ? 0 : (int) (bitmap.getHeight() * scaleY);
    }

    /** Draws the bitmap at the canvas origin with the content's transform. */
    public void draw(Canvas canvas) {
        onDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas throws on a recycled bitmap, so one is skipped like a missing bitmap.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        matrix.reset();
        // The order matters: scale, then rotate about the pivot in scaled coordinates, then move,
        // so pivot (50,50) at scale 2 is the point the bitmap's (25,25) lands on.
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(rotation, pivotX, pivotY);
        matrix.postTranslate(translateX, translateY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
