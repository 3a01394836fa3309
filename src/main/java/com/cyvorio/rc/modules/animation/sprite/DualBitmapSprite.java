/*
 * Shows one bitmap at rest and swaps to a second while pressed, using the base content's press and
 * release callbacks and its setBitmap. Touch and draw handling pass straight to the base class.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.content.SpriteContent;

public class DualBitmapSprite extends SpriteContent {

    private Bitmap normalBitmap;
    private Bitmap alternateBitmap;

    public static DualBitmapSprite create(AnimationDirector director,
                                          Bitmap normalBitmap,
                                          Bitmap alternateBitmap) {
        return new DualBitmapSprite(director, normalBitmap, alternateBitmap);
    }

    protected DualBitmapSprite(AnimationDirector director,
                               Bitmap normalBitmap,
                               Bitmap alternateBitmap) {
        super(director, normalBitmap);
        this.normalBitmap = normalBitmap;
        this.alternateBitmap = alternateBitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onPress() {
        super.onPress();
        // With no alternate bitmap, pressing leaves the normal image showing.
        if (alternateBitmap != null) {
            setBitmap(alternateBitmap);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Restored without a check, so a release returns to the normal image even when no swap
        // happened.
        setBitmap(normalBitmap);
    }
}
