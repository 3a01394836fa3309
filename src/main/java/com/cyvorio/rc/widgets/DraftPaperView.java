/*
 * A scratch-pad view on which the finger draws white strokes. Each touch-down starts a new Path
 * and pushes it onto the paths stack, and move events extend that path. onDraw paints every
 * non-empty path in order with the one shared stroke paint. On finger-up and on clear, the
 * optional DraftPaperListener is told whether any path is stored.
 */
package com.cyvorio.rc.widgets;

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

/***
 * 演草纸View
 */
public class DraftPaperView extends View {

    public interface DraftPaperListener {
        /**
         * 演草纸笔迹发生变化时回调
         *
         * @param hasPath 演草纸是否有笔迹
         */
        void onPathsChanged(boolean hasPath);
    }

    /**
     * Shared stroke settings for all paths: white, 4 px wide, round joins and caps, with
     * CornerPathEffect(80) rounding the sharp corners between segments.
     */
    private Paint paint;
    private Path currentPath;
    private float lastX, lastY;
    /**
     * Every stroke since the last clear, oldest first; onDraw walks it by index, so drawing order
     * is stroke order.
     */
    private Stack<Path> paths = new Stack<>();
    private DraftPaperListener listener;

    public DraftPaperView(Context context) {
        super(context);
        initPaint();
    }

    public DraftPaperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DraftPaperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        //画笔属性是STROKE
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        paint.setAntiAlias(true);                    // set anti alias so it smooths
        paint.setStrokeWidth(4);                    // set the width
        paint.setPathEffect(new CornerPathEffect(80)/* // set the path effect when they join.*/);

        currentPath = new Path();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is both the start of the path and the reference point for the
                // move threshold below.
                lastX = event.getX();
                lastY = event.getY();
                //创建新路径
                currentPath = new Path();
                //将当前路径放入到栈中
                paths.add(currentPath);
                //设置起始点
                currentPath.moveTo(lastX, lastY);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // Points closer than 3 px on both axes are dropped and lastX/lastY stay put, so
                // slow motion still adds a segment once the total distance reaches 3 px; from
                // (10,10), a move to (12,11) is skipped and a later (13,11) is joined.
                if (dx >= 3 || dy >= 3) {
                    currentPath.lineTo(x, y);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                //回调笔迹变化事件
                if (listener != null) {
                    // A path was pushed on the matching down, so this reports true unless clear
                    // ran in between.
                    listener.onPathsChanged(!paths.isEmpty());
                }
                break;
        }
        return true;
    }

    /***
     * 清除所有笔迹
     */
    public void clear() {
        // Drops all paths at once, so the listener then hears false.
        paths.clear();
        invalidate();
        //回调笔迹变化事件
        if (listener != null) {
            listener.onPathsChanged(!paths.isEmpty());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //在画布上绘制path路径
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                Path path = paths.get(i);
                // A tap with no qualifying move leaves a path that holds only its start point; it
                // stays in the stack, so it still counts as a path, but it is not drawn.
                if (!path.isEmpty()) {
                    canvas.drawPath(path, paint);
                }
            }
        }
    }

    public void setDraftPaperListener(DraftPaperListener listener) {
        this.listener = listener;
    }
}
