package com.cyvorio.exercise;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cyvorio.rc.modules.arena.ArenaScoreProgressBar;

/**
 * Progress bar drawn as a rounded bar over a full background, growing from the left when leftToRight and
 * from the right otherwise.
 */
public class ExerciseTimeProcessBar extends ArenaScoreProgressBar{

    protected RectF rect = new RectF();

    protected int padding = 0;

    public ExerciseTimeProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        backgroundPaint.setColor(backgroundColor);
        progressPaint.setColor(progressColor);

        backgroundRect.set(0, 0, getWidth(), getHeight());
        if(leftToRight){
            // Width scales with displayProgress/maxValue; at 30 of 100 on a 200 px view the bar
            // covers 0 to 60.
            rect.set(0, 0, (int) (getWidth()*displayProgress/maxValue), getHeight());
        }else{
            // Mirrored case: at 30 of 100 on a 200 px view the bar covers 140 to 200.
            rect.set((int) (getWidth() - getWidth()*displayProgress/maxValue), 0, getWidth(), getHeight());
        }

        // A new bitmap is allocated on every draw so toRoundedBitmap receives the finished
        // composite.
        cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasBuffer = new Canvas(cacheBitmap);
        canvasBuffer.drawRect(backgroundRect, backgroundPaint);
        // Corner radius of half the height gives the bar round ends.
        canvasBuffer.drawRoundRect(rect,getHeight()/2, getHeight()/2,progressPaint);
        canvas.drawBitmap(toRoundedBitmap(cacheBitmap), 0, 0, null);
    }
}
