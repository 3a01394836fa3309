/*
 * Draws a pill-shaped tag: a rounded rectangle in fillColor covering the sprite bounds, with text
 * centred in it in white at 17dp. Only the text can be changed; setText just stores the string and
 * the next onDraw picks it up.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.sprite.BaseSprite;
import com.solsabex.framework.utils.DensityUtils;

public class TagLabel extends BaseSprite {

    private int textSize = DensityUtils.dip2px(17f);
    private int textColor = Color.WHITE;
    private int fillColor = 0xFFDE5B66;
    private float cornerY, cornerX;
    private String text;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();

    private TagLabel(AnimationDirector director) {
        super(director);
        layout();
    }

    public static TagLabel create(AnimationDirector director) {
        return new TagLabel(director);
    }

    private void layout() {

    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        bounds.set(getPosition().x,
                getPosition().y,
                getPosition().x + getWidth(),
                getPosition().y + getHeight()
        );
        // Half the height as radius gives round ends whatever the width.
        cornerX = bounds.height() / 2;
        cornerY = cornerX;

        paint.setColor(fillColor);
        canvas.drawRoundRect(bounds, cornerX, cornerY, paint);

        if (!TextUtils.isEmpty(text)) {
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            // The text size must be set before measureTextWidth, which measures with this same
            // paint.
            int x = getPosition().x + (getWidth() - measureTextWidth()) / 2;

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Centres the text box vertically using font metrics, where top is negative: with
            // height 40, top -18 and bottom 5 the baseline is 26 px below the top, leaving 8 px
            // above the ascent and 9 below the descent.
            int y = (int) (getPosition().y + (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2);
            canvas.drawText(text, x, y, paint);
        }
    }

    private int measureTextWidth() {
        if (paint != null && !TextUtils.isEmpty(text)) {
            return (int) paint.measureText(text);
        }
        // Null or empty text measures as zero width.
        return 0;
    }
}
