/*
 * Shows a loaded bitmap in its ImageView as a drawable with separate radii for the top and bottom
 * corners, an inset on every side, and optional grayscale. RoundedBitmapDrawable paints through a
 * BitmapShader. On a bounds change it maps the inset bitmap rectangle onto the inset bounds, and
 * on draw it fills a rounded path with that shader. The image is therefore stretched to fill the
 * area, and its aspect ratio is not kept. For grayscale, a copy is first drawn through a
 * zero-saturation color matrix and that copy is displayed.
 */
package com.cyvorio.rc.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.CacheSource;
import com.solsabex.framework.imageloader.base.display.ImageViewDisplayer;

/**
 * 圆角,灰度,缩放处理显示
 */
public class RoundedImageDisplayer extends ImageViewDisplayer {

    protected final int topRadius;
    protected final int bottomRadius;
    /**
     * Passed to the drawable as its inset: trimmed both from the bitmap's edges and from the
     * drawable's bounds.
     */
    protected final int padding;
    protected boolean grayscale = false;

    public RoundedImageDisplayer(ImageView imageView, int radius) {
        // One radius is used for all four corners, with no inset and in color.
        this(imageView, radius, radius, 0, false);
    }


    public RoundedImageDisplayer(ImageView imageView, int topRadius, int bottomRadius, int Padding) {
        this(imageView, topRadius, bottomRadius, Padding, false);
    }

    public RoundedImageDisplayer(ImageView imageView, int topRadius, int bottomRadius, int padding, boolean grayscale) {
        super(imageView.getContext(), imageView);
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.padding = padding;
        this.grayscale = grayscale;
    }

    @Override
    public void display(Bitmap bitmap, CacheSource loadedFrom) {
        if (!grayscale) {
            imageView.setImageDrawable(new RoundedBitmapDrawable(bitmap, topRadius, bottomRadius, padding));
        } else {
            // The grayscale copy is shown and the original bitmap is left as it was.
            Bitmap gray = toGrayscale(bitmap);
            if (gray != null && !gray.isRecycled()) {
                imageView.setImageDrawable(new RoundedBitmapDrawable(gray, topRadius, bottomRadius, padding));
            }
        }
    }


    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        // ARGB_4444 keeps alpha at 16 bits per pixel, so transparent areas of the source stay
        // transparent.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Zero saturation turns each pixel into its gray level across red, green and blue while
        // keeping its alpha.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(
                cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }


    public static class RoundedBitmapDrawable extends Drawable {

        protected final float topRadius;
        protected final float bottomRadius;
        protected final RectF bitmapRect;
        protected final BitmapShader shader;
        protected final Paint paint;
        protected final RectF drawRect = new RectF();
        protected final int inset;
        private Path path;

        public RoundedBitmapDrawable(Bitmap bitmap, int topRadius, int bottomRadius, int inset) {
            this.topRadius = topRadius;
            this.bottomRadius = bottomRadius;
            this.inset = inset;

            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Worked example: a 100x80 bitmap with inset 5 gives a source rectangle from (5,5) to
            // (95,75), so 5 pixels are cropped from each edge.
            bitmapRect = new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset);
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            path = new Path();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Uses only width and height, so the rectangle starts at the origin; bounds 200x160
            // with inset 5 give (5,5) to (195,155). Until bounds are set, drawRect is empty and
            // draw paints nothing.
            drawRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
            Matrix shaderMatrix = new Matrix();
            // FILL scales each axis on its own: with the numbers above, 90 to 190 wide and 70 to
            // 150 high, about 2.11 and 2.14, so the image may stretch unevenly.
            shaderMatrix.setRectToRect(bitmapRect, drawRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // The path is rebuilt on every draw from the current drawRect; without reset, each
            // draw would add another rounded rectangle.
            path.reset();
            // Radii are x,y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so the top corners share one radius and the bottom corners the other.
            path.addRoundRect(drawRect, new float[]{topRadius, topRadius,
                            topRadius, topRadius, bottomRadius, bottomRadius,
                            bottomRadius, bottomRadius},
                    Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded corners and the inset leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter go on the shader paint, so they apply to the whole drawn
            // image.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
