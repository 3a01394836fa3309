/*
 * Draws a radar face of fixed square size: four rings and four axis lines, plus a sweep-shaded
 * disc turned about the center to animate the scan. A Handler runnable adds one degree to the
 * angle, rebuilds the rotation matrix and invalidates. onDraw then applies that matrix only to the
 * final sweep disc. The loop is posted in the constructor, reposted on attach and removed on
 * detach.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;

public class RadarView extends View {

    /**
     * Bound to the thread that creates the view, so rotateTask changes state and invalidates on
     * that same thread.
     */
    private Handler handler = new Handler();

    /**
     * 画线的笔
     */
    private Paint linePaint;

    /**
     * 雷达扫描部分的笔
     */
    private Paint sweepPaint;

    private int screenWidth ;

    /**
     * Side length in pixels, converted from 173 dp. It sets both measured dimensions and every
     * drawing coordinate.
     */
    private int radarSize ;

    /**
     * 扫描旋转的角度
     */
    private int angle ;

    /**
     * 旋转矩阵
     */
    private Matrix rotateMatrix ;

    private Runnable rotateTask = new Runnable() {

        @Override
        public void run() {
            angle++ ;
            rotateMatrix = new Matrix() ;
            // A fresh matrix each tick holds one rotation about the center by the full angle,
            // instead of adding to the previous rotation.
            rotateMatrix.postRotate(angle,radarSize/2,radarSize/2) ;
            invalidate();
            // Reposts itself every 60 ms, a step of one degree, so one full turn takes about 21.6
            // seconds. The loop stops when the view is detached and restarts when it is attached.
            handler.postDelayed(rotateTask,60) ;
        }
    };
    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints() ;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        radarSize =DensityUtils.dip2px(173f);
        handler.post(rotateTask) ;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first leaves a single pending loop, since the constructor has already posted
        // the task.
        handler.removeCallbacks(rotateTask);
        handler.post(rotateTask) ;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(rotateTask);
        super.onDetachedFromWindow();
    }

    private void initPaints(){
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);

        sweepPaint = new Paint() ;
        sweepPaint.setColor(Color.RED);
        sweepPaint.setAntiAlias(true);

        rotateMatrix = new Matrix() ;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is always radarSize on each side.
        setMeasuredDimension(radarSize, radarSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerPoint = radarSize/2 ;
        canvas.drawCircle(centerPoint,centerPoint,radarSize/2,linePaint) ;
        canvas.drawCircle(centerPoint,centerPoint,radarSize /3,linePaint) ;
        canvas.drawCircle(centerPoint,centerPoint,radarSize *7 /10,linePaint) ;
        canvas.drawCircle(centerPoint,centerPoint,radarSize /4,linePaint) ;
        //画四条直线
        canvas.drawLine(centerPoint,centerPoint,centerPoint + radarSize /2,centerPoint,linePaint) ;
        canvas.drawLine(centerPoint,centerPoint,centerPoint,centerPoint - radarSize /2,linePaint) ;
        canvas.drawLine(centerPoint,centerPoint,centerPoint - radarSize /2,centerPoint,linePaint) ;
        canvas.drawLine(centerPoint,centerPoint,centerPoint,centerPoint + radarSize /2,linePaint) ;

        // Rebuilt each frame, the gradient shades around the center from color 0 to the parsed
        // color, which gives the sweep its fading tail.
        SweepGradient radialGradient = new SweepGradient(radarSize /2,radarSize /2,0, Color.parseColor("#AAAAAAAA")) ;
        sweepPaint.setShader(radialGradient) ;

        // Applied last, so only the sweep disc turns, while the rings and lines drawn above stay
        // fixed.
        canvas.concat(rotateMatrix);
        canvas.drawCircle(centerPoint,centerPoint,radarSize /2,sweepPaint) ;
    }
}
