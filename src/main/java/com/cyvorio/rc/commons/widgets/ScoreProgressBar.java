/*
 * Horizontal bar that paints a full-size background rectangle and, over it, a progress rectangle
 * whose length is progress / maxValue of the view width. The progress is anchored to the left, or
 * to the right after setIsLeft2Right(false). Setters store their values and invalidate, and onDraw
 * rebuilds both rectangles on each frame.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ScoreProgressBar extends View {
    protected Rect backgroundRect;
    protected Rect progressRect;
    protected Paint backgroundPaint;
    protected Paint progressPaint;
    /**
     * Defaults to 0, so it needs a positive value before the progress width means anything.
     */
    protected int maxValue;
    protected int progress;
    protected float floatProgress;
    protected int backgroundColor;
    protected int progressColor;
    protected boolean leftToRight = true;

    public ScoreProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawObjects();
    }

    private void initDrawObjects(){
        backgroundRect = new Rect();
        progressRect = new Rect();
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setIsLeft2Right(boolean isLeft2Right){
        leftToRight = isLeft2Right;
        invalidate();

    }

    public void setMaxValue(int maxVal){
        maxValue = maxVal;
        invalidate();
    }

    public void setProgress(int progressVal){
        progress = progressVal;
        floatProgress = progressVal;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Overrides View.setBackgroundColor without calling super, so it only colors the track
     * rectangle and does not set the view's background.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        backgroundPaint.setColor(backgroundColor);
        invalidate();
    }

    public void setProgressColor(int color){
        progressColor = color;
        progressPaint.setColor(progressColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setColor(progressColor);;
        backgroundRect.set(0, 0, getWidth(), getHeight());

        if (leftToRight){
            // With width 300, progress 25 and maxValue 100, the fill ends at x 75; right-to-left,
            // it starts at 300 - 75 = 225.
            progressRect.set(0, 0, (int) (getWidth() * floatProgress / maxValue), getHeight());
        }else{
            progressRect.set((int) (getWidth()-getWidth()*floatProgress/maxValue), 0, getWidth(), getHeight());
        }
        canvas.drawRect(backgroundRect, backgroundPaint);
        canvas.drawRect(progressRect, progressPaint);
    }
}
