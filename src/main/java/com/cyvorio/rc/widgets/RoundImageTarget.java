/*
 * Shows loaded bitmaps through the rounded-corner target. When a border width above 0 is given,
 * the border is first stroked onto a copy of the bitmap as a rounded rectangle with the same
 * radius, and that copy is shown instead.
 */
package com.cyvorio.rc.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.CacheSource;
import com.solsabex.framework.imageloader.display.target.RoundedCornerTarget;

/**
 * Shows a loaded image with rounded corners, and a border when it is given one.
 */
public class RoundImageTarget extends RoundedCornerTarget {

    private final int radius;
    private final int borderWidth;
    private final int borderColor;

    public RoundImageTarget(ImageView imageView, int radius) {
        this(imageView, radius, 0, 0);
    }

    public RoundImageTarget(ImageView imageView, int radius, int borderWidth, int borderColor) {
        super(imageView, radius);
        this.radius = radius;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public void display(Bitmap bitmap, CacheSource loadedFrom) {
        // With no border the bitmap goes straight to the superclass.
        if (borderWidth <= 0) {
            super.display(bitmap, loadedFrom);
            return;
        }
        // A mutable ARGB_8888 copy is needed to draw on with a Canvas, and the loaded bitmap is
        // left untouched.
        Bitmap framed = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(borderColor);
        // A stroke is centered on its path, so insetting by half the width keeps it all inside the
        // bitmap. A width of 4 gives an inset of 2.
        float half = borderWidth / 2f;
        new Canvas(framed).drawRoundRect(new RectF(half, half, framed.getWidth() - half, framed.getHeight() - half),
                radius, radius, paint);
        super.display(framed, loadedFrom);
    }
}
