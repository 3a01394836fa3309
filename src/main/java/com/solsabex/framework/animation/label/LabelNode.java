/*
 * Draws a single line of text inside a sprite's rectangle, optionally over a background drawable,
 * and changes the text color while the sprite is pressed. The base class's touch handling calls
 * onPress and onRelease, which switch one shared Paint between the highlight and normal colors,
 * and onDraw reads that Paint. When setSize, a parent or the host gives no size, getWidth and
 * getHeight fall back to the measured text, so the label then fits its text.
 */
package com.solsabex.framework.animation.label;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;

public class LabelNode extends BaseSprite {

    /**
     * One Paint holds both color and text size for drawing and measuring, so a size change alters
     * what is drawn and also what getWidth and getHeight report when they fall back to the text.
     */
    private Paint paint;

    private String text;

    private int textColor = Color.RED;
    /**
     * Color.WHITE equals -1 as an int, so with this default the check in onPress leaves the text
     * color unchanged on press.
     */
    private int highlightColor = Color.WHITE;

    private Drawable background;

    private Anchor gravity = Anchor.CENTER_CENTER;

    protected LabelNode(AnimationDirector director) {
        super(director);
        initPaint();
    }

    public static LabelNode create(AnimationDirector director) {
        return new LabelNode(director);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(26);
    }

    @Override
    public void setColor(int color) {
        textColor = color;
        paint.setColor(textColor);
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setTextSize(int textSize) {
        paint.setTextSize(textSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPress() {
        super.onPress();
        // Any highlight value other than -1 recolors the text until onRelease sets the paint back
        // to textColor.
        if (highlightColor != -1) {
            paint.setColor(highlightColor);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        paint.setColor(textColor);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text) || paint == null) {
            return;
        }
        // The background fills the label's whole rectangle, which may be just the text's own size
        // when no other size is known.
        if (background != null) {
            int left = getPosition().x;
            int top = getPosition().y;
            background.setBounds(left, top, left + getWidth(), top + getHeight());
            background.draw(canvas);
        }
        int stringWidth = 0;
        int stringHeight = 0;
        // Picks the drawText baseline, with x as the left edge of the text; the top anchors put
        // the baseline one full text height below the top edge.
        switch(gravity) {
        case TOP_LEFT:
            stringWidth = getPosition().x;
            stringHeight = getPosition().y + measureTextHeight();
            break;
        case TOP_CENTER:
            stringWidth = getPosition().x + (getWidth() - measureTextWidth()) / 2;
            stringHeight = getPosition().y + measureTextHeight();
            break;
        case TOP_RIGHT:
            stringWidth = getPosition().x + getWidth() - measureTextWidth();
            stringHeight = getPosition().y + measureTextHeight();
            break;
        case CENTER_LEFT:
            stringWidth = getPosition().x;
            // Centers the glyph box vertically: with height 100 and font top -24 and bottom 6, the
            // baseline is (100 - 6 + 24) / 2 = 59, so the box spans 35 to 65 around the middle at
            // 50.
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            stringHeight = (int) (getPosition().y + (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2);
            break;
        case CENTER_CENTER:
            stringWidth = getPosition().x + (getWidth() - measureTextWidth()) / 2;
            fontMetrics = paint.getFontMetrics();
            stringHeight = (int) (getPosition().y + (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2);
            break;
        case CENTER_RIGHT:
            stringWidth = getPosition().x + getWidth() - measureTextWidth();
            fontMetrics = paint.getFontMetrics();
            stringHeight = (int) (getPosition().y + (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2);
            break;
        case BOTTOM_LEFT:
            // Bottom anchors put the baseline on the bottom edge, so descenders are drawn below
            // the rectangle.
            stringWidth = getPosition().x;
            stringHeight = getPosition().y + getHeight();
            break;
        case BOTTOM_CENTER:
            stringWidth = getPosition().x + (getWidth() - measureTextWidth()) / 2;
            stringHeight = getPosition().y + getHeight();
            break;
        case BOTTOM_RIGHT:
            stringWidth = getPosition().x + getWidth() - measureTextWidth();
            stringHeight = getPosition().y + getHeight();
            break;
        default:
            stringWidth = getPosition().x + (getWidth() - measureTextWidth()) / 2;
            stringHeight = getPosition().y + (getHeight() + measureTextHeight()) / 2;
            break;
        }
        canvas.drawText(text, stringWidth, stringHeight, paint);
    }

    /**
     * Aligns the text inside the label only; the base class anchor that layout uses to place the
     * label itself stays unchanged.
     */
    public void setAnchor(Anchor anchor) {
        this.gravity = anchor;
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        // A non-positive height means setSize, the parent and the host gave no size, so the font's
        // line height is used instead.
        if (height <= 0) {
            return measureTextHeight();
        }
        return height;
    }

    @Override
    public synchronized int getWidth() {
        int width = super.getWidth();
        if (width <= 0) {
            return measureTextWidth();
        }
        return width;
    }

    /**
     * Null or empty text measures 0, while measureTextHeight gives the font's height whatever the
     * text.
     */
    private int measureTextWidth() {
        int res = 0;
        if (paint != null && !TextUtils.isEmpty(text)) {
            res = (int) paint.measureText(text);
        }
        return res;
    }

    private int measureTextHeight() {
        int result = 0;
        if (paint != null) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            result = (int) (fontMetrics.bottom - fontMetrics.top);
        }
        return result;
    }

    public synchronized void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean isClickable() {
        return super.isClickable();
    }
}
