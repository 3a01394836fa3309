/*
 * Shows a loaded bitmap in an ImageView as a drawable with rounded corners and an optional stroked
 * border. display wraps each bitmap in a new BorderedRoundedBitmapDrawable. That drawable builds a
 * clamped bitmap shader and its paints once. Each bounds change then maps the padding-trimmed
 * bitmap onto the padding-inset bounds. draw fills a rounded rectangle with the shader and then
 * strokes the border over the same rectangle.
 */
package com.cyvorio.rc.commons.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.solsabex.framework.imageloader.base.CacheSource;

/**
 * 带边框，圆角那种
 */
public class BorderedRoundImageDisplayer extends com.solsabex.framework.imageloader.base.display.ImageViewDisplayer {

	protected final int cornerRadius;
	protected final int padding;
	/**
	 * A null color or a zero width turns the border off; the drawable then builds no border paint.
	 */
	protected final Integer borderColor;
	protected final float borderWidth;

	public BorderedRoundImageDisplayer(ImageView v, int cornerRadius, Integer borderColor, float borderWidth) {
		this(v, cornerRadius, 0, borderColor, borderWidth);
	}

	public BorderedRoundImageDisplayer(ImageView v, int cornerRadius, int padding, Integer borderColor,
			float borderWidth) {
		super(v.getContext(), v);
		this.cornerRadius = cornerRadius;
		this.padding = padding;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}

	@Override
	public void display(Bitmap src, CacheSource cacheSourceType) {
		imageView.setImageDrawable(new BorderedRoundedBitmapDrawable(src, cornerRadius, padding, borderColor, borderWidth));
	}

	public static class BorderedRoundedBitmapDrawable extends Drawable {

		protected final float cornerRadius;
		protected final float borderRadius;
		protected final int padding;
		protected final float borderWidth;

		protected final RectF drawRect = new RectF();
		protected final RectF shaderRect;
		protected final BitmapShader shader;
		protected final Paint fillPaint;
		protected final Paint borderPaint;

		public BorderedRoundedBitmapDrawable(Bitmap bitmap, int cornerRadius, int padding, Integer borderColor,
				float borderWidth) {
			super();
			this.cornerRadius = cornerRadius;
			this.padding = padding;

			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// The source area is the bitmap minus padding on every side. For example, a 200x100
			// bitmap with padding 10 gives (10,10,190,90), so the outer 10 pixels of the bitmap
			// are never shown.
			shaderRect = new RectF(padding, padding, bitmap.getWidth() - padding, bitmap.getHeight() - padding);

			fillPaint = new Paint();
			fillPaint.setAntiAlias(true);
			fillPaint.setShader(shader);
			fillPaint.setFilterBitmap(true);
			fillPaint.setDither(true);

			// borderPaint stays null when there is no border, and draw checks for that null before
			// stroking.
			if (borderColor != null && borderWidth != 0) {
				borderPaint = new Paint();
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setColor(borderColor);
				borderPaint.setStrokeWidth(borderWidth);
				borderPaint.setAntiAlias(true);
			} else {
				borderPaint = null;
			}
			
			this.borderWidth = borderWidth;
			// Half the stroke width is taken off the corner radius. For example, cornerRadius 12
			// and borderWidth 4 give 10.
			borderRadius = cornerRadius - borderWidth / 2.0f;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// The drawing area is the bounds inset by padding. For example, 100x50 bounds with
			// padding 10 give (10,10,90,40).
			drawRect.set(padding, padding, bounds.width() - padding, bounds.height() - padding);
			Matrix matrix = new Matrix();

			// FILL scales x and y separately, so the trimmed bitmap is stretched to the drawing
			// area. With the numbers above, 180x80 maps onto 80x30 and the aspect ratio is not
			// kept.
			matrix.setRectToRect(shaderRect, drawRect, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, fillPaint);
			if (borderPaint != null) {
				// The stroke is centered on the edge of drawRect, so half the border width falls
				// outside drawRect, into the padding.
				canvas.drawRoundRect(drawRect, cornerRadius, borderRadius, borderPaint);
			}
		}

		@Override
		public int getOpacity() {
			// Rounded corners leave transparent pixels, so the drawable always reports itself as
			// translucent.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			// Alpha and color filter reach only the fill paint, so the border keeps its own color
			// and opacity.
			fillPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			fillPaint.setColorFilter(cf);
		}
	}

}
