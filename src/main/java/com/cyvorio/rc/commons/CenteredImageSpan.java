/*
 * Image span that centers its drawable vertically on the line. getSize reshapes the font metrics
 * so the line is exactly as tall as the image, and draw centers the image within the top and
 * bottom the layout then gives it.
 */
package com.cyvorio.rc.commons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmetrics = paint.getFontMetricsInt();
            int fontHeight = fmetrics.bottom - fmetrics.top;
            //图片实际
            int drHeight = rect.bottom - rect.top;
            // With fontHeight 40 and drHeight 60: centerY = 10 + 30 = 40 and bottom = 30 - 10 =
            // 20. The span is 60 tall, with its middle a quarter font height above the baseline.
            // Integer division truncates odd values.
            int centerY = fontHeight / 4 + drHeight / 2;
            fm.ascent = -centerY;
            fm.top = -centerY;
            fm.bottom = drHeight / 2 - fontHeight / 4;
            fm.descent = drHeight / 2 - fontHeight / 4;
        }
        // The width reported to the layout is the drawable's right bound.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        // With top 100, bottom 180 and bounds.bottom 60: (80 - 60) / 2 + 100 = 110, which leaves
        // 10px above and below.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
        // save and restore keep the translation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
