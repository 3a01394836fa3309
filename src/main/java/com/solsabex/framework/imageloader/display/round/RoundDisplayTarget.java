/*
 * Cuts a circle from the centre of the loaded bitmap, optionally draws a ring on it, and shows the
 * result in the ImageView. display runs from ImageViewTarget.setImageBitmap's main-thread task.
 * toCircle is static, so the same cut can be made without a view.
 */
package com.solsabex.framework.imageloader.display.round;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.CacheSource;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;

/**
 * Shows the image as a circle (an avatar) with a ring of borderColor, borderWidth pixels wide.
 */
public class RoundDisplayTarget extends ImageViewTarget {

    private final int borderColor;
    private final int borderWidth;

    /**
     * A border width of 0 draws no ring.
     */
    public RoundDisplayTarget(ImageView imageView) {
        this(imageView, 0, 0);
    }

    public RoundDisplayTarget(ImageView imageView, int borderColor, int borderWidth) {
        super(imageView);
        this.borderColor = borderColor;
        this.borderWidth = borderWidth;
    }

    @Override
    public void display(Bitmap bitmap, CacheSource loadedFrom) {
        ImageView view = getImageView();
        if (view != null) {
            view.setImageBitmap(toCircle(bitmap, borderColor, borderWidth));
        }
    }

    /** A square bitmap with the centre circle of source and a ring drawn over its edge. */
    public static Bitmap toCircle(Bitmap source, int borderColor, int borderWidth) {
        // The shorter side sets the square, so a 200x100 source gives a 100x100 output.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        // Shifts the shader so the square's centre meets the source's centre. For 200x100 the
        // shift is -50 across and 0 down, which takes the middle 100x100.
        m.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(m);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderWidth > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setColor(borderColor);
            ring.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the bitmap. A 4-pixel ring on a 100 square uses radius 48 and
            // covers 46 to 50.
            canvas.drawCircle(r, r, r - borderWidth / 2f, ring);
        }
        return out;
    }
}
