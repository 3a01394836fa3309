/*
 * Copies the loaded bitmap into a mutable ARGB_8888 bitmap, strokes a rectangle around its edge,
 * and shows the copy. The loaded bitmap itself is left unchanged.
 */
package com.solsabex.framework.imageloader.display.target;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.CacheSource;

/**
 * Shows the image with a frame of borderColor, borderWidth pixels wide, drawn over its edge.
 */
public class BorderImageViewTarget extends ImageViewTarget {

    private final int borderColor;
    private final float borderWidth;

    public BorderImageViewTarget(ImageView imageView, int borderColor, float borderWidth) {
        super(imageView);
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public void display(Bitmap bitmap, CacheSource loadedFrom) {
        ImageView view = getImageView();
        if (view == null) {
            return;
        }
        // A Canvas draws only into a mutable bitmap, and working on a copy keeps the frame off the
        // loaded bitmap.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        // Insetting by half the stroke keeps the frame inside the bitmap. A 6-pixel frame on a
        // 100-pixel-wide bitmap is drawn at x=3 and x=97 and covers 0 to 6 and 94 to 100.
        float half = borderWidth / 2f;
        new Canvas(out).drawRect(half, half, out.getWidth() - half, out.getHeight() - half, paint);
        view.setImageBitmap(out);
    }
}
