/*
 * Shows a loaded bitmap in an ImageView with separately chosen top and bottom corner radii, and
 * can optionally turn it grey first. display either wraps the source bitmap directly or first
 * draws a desaturated copy of it. RoundedBitmapDrawable maps the padding-trimmed bitmap onto the
 * padding-inset bounds through its shader, and it fills a rounded path on every draw.
 */
package com.cyvorio.rc.commons.widgets;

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

/**
 * 圆角图片，类似头像那种
 */
public class RoundedImageDisplayer extends com.solsabex.framework.imageloader.base.display.ImageViewDisplayer {

	/**
	 * Radii are in pixels. The one-radius constructor uses that radius for all four corners with
	 * no padding and no greying.
	 */
	protected final int topRadius;
	protected final int bottomRadius;
	protected final int padding;
	protected boolean grayscale;

	public RoundedImageDisplayer(ImageView v, int radius) {
		this(v, radius, radius, 0, false);
	}

	public RoundedImageDisplayer(ImageView v, int topRadius, int bottomRadius, int padding, boolean grayscale) {
		super(v.getContext(), v);
		this.topRadius = topRadius;
		this.bottomRadius = bottomRadius;
		this.padding = padding;
		this.grayscale = grayscale;
	}

	@Override
	public void display(Bitmap src, CacheSource cacheSourceType) {
		if (!grayscale) {
			imageView.setImageDrawable(new RoundedBitmapDrawable(src, topRadius, bottomRadius, padding));
		} else {
			Bitmap grayBitmap = toGrayscale(src);
			// If the grey copy is null or recycled, no drawable is set, and the ImageView keeps
			// whatever it showed before.
			if (grayBitmap != null && !grayBitmap.isRecycled()) {
				imageView.setImageDrawable(new RoundedBitmapDrawable(grayBitmap, topRadius, bottomRadius, padding));
			}
		}
	}

	private Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		// The copy has the source's size. It is drawn with a zero-saturation color matrix, which
		// keeps brightness and drops color, and it is stored as ARGB_4444, which has fewer bits
		// per channel than the usual formats.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(bmpGrayscale);

		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();

		// 去色，设置去掉饱和度，色彩丰富度为0,也就剩灰度了
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);
		return bmpGrayscale;
	}

	public static class RoundedBitmapDrawable extends Drawable {

		protected final float cornerRadius;
		protected final float bottomRadius;
		protected final int padding;

		protected final RectF drawRect = new RectF();
		protected final RectF shaderRect;
		protected final BitmapShader shader;
		protected final Paint paint;

		private Path path;

		public RoundedBitmapDrawable(Bitmap bitmap, int cornerRadius, int bottomRadius, int padding) {
			super();
			this.cornerRadius = cornerRadius;
			this.bottomRadius = bottomRadius;
			this.padding = padding;

			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Padding trims the bitmap's edges. For example, a 200x200 bitmap with padding 8
			// samples (8,8,192,192), which is then stretched with FILL onto the bounds inset by
			// the same 8.
			shaderRect = new RectF(padding, padding, bitmap.getWidth() - padding, bitmap.getHeight() - padding);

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
			drawRect.set(padding, padding, bounds.width() - padding, bounds.height() - padding);
			Matrix matrix = new Matrix();

			matrix.setRectToRect(shaderRect, drawRect, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			// The path is rebuilt on every draw from the current drawRect, so a bounds change is
			// picked up without other bookkeeping.
			path.reset();
			// The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left.
			// The first four values therefore use cornerRadius for the top corners, and the last
			// four use bottomRadius for the bottom corners.
			path.addRoundRect(drawRect, new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
					bottomRadius, bottomRadius, bottomRadius, bottomRadius }, Path.Direction.CCW);
			canvas.drawPath(path, paint);
		}

		@Override
		public int getOpacity() {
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
