/*
 * Paints the loaded bitmap through a shader into a new bitmap of the same size, inside a rounded
 * rectangle, and shows the result. The loaded bitmap is left as it is.
 */
package com.solsabex.framework.imageloader.display.target;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.CacheSource;

/**
 * Shows the image with rounded corners of radius pixels.
 */
public class RoundedCornerTarget extends ImageViewTarget {

    private final int radius;

    public RoundedCornerTarget(ImageView imageView, int radius) {
        super(imageView);
        this.radius = radius;
    }

    @Override
    public void display(Bitmap bitmap, CacheSource loadedFrom) {
        ImageView view = getImageView();
        if (view == null) {
            return;
        }
        // A new ARGB_8888 bitmap starts transparent, so the cut-off corners stay see-through.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The same radius is used for the x and y corners. A radius of 0 gives a plain rectangular
        // copy.
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        view.setImageBitmap(out);
    }
}
