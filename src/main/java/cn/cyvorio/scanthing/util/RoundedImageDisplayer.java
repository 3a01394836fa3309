/*
 * An image-loader displayer that shows a loaded bitmap clipped to a rounded rectangle, with
 * separate top and bottom corner radii, optionally converted to grayscale first. RoundedDrawable
 * paints through a BitmapShader. onBoundsChange maps the bitmap, minus its margin, onto the
 * drawable bounds minus the same margin, and draw fills a rounded path with that shader. The map
 * is FILL, so the bitmap is stretched on each axis independently and its aspect ratio is not kept.
 */
package cn.cyvorio.scanthing.util;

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

public class RoundedImageDisplayer extends ImageViewDisplayer {
    protected final int topRadius;
    protected final int bottomRadius;
    protected final int margin;
    protected boolean grayscale = false;

    /**
     * Uses the same radius for top and bottom corners, with no margin and no grayscale.
     */
    public RoundedImageDisplayer(ImageView view, int radius) {
        this(view, radius, radius, 0, false);
    }

    public RoundedImageDisplayer(ImageView view, int topRadius, int bottomRadius, int margin, boolean grayscale) {
        super(view.getContext(), view);
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        this.margin = margin;
        this.grayscale = grayscale;
    }

    @Override
    public void display(Bitmap bitmap, CacheSource cacheSource) {

        if (!grayscale) {
            this.imageView.setImageDrawable(new RoundedDrawable(bitmap, this.topRadius, bottomRadius, this.margin));
        } else {
            Bitmap grayBitmap = toGrayscale(bitmap);
            // If the gray copy is null or recycled, the ImageView keeps whatever it showed before.
            if (grayBitmap != null && !grayBitmap.isRecycled()) {
                this.imageView.setImageDrawable(new RoundedDrawable(grayBitmap, this.topRadius, this.bottomRadius, this.margin));
            }
        }
    }

    /**
     * Draws the original onto a new bitmap of the same size through a zero-saturation color
     * matrix. ARGB_4444 keeps 4 bits per channel, so the result has fewer color levels than an
     * ARGB_8888 source.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }


    public static class RoundedDrawable extends Drawable {
        protected final float topRadius;
        protected final float bottomRadius;
        protected final int margin;

        protected final RectF insetRect = new RectF();

        protected final BitmapShader shader;
        protected final RectF srcRect;
        protected final Paint paint;
        private Path path;

        public RoundedDrawable(Bitmap bitmap, int topRadius, int bottomRadius, int margin) {
            this.topRadius = topRadius;
            this.bottomRadius = bottomRadius;
            this.margin = margin;

            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // In bitmap pixels: the margin is trimmed from each edge of the source image.
            this.srcRect = new RectF(margin, margin, bitmap.getWidth() - margin, bitmap.getHeight() - margin);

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
            // In bounds-local coordinates starting at the origin, inset by the same margin on all
            // sides.
            insetRect.set(margin, margin, bounds.width() - margin, bounds.height() - margin);
            Matrix matrix = new Matrix();
            // FILL scales x and y separately. Example: a 200×100 bitmap with margin 0 and 100×100
            // bounds gives an x scale of 0.5 and a y scale of 1.
            matrix.setRectToRect(srcRect, insetRect, Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas) {
            // The path is reset and rebuilt on each draw, so radii and bounds changes are always
            // picked up.
            path.reset();
            // The array holds an x,y radius pair for each corner, in the order top-left,
            // top-right, bottom-right, bottom-left.
            float[] radius = {topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius};
            path.addRoundRect(insetRect, radius, Path.Direction.CCW);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getOpacity() {
            // Rounded corners and the margin leave transparent pixels, so the drawable is never
            // opaque.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            paint.setColorFilter(cf);
        }
    }
}
