/*
 * Draws the inherited score bar as a pill shape. onDraw paints the background and then the
 * progress rectangle into an offscreen bitmap. toRoundedBitmap then masks that bitmap with a round
 * rectangle before it is drawn to the screen.
 */
package com.cyvorio.rc.modules.arena;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cyvorio.rc.widgets.ScoreProgressBar;

public class ArenaScoreProgressBar extends ScoreProgressBar {

    protected Bitmap cacheBitmap;

    public ArenaScoreProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setColor(progressColor);
        backgroundRect.set(0, 0, getWidth(), getHeight());
        if (leftToRight) {
            // The progress width scales with displayProgress over maxValue. For example, width 200
            // with progress 30 of 100 gives a right edge of 60, and the right-to-left branch gives
            // a left edge of 140.
            progressRect.set(0, 0, (int) (getWidth() * displayProgress / maxValue), getHeight());
        } else {
            progressRect.set((int) (getWidth() - getWidth() * displayProgress / maxValue), 0, getWidth(), getHeight());
        }
        // A new bitmap sized to the view is created on every draw. The progress is drawn after the
        // background so it paints over it.
        cacheBitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.drawRect(backgroundRect, backgroundPaint);
        cacheCanvas.drawRect(progressRect, progressPaint);

        Bitmap bm = toRoundedBitmap(cacheBitmap);
        canvas.drawBitmap(bm, 0, 0, null);
    }


    public static Bitmap toRoundedBitmap(Bitmap source) {
        final int width = source.getWidth();
        final int height = source.getHeight();
        // height/2 is integer division done before the float conversion. A height of 25 gives a
        // radius of 12, which rounds both ends into half circles.
        final float roundPx = height/2;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final Paint paint = new Paint();

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the source pixels only where the round rectangle was painted, which cuts
        // away the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return bitmap;
    }
}
