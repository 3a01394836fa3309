/*
 * Draws an info card at its position: a pill-shaped background, a centred caption line, then a
 * second line of title, subtitle and optional icon centred together as one group. Callers
 * configure it through the public fields; onDraw reads them on every frame and keeps no layout
 * between frames.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.utils.DensityUtils;

public class InfoCard extends BaseSprite {
    /* 绘图相关 */
    public RectF bounds = new RectF();
    public Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /* 第一行文字 */
    public int captionSize;
    public int captionColor;
    public String caption;

    /* 第二行后半部分文字 */
    public int subtitleSize;
    public int subtitleColor;
    public String subtitle;

    /* 第二行前半部分文字 */
    public int titleSize;
    public int titleColor;
    public String title;

    /* 第二行末尾图标 */
    public Bitmap icon;
    public int backgroundColor;

    public InfoCard(AnimationDirector director) {
        super(director);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        background.setColor(Color.parseColor("#7f000000"));
        bounds.set(getPosition().x, getPosition().y, getPosition().x + getWidth(), getPosition().y + getHeight());
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(bounds, getHeight() / 2, getHeight() / 2, background);

        Rect textRect = new Rect();
        textPaint.setTextSize(captionSize);
        // caption, title and subtitle must all be non-null here; the later isEmpty checks
        // come too late to guard these calls.
        textPaint.getTextBounds(caption, 0, caption.length(), textRect);
        int textWidth = textRect.width();
        int textHeight = textRect.height();
        int iconWidth = icon != null ? icon.getWidth() : 0;
        // Without an icon the caption height stands in for the icon height, so the spacing and
        // vertical offsets below still have a value.
        int iconHeight = icon != null ? icon.getHeight() : textHeight;

        textPaint.setColor(captionColor);
        float startX = bounds.left;
        float startY = bounds.top + textHeight + DensityUtils.dip2px(7f);

        if (!TextUtils.isEmpty(caption)) {
            canvas.drawText(caption, startX + (getWidth() - textWidth) / 2, startY, textPaint);
            // The second baseline moves down by the icon height plus 4dp only when a caption was
            // drawn; otherwise both lines share the first baseline.
            startY = startY + iconHeight + DensityUtils.dip2px(4f);
        }

        textPaint.setTextSize(titleSize);
        textPaint.setColor(titleColor);
        textPaint.getTextBounds(title, 0, title.length(), textRect);
        textHeight = textRect.height();
        // Centres the whole second line: title and subtitle measured together at titleSize, which
        // the subtitle is also drawn at, plus the icon width and 5dp.
        startX = bounds.left + (getWidth() - textPaint.measureText(title + subtitle) - iconWidth - DensityUtils.dip2px(5f)) / 2;
        if (!TextUtils.isEmpty(title)) {
            // Lifts the text by half the difference between icon and text height so it sits midway
            // along the icon, whose bottom is on startY; icon 40 px and text 20 px raise the
            // baseline by 10 px.
            canvas.drawText(title, startX, startY - (iconHeight - textHeight) / 2, textPaint);
            startX += textPaint.measureText(title);
        }

        textPaint.setColor(subtitleColor);
        if (!TextUtils.isEmpty(subtitle)) {
            canvas.drawText(subtitle, startX, startY - (iconHeight - textHeight) / 2, textPaint);
            startX += textPaint.measureText(subtitle);
        }

        if (icon != null && !icon.isRecycled()) {
            canvas.drawBitmap(icon, startX + DensityUtils.dip2px(2f), startY - icon.getHeight(), textPaint);
        }
    }
}
