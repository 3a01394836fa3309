/*
 * Shows loaded bitmaps in an ImageView as rounded-corner drawables, optionally turned gray first.
 * display() picks either the original bitmap or a grayscale copy and wraps it in a
 * RoundedDrawable, which paints through a clamped BitmapShader. When the drawable's bounds change,
 * the inset source rectangle is mapped onto the inset drawing rectangle, and draw() fills a
 * rounded path with that shader. The top corners share one radius and the bottom corners another.
 */
package com.cyvorio.dotread.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.CacheSource;
import com.solsabex.framework.imageloader.base.display.ImageViewDisplayer;

/**
 * 圆角图片显示器，可选灰度显示
 */
public class RoundedImageDisplayer extends ImageViewDisplayer {

    protected final int topRadius;
    protected final int bottomRadius, inset;
    protected boolean grayscale;

    public RoundedImageDisplayer(ImageView imageView, int radius) {
        // One radius for all four corners, no inset, colour kept.
        this(imageView, radius, radius, 0, false);
    }

    public RoundedImageDisplayer(ImageView imageView, int topRadius, int bottomRadius, int inset) {
        this(imageView, topRadius, bottomRadius, inset, false);
    }

    public RoundedImageDisplayer(ImageView imageView, int topRadius, int bottomRadius, int inset, boolean grayscale) {
        super(imageView.getContext(), imageView);
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.inset = inset;
        this.grayscale = grayscale;
    }

    @Override
    public void display(Bitmap bitmap, CacheSource loadedFrom) {
        if (!grayscale) {
            imageView.setImageDrawable(new RoundedDrawable(bitmap, topRadius, bottomRadius, inset));
        } else {
            Bitmap grayBmp = toGrayscale(bitmap);
            // The image is shown only if the copy exists and is not recycled; otherwise the view
            // is left unchanged.
            if (grayBmp != null && !grayBmp.isRecycled()) {
                imageView.setImageDrawable(new RoundedDrawable(grayBmp, topRadius, bottomRadius, inset));
            }
        }
    }

    /**
     * 图片去色，返回灰度图片，未使用图片缓存
     *
     * @param bmpOriginal 传入的图片
     * @return 去色后的图片
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        // A new same-size bitmap is made on each call; ARGB_4444 keeps alpha with 4 bits per
        // channel.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns each pixel gray while leaving its alpha intact.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    public static class RoundedDrawable extends Drawable {
        protected final float topRadius;
        protected final float bottomRadius;
        protected final int inset;
        protected final RectF srcRect;
        protected final BitmapShader shader;
        protected final RectF drawRect = new RectF();
        protected final Paint paint;
        private Path path;

        public RoundedDrawable(Bitmap shader, int topRadius, int bottomRadius, int inset) {
            this.topRadius = topRadius;
            this.bottomRadius = bottomRadius;
            this.inset = inset;
            this.shader = new BitmapShader(shader, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The source area trims inset pixels from each edge of the bitmap; for example, a
            // 100x80 bitmap with inset 5 gives 5,5 to 95,75.
            this.srcRect = new RectF(inset, inset, shader.getWidth() - inset, shader.getHeight() - inset);
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setShader(this.shader);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
            path = new Path();
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The drawing area is the bounds shrunk by inset on each side. FILL scales the trimmed
            // source to it separately in x and y, so the aspect ratio may change. Until bounds are
            // set, drawRect is empty and draw() paints nothing.
            drawRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(srcRect, drawRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            path.reset();
            // Radii pairs run top-left, top-right, bottom-right, bottom-left, so the first four
            // values round the top and the last four round the bottom.
            path.addRoundRect(drawRect, new float[]{topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius}, Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getOpacity() {
            return -3;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and colour filter go to the shared paint and affect every later draw.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
