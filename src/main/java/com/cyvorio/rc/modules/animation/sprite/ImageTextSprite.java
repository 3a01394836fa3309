/*
 * Draws a one-line label inside the sprite's box: an optional stretched background, a prefix and a
 * suffix in two colours on a shared baseline, and an optional icon after the text. Callers set the
 * public fields directly; onDraw reads them each frame and recomputes the box from position and
 * size.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.utils.DensityUtils;

public class ImageTextSprite extends BaseSprite {
    public Bitmap backgroundBitmap;
    public String prefixText;
    public int textSize = 11;
    public int textColor;
    public String suffixText;
    public int suffixColor;
    public Bitmap iconBitmap;

    public int topOffset;
    public int leftPadding;

    public Rect bounds = new Rect();
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageTextSprite(AnimationDirector director) {
        super(director);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rebuilt every frame, so moving or resizing the sprite takes effect without any other
        // call.
        bounds.set(getPosition().x, getPosition().y, getPosition().x
                + getWidth(), getPosition().y
                + getHeight());

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(backgroundBitmap, null, bounds, textPaint);
        }
        // Paint.setTextSize takes pixels, so the default 11 means 11px.
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        int x = bounds.left + leftPadding;
        // Works out to top plus half the font height plus topOffset; e.g. a 15px font gives top +
        // 8 + topOffset, since 15/2 truncates to 7.
        int y = bounds.top + measureTextHeight(textPaint) + topOffset
                - measureTextHeight(textPaint) / 2;
        if (!TextUtils.isEmpty(prefixText)) {
            canvas.drawText(prefixText, x, y, textPaint);
            // Advancing x by the measured width butts the suffix against the prefix.
            x += textPaint.measureText(prefixText);
        }
        textPaint.setColor(suffixColor);
        if (!TextUtils.isEmpty(suffixText)) {
            canvas.drawText(suffixText, x, y, textPaint);
            x += textPaint.measureText(suffixText);
        }
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            // The icon sits 2dp right of the text end, with its bottom 2dp above the baseline.
            canvas.drawBitmap(iconBitmap,
                    x + DensityUtils.dip2px(2.0f),
                    y - iconBitmap.getHeight() - DensityUtils.dip2px(2.0f),
                    textPaint);
        }
    }

    /**
     * Font height as bottom minus top of the metrics, truncated; 0 for a null paint.
     */
    private int measureTextHeight(Paint paint) {
        int height = 0;
        if (paint != null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            height = (int) (fontMetrics.bottom - fontMetrics.top);
        }
        return height;
    }

}
