package com.cyvorio.rc.modules.graded;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.CacheSource;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;

/**
 * Shows a part of the loaded bitmap, given as fractions of its height (top, bottom) and width
 * (left, right), scaled to the given height; a width below 0 keeps the part's aspect ratio.
 */
public class ScaledBitmapDisplayer extends ImageViewTarget {

    private final float top;
    private final float left;
    private final float bottom;
    private final float right;
    private final int height;
    private final float width;

    public ScaledBitmapDisplayer(ImageView imageView, float top, float left, float bottom, float right, int height, float width) {
        super(imageView);
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.height = height;
        this.width = width;
    }

    @Override
    public void display(Bitmap bitmap, CacheSource loadedFrom) {
        super.display(crop(bitmap), loadedFrom);
    }

    Bitmap crop(Bitmap bitmap) {
        int x = Math.round(bitmap.getWidth() * left);
        int y = Math.round(bitmap.getHeight() * top);
        int w = Math.max(1, Math.round(bitmap.getWidth() * right) - x);
        int h = Math.max(1, Math.round(bitmap.getHeight() * bottom) - y);
        Bitmap part = Bitmap.createBitmap(bitmap, x, y, w, h);
        int targetWidth = width < 0 ? Math.max(1, Math.round((float) w * height / h)) : Math.round(width);
        return Bitmap.createScaledBitmap(part, targetWidth, height, true);
    }
}
