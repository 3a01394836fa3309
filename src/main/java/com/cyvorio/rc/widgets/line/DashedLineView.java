/*
 * Draws one dashed line across the view: along the top edge when orientation is anything but 1,
 * and down the left edge when it is 1. Every constructor reads the color and stroke width from
 * styled attributes into one stroke paint. onDraw rebuilds the path for the current size and
 * applies the dash pattern on each pass.
 */
package com.cyvorio.rc.widgets.line;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 虚线
 * 
 */
public class DashedLineView extends View {
	private Paint paint = null;
	private Path path = null;
	private PathEffect dashEffect = null;
	/**
	 * 1 draws down the left edge using the view height; any other value draws along the top edge
	 * using the view width.
	 */
	private int orientation = 0;

	private static final int defaultColor = Color.parseColor("#e5eaef");
	private int lineColor =  defaultColor;
	private float strokeWidth;

	public DashedLineView(Context context) {
		super(context, null);
		readAttributes(context, null);
	}

	public DashedLineView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		readAttributes(context, attrs);
	}
	public DashedLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashedLineView);
		// Indices 0 and 1 are the first two attributes of the DashedLineView styleable. Missing
		// values fall back to the same color as defaultColor and to the width returned by
		// DensityUtils.dip2px(3).
		lineColor = a.getColor(0, Color.parseColor("#e5eaef"));
		strokeWidth = a.getDimension(1, DensityUtils.dip2px(3));

		paint = new Paint();
		path = new Path();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(lineColor);
		paint.setAntiAlias(true);
	}

	@SuppressLint("DrawAllocation") @Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path is reset so each draw holds only the segment for the current size.
		path.reset();
		path.moveTo(0, 0);
		if (orientation == 1)
			path.lineTo(0, getHeight());
		else
			path.lineTo(getWidth(), 0);
		// The pattern is dash 6, gap 5, repeated, with a phase of 1, each value passed through
		// DensityUtils.dip2px. A new effect object is built on every draw.
		dashEffect = new DashPathEffect(new float[] { DensityUtils.dip2px(6), DensityUtils.dip2px(5),
				DensityUtils.dip2px(6), DensityUtils.dip2px(5) }, DensityUtils.dip2px(1));
		paint.setPathEffect(dashEffect);
		canvas.drawPath(path, paint);
	}
}
