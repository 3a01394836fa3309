/*
 * Draws a two-line label inside the sprite's box: a centred primary line, then a second line made
 * of a left and a right part in their own colours, centred as one run, with an optional icon after
 * it. Setters store text, sizes, colours and bitmaps; onDraw reads them each frame, recomputes the
 * box from position and size and stretches any background over it. One paint is reused, so each
 * step sets size and colour before it measures or draws.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.utils.DensityUtils;

public class TextPairSprite extends BaseSprite {

    private Bitmap backgroundBitmap;
    private String primaryText;
    private String secondaryLeftText;
    private String secondaryRightText;
    /**
     * Colours start as 0, which is fully transparent, so text stays invisible until a style setter
     * runs.
     */
    private int primaryColor;
    private int primarySize = 11;
    private int secondaryLeftColor;
    private int secondaryRightColor;
    private int secondarySize = 11;


    private Bitmap iconBitmap;

    private Rect bounds = new Rect();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private TextPairSprite(AnimationDirector director) {
        super(director);
    }

    public static TextPairSprite create(AnimationDirector director) {
        return new TextPairSprite(director);
    }

    public void setPrimaryText(String text) {
        this.primaryText = text;
    }

    public void setSecondaryText(String leftText, String rightText) {
        this.secondaryLeftText = leftText;
        this.secondaryRightText = rightText;
    }

    /**
     * The size is stored before the colour is parsed, so if Color.parseColor throws
     * IllegalArgumentException the new size still stays.
     */
    public void setPrimaryStyle(int size, String colorHex) {
        primarySize = size;
        primaryColor = Color.parseColor(colorHex);
    }

    public void setSecondaryStyle(int size, String leftColorHex, String rightColorHex) {
        this.secondarySize = size;
        this.secondaryLeftColor = Color.parseColor(leftColorHex);
        this.secondaryRightColor = Color.parseColor(rightColorHex);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        this.backgroundBitmap = bitmap;
    }

    public void setIconBitmap(Bitmap bitmap) {
        this.iconBitmap = bitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(getPosition().x, getPosition().y, getPosition().x + getWidth(), getPosition().y + getHeight());

        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            canvas.drawBitmap(backgroundBitmap, null, bounds, textPaint);
        }

        textPaint.setColor(primaryColor);
        textPaint.setTextSize(primarySize);
        // The first baseline sits one primary font height below the top.
        int baseY = bounds.top + measureTextHeight(textPaint);

        if (!TextUtils.isEmpty(primaryText)) {
            // Centres the primary text; e.g. a 100px box and 40px of text put it at left + 30.
            int primaryX = (int) (bounds.left + (bounds.width() - textPaint.measureText(primaryText)) / 2f);
            canvas.drawText(primaryText, primaryX, baseY, textPaint);
        }

        textPaint.setTextSize(secondarySize);
        textPaint.setColor(secondaryLeftColor);
        // Both secondary parts are measured together so they centre as one run, and after the size
        // change so the width uses the secondary size.
        float totalSecondaryWidth = textPaint.measureText(secondaryLeftText + secondaryRightText);
        int secondaryX = (int) (bounds.left + (bounds.width() - totalSecondaryWidth) / 2f);
        // The second baseline drops one secondary font height below the first.
        baseY += measureTextHeight(textPaint);

        if (!TextUtils.isEmpty(secondaryLeftText)) {
            canvas.drawText(secondaryLeftText, secondaryX, baseY, textPaint);
            secondaryX += textPaint.measureText(secondaryLeftText);
        }

        textPaint.setColor(secondaryRightColor);
        if (!TextUtils.isEmpty(secondaryRightText)) {
            canvas.drawText(secondaryRightText, secondaryX, baseY, textPaint);
            secondaryX += textPaint.measureText(secondaryRightText);
        }

        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            // The icon sits 2dp after the secondary text, with its bottom 2dp above the second
            // baseline.
            canvas.drawBitmap(iconBitmap, secondaryX + DensityUtils.dip2px(2.0f), baseY - iconBitmap.getHeight() - DensityUtils.dip2px(2.0f), textPaint);
        }
    }

    /**
     * Font height as bottom minus top of the metrics, truncated; 0 for a null paint.
     */
    private int measureTextHeight(Paint paint) {
        int height = 0;
        if (paint != null) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            height = (int) (metrics.bottom - metrics.top);
        }
        return height;
    }
}
