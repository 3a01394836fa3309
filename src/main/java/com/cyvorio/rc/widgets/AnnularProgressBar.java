/*
 * Circular progress view in which a thin track circle sits just inside a thick ring, and progress
 * is a clockwise arc over the ring starting at the top. onLayout fixes the centre and outer radius
 * from the measured size, and onDraw derives the ring and track radii from them. Widths are in dp
 * and are converted to pixels on each use.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;

/**
 * 圆环进度条
 */
public class AnnularProgressBar extends View {
        /**
         * The colours are read only by initPaints, while the widths are read again in onDraw to
         * place the circles.
         */
        private int ringWidth = 28; //圆环的宽度
        private int trackWidth = 4; //轨道的宽度
        private String ringColor = "#20BCFF"; //圆环颜色
        private String progressColor = "#FF5F45"; //进度颜色
        private String trackColor = "#E6F2FC"; //轨道颜色

        private int maxProgress = 100; //最大进度
        private int progress = 0; //当前进度

        private int centerX, centerY; //圆心坐标
        private int radius; //外圆半径

        private Paint ringPaint, trackPaint, progressPaint;

        public AnnularProgressBar(Context context) {
            this(context, null);
        }

        public AnnularProgressBar(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public AnnularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);

            initPaints();
        }

        /**
         * 初始化画笔
         */
        private void initPaints() {
            //轨道
            trackPaint = new Paint();
            // Stroke style draws outlines, so each circle is a band as wide as its stroke, centred
            // on its radius.
            trackPaint.setStrokeWidth(DensityUtils.dip2px(trackWidth)); //设置画笔宽度
            trackPaint.setStyle(Paint.Style.STROKE); //设置画笔样式为线条
            trackPaint.setAntiAlias(true); //打开抗锯齿
            trackPaint.setColor(Color.parseColor(trackColor)); //设置画笔颜色

            //圆环
            ringPaint = new Paint();
            ringPaint.setStrokeWidth(DensityUtils.dip2px(ringWidth)); //设置画笔宽度
            ringPaint.setStyle(Paint.Style.STROKE); //设置画笔样式为线条
            ringPaint.setAntiAlias(true); //打开抗锯齿
            ringPaint.setColor(Color.parseColor(ringColor)); //设置画笔颜色

            //进度
            progressPaint = new Paint();
            progressPaint.setStrokeWidth(DensityUtils.dip2px(ringWidth));
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setAntiAlias(true);
            progressPaint.setColor(Color.parseColor(progressColor));

        }


        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);

            //计算圆心坐标
            int w = getMeasuredWidth(); //当前控件的宽
            int h = getMeasuredHeight(); //当前控件的高
            centerX = w / 2; //圆心X坐标
            centerY = h / 2; //圆心Y坐标
            // The shorter half-side becomes the outer radius so the ring fits inside the view. A
            // 200 by 300 view gives the centre 100,150 and a radius of 100.
            radius = centerX > centerY ? centerY : centerX; //以短的边为最外圆直径
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The ring stroke is centred on the radius minus half its width, so its outer edge
            // touches the outer radius. The track stroke is centred half a track width inside the
            // ring's inner edge, so the two bands do not overlap.
            super.onDraw(canvas);

            //计算圆环半径
            int _radius = radius - DensityUtils.dip2px(ringWidth) / 2;

            //计算轨道半径
            int _radius_track = radius - DensityUtils.dip2px(ringWidth) - DensityUtils.dip2px(trackWidth) / 2;

            //绘制轨道
            canvas.drawCircle(centerX, centerY, _radius_track, trackPaint);

            //绘制圆环
            canvas.drawCircle(centerX, centerY, _radius, ringPaint);

            //绘制进度
            int start_x = centerX - _radius;
            // The arc's oval matches the ring's circle, so the progress stroke lies exactly over
            // the ring.
            int start_y = centerY - _radius;
            int end_x = centerX + _radius;
            int end_y = centerY + _radius;
            RectF oval = new RectF(start_x, start_y, end_x, end_y);
            // Angle 270 is the top of the circle. The sweep uses integer maths, so 25 of 100 gives
            // 9000/100 = 90 degrees and 1 of 400 gives 0.
            canvas.drawArc(oval, 270, progress * 360 / maxProgress, false, progressPaint);
        }

        /**
         * 获取当前进度
         */
        public int getProgress() {
            return progress;
        }

        /**
         * 设置当前进度
         */
        public void setProgress(int progress) {
            // Stored as given and read by onDraw against maxProgress.
            this.progress = progress;
            postInvalidate();
        }

        /**
         * 获取最大进度
         */
        public int getMaxProgress() {
            return maxProgress;
        }

        /**
         * 设置最大进度
         */
        public void setMaxProgress(int maxProgress) {
            this.maxProgress = maxProgress;
        }
    }
