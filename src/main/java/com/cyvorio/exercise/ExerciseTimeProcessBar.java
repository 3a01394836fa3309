package com.cyvorio.exercise;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.cyvorio.rc.modules.arena.ArenaScoreProgressBar;

/**
 * Progress bar drawn as a rounded bar over a full background, growing from the left when isUp and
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

        mBgPaint.setColor(mBgColor);
        mProgressPaint.setColor(mProgressColor);

        mBgRect.set(0, 0, getWidth(), getHeight());
        if(isUp){
            // Width scales with mProgress/mMaxProgress; at 30 of 100 on a 200 px view the bar
            // covers 0 to 60.
            rect.set(0, 0, (int) (getWidth()*mProgress/mMaxProgress), getHeight());
        }else{
            // Mirrored case: at 30 of 100 on a 200 px view the bar covers 140 to 200.
            rect.set((int) (getWidth() - getWidth()*mProgress/mMaxProgress), 0, getWidth(), getHeight());
        }

        // A new bitmap is allocated on every draw so processBitmap receives the finished
        // composite.
        mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasBuffer = new Canvas(mBitmap);
        canvasBuffer.drawRect(mBgRect, mBgPaint);
        // Corner radius of half the height gives the bar round ends.
        canvasBuffer.drawRoundRect(rect,getHeight()/2, getHeight()/2,mProgressPaint);
        canvas.drawBitmap(processBitmap(mBitmap), 0, 0, null);
    }
}
