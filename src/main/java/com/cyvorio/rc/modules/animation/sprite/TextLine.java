/*
 * Draws a two-line label beside an anchor element: the main text, and under it a subtitle followed
 * by an optional icon. Every setter stores its value and calls updateLayout, which recomputes the
 * sprite offset from the anchor's getStartIndex, getCode and getEndIndex and the current measured
 * width, so the final position does not depend on setter order. One paint is shared: getWidth and
 * onDraw both change its text size, so onDraw sets size and colour again before each line.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.utils.DensityUtils;

public class TextLine extends BaseSprite {

    private Paint paint;    /* draw text */
    private com.cyvorio.rc.modules.paper.question.Element2 anchor;
    private int marginLeft, marginRight;                        /* gap of anchor and text line */
    private int textSize, textColor, subTextSize, subTextColor; /* text size and color */
    private String alignment = "left";                          /* "left" places the text before the anchor, anything else after it */
    private String text, subText;                               /* main text and subtitle text, both can be null */
    private Bitmap icon;                                        /* subtitle text`icon, can be null */
    private boolean showIcon = true;
    private int maxChars = 7;

    private TextLine(AnimationDirector director) {
        super(director);
        layout();
    }

    public static TextLine create(AnimationDirector director) {
        return new TextLine(director);
    }

    private void layout() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setText(String text) {
        this.text = text;
        // Cuts to maxChars and appends three dots, so "abcdefghij" becomes "abcdefg..."; null or
        // short text is kept as is.
        if (!TextUtils.isEmpty(this.text) && this.text.length() > maxChars) {
            this.text = this.text.substring(0, maxChars) + "...";
        }
        updateLayout();
    }

    public void setSubTextWithIcon(String subText, Bitmap icon) {
        this.subText = subText;
        this.icon = icon;
        updateLayout();
    }

    /**
     * Keeps the current icon and only toggles whether onDraw paints it; getWidth still counts the
     * icon width while it is hidden.
     */
    public void setSubTextVisible(String subText, boolean visible) {
        this.subText = subText;
        this.showIcon = visible;
        updateLayout();
    }

    public void setTextSizeAndColor(int size, String color) {
        this.textSize = size;
        // Color.parseColor throws IllegalArgumentException for an unrecognised string, after
        // textSize has already been stored.
        this.textColor = Color.parseColor(color);
        paint.setTextSize(this.textSize);
        paint.setColor(this.textColor);
        updateLayout();
    }

    public void setSubTextSizeAndColor(int size, String color) {
        this.subTextSize = size;
        this.subTextColor = Color.parseColor(color);
        updateLayout();
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
        updateLayout();
    }


    public void setMargins(int left, int right) {
        this.marginLeft = left;
        this.marginRight = right;
        updateLayout();
    }

    public void setAnchor(com.cyvorio.rc.modules.paper.question.Element2 anchor) {
        this.anchor = anchor;
        updateLayout();
    }

    private void updateLayout() {
        if (anchor != null) {
            if ("left".equals(alignment)) {
                // Left alignment puts the label's right edge marginRight before the anchor start,
                // x = startIndex - width - marginRight, with y taken from endIndex.
                setOffset(new Point(anchor.getStartIndex() - getWidth() - marginRight, anchor.getEndIndex()));
            } else {
                // Otherwise the label starts marginLeft after startIndex plus the anchor's
                // getCode() value.
                setOffset(new Point(anchor.getStartIndex() + anchor.getCode() + marginLeft, anchor.getEndIndex()));
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /* 画第一行文字 */
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        // The first baseline sits one full line height (bottom - top) below the position, keeping
        // the text inside the sprite box.
        int firstBaseline = measureLineHeight(paint) + getPosition().y;
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, getPosition().x, firstBaseline, paint);
        }

        /* 画第二行文字 */
        paint.setTextSize(subTextSize);
        paint.setColor(subTextColor);
        int subLineHeight = measureLineHeight(paint);
        int secondBaseline = firstBaseline + subLineHeight;
        if (!TextUtils.isEmpty(subText)) {
            canvas.drawText(subText, getPosition().x, secondBaseline, paint);
        }

        /* 画第二行图片 */
        if (icon != null && showIcon) {
            // Measured with the subtitle paint; a null or empty subText counts as zero width.
            int subTextWidth = TextUtils.isEmpty(subText) ? 0 : (int) paint.measureText(subText);
            // Centres the icon against the second line, then shifts it 3dp right and down: with
            // subLineHeight 30 and icon height 20 its top is 25 px above the baseline, plus 3dp.
            canvas.drawBitmap(icon, subTextWidth + getPosition().x + DensityUtils.dip2px(3f), secondBaseline - (subLineHeight + icon.getHeight()) / 2 + DensityUtils.dip2px(3f), paint);
        }
    }

    @Override
    public int getWidth() {
        float textWidth = 0.0f;
        float subTextWidth = 0.0f;

        if (!TextUtils.isEmpty(text)) {
            paint.setTextSize(textSize);
            textWidth = paint.measureText(text);
        }

        // The subtitle counts toward width only when an icon is set, and then includes the icon
        // width but not the 3dp gap.
        if (!TextUtils.isEmpty(subText) && icon != null) {
            paint.setTextSize(subTextSize);
            subTextWidth = paint.measureText(subText) + icon.getWidth();
        }
        return (int) (subTextWidth > textWidth ? subTextWidth : textWidth);
    }

    @Override
    public int getHeight() {
        // Fixed height, independent of the text sizes.
        return 100;
    }

    /**
     * paint is never null here because layout() creates it in the constructor.
     */
    private int measureLineHeight(Paint paint) {
        if (paint != null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            return (int) (fontMetrics.bottom - fontMetrics.top);
        }
        return 0;
    }
}
