/*
 * A target with no view: its size is the screen's width and height in pixels, read once when it is
 * built, and it ignores every drawable or bitmap it is given. A load through it therefore shows
 * nothing and is never dropped as collected.
 */
package com.solsabex.framework.imageloader.base.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solsabex.framework.imageloader.base.CacheSource;
import com.solsabex.framework.imageloader.base.ImageAware;

/**
 * A target with no view, for loads that only want the bitmap: the screen's size, shows nothing.
 */
public class DefaultImageAware implements ImageAware {

    private final int width;
    private final int height;

    /**
     * Both fields are final, so the size stays as it was when the object was built, even if the
     * display metrics change later.
     */
    public DefaultImageAware(Context context) {
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    /**
     * There is no view to lose, so it always reports false.
     */
    @Override
    public boolean isCollected() {
        return false;
    }

    /**
     * With no view to identify it, the object's own identity hash serves as its id.
     */
    @Override
    public int getId() {
        return hashCode();
    }

    @Override
    public Object getTag() {
        return null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, CacheSource source) {
    }
}
