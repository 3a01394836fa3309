/*
 * Freehand drawing surface: each touch-down starts a new Path and pushes it on a stack, moves
 * extend it with straight segments, and onDraw strokes every non-empty path with one shared white
 * paint. On touch-up the listener learns whether any strokes exist.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Stack;

/**
 * 草稿纸
 */
public class DraftPaperView extends View {

    private Paint paint;
    private Path currentPath;
    private float lastX, lastY;
    private DraftPaperListener listener;
    private Stack<Path> paths = new Stack<>();

    public DraftPaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DraftPaperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        //基础画笔属性
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        // Strokes are 4 px wide, and the corner effect set next, with an 80 px radius, rounds the
        // joins between short segments so strokes read as curves.
        paint.setStrokeWidth(4f);
        //设置线条转角过渡
        paint.setPathEffect(new CornerPathEffect(80));

        // This first path is never pushed on the stack, so it is never drawn; it only keeps
        // currentPath non-null before the first touch-down.
        currentPath = new Path();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                currentPath = new Path();
                paths.add(currentPath);
                currentPath.moveTo(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // Moves under 3 px on both axes leave lastX and lastY in place, so small jitters
                // add up: from (10,10) a move to (12,11) is skipped and one to (13,11) is drawn.
                if (dx >= 3 || dy >= 3) {
                    //画线
                    currentPath.lineTo(x, y);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null){
                    listener.onPathsChanged(!paths.isEmpty());
                }
                break;
        }
        // Consuming every event, including the down, keeps the move and up events coming to this
        // view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                Path path = paths.get(i);
                // A tap with no movement leaves a path holding only a moveTo, which counts as
                // empty and is skipped.
                if (!path.isEmpty()) {
                    canvas.drawPath(path, paint);
                }
            }
        }
    }

    public void setDraftPaperListener(DraftPaperListener listener){
        this.listener = listener;
    }

    public interface DraftPaperListener {

        void onPathsChanged(boolean showTrash);
    }

}
