/*
 * Draws the avatar as rounded rectangles instead of circles: an outer rect in color inset by
 * inset, and the inherited shader image inside it shrunk by gap. The shader matrix still comes
 * from CircleAvatar.updateShader, which maps the image to the ringWidth square, not the inset one.
 */
package com.cyvorio.rc.modules.animation.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import com.solsabex.framework.animation.AnimationDirector;
import com.solsabex.framework.animation.content.SpriteContent;

/**
 * 圆角矩形头像
 */

public class RoundedBar extends CircleAvatar {
    protected int inset, gap, radius, color;

    public RoundedBar(AnimationDirector director, SpriteContent content, String imageUrl, int inset, int gap, int radius, int color) {
        super(director, content, imageUrl);
        this.inset = inset;
        this.gap = gap;
        this.radius = radius;
        this.color = color;
    }

    public boolean hasImageUrl() {
        return !TextUtils.isEmpty(imageUrl);
    }

    @Override
    protected void drawBody(Canvas canvas) {
        paint.reset();
        int outerBound = getWidth() - inset * 2;
        bounds2.set(inset, inset, inset + outerBound, inset + outerBound);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(bounds2, radius, radius, paint);

        if (shader != null) {
            if (fitCenter) {
                // Example: width 100, inset 4, gap 2, radius 12 give the outer rect (4, 4, 96, 96)
                // with radius 12 and the image rect (6, 6, 94, 94) with radius 10.
                int innerBound = getWidth() - gap * 2 - inset * 2;
                bounds2.set(inset + gap, inset + gap, inset + gap + innerBound, inset + gap + innerBound);
            }
            paint.reset();
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setShader(shader);
            canvas.drawRoundRect(bounds2, radius - gap, radius - gap, paint);
        }
    }
}
