/*
 * Draws a horizontal row of numbered step circles joined by connecting lines, each coloured by its
 * step's status. onMeasure splits the width into equal slots; onDraw walks each index, looks up
 * its status in a sparse map and draws the circle, two half-lines and a 1-based label. setStatus
 * stores one step's status and redraws, while setStepCount replaces the count, drops every stored
 * status and re-measures, since the slot width depends on the count.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.R;

public class StepView extends View{
	/**
	 * STATUS_UNDO has no case of its own in the draw methods; it takes their default branches,
	 * which use the default circle paint and the undo text paint.
	 */
	public enum Status{
		STATUS_CORRECT,
		STATUS_WRONG,
		STATUS_CURRENT,
		STATUS_UNDO
	}

	/**
	 * Number of step slots; a count of zero makes the integer division in onMeasure throw.
	 */
	private int stepCount = 3;
	private int circleRadius;
	private int strokeWidth;
	/** 步骤连接线的长度 */
	private int lineLength;
	/** 每步宽度 */
	private int stepWidth;
	private int textSize;
	private int maxHeight;

	private int currentColor;
	private int defaultColor;
	private int correctColor;
	private int wrongColor;
	private int textColor;
	private int undoTextColor;

	private Paint currentPaint;
	private Paint defaultPaint;
	private Paint correctPaint;
	private Paint wrongPaint;
	private Paint textPaint;
	private Paint undoTextPaint;

	/**
	 * Keyed by 0-based step index; a missing key is drawn as STATUS_UNDO, and keys at or beyond
	 * stepCount are stored but never drawn.
	 */
	private SparseArray<Status> statuses = new SparseArray<Status>();

	public StepView(Context context) {
		super(context);
		init();
	}

	public  StepView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}

	public  StepView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		// Upper bound for the measured height, in pixels.
		maxHeight = DensityUtils.dip2px(40.0f);

		currentColor = getContext().getResources().getColor(R.color.color_fecd00);
		defaultColor = getContext().getResources().getColor(com.rjsz.booksdk.R.color.white);
		correctColor =getContext().getResources().getColor(R.color.color_61d669);
		wrongColor = getContext().getResources().getColor(R.color.color_ff6666);
		textColor = getContext().getResources().getColor(com.rjsz.booksdk.R.color.white);
		undoTextColor = getContext().getResources().getColor(R.color.color_03a1e1);

		circleRadius = DensityUtils.dip2px(8.5f);
		strokeWidth = DensityUtils.dip2px(1.0f);
		textSize = DensityUtils.dip2px(12.0f);

		// FILL_AND_STROKE lets each status paint both fill its circle and give the connecting
		// lines their stroke width.
		currentPaint = new Paint();
		currentPaint.setAntiAlias(true);
		currentPaint.setColor(currentColor);
		currentPaint.setStrokeWidth(strokeWidth);
		currentPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		defaultPaint = new Paint();
		defaultPaint.setAntiAlias(true);
		defaultPaint.setColor(defaultColor);
		defaultPaint.setStrokeWidth(strokeWidth);
		defaultPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		correctPaint = new Paint();
		correctPaint.setAntiAlias(true);
		correctPaint.setColor(correctColor);
		correctPaint.setStrokeWidth(strokeWidth);
		correctPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		wrongPaint = new Paint();
		wrongPaint.setAntiAlias(true);
		wrongPaint.setColor(wrongColor);
		wrongPaint.setStrokeWidth(strokeWidth);
		wrongPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setFakeBoldText(true);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);

		undoTextPaint = new TextPaint();
		undoTextPaint.setAntiAlias(true);
		undoTextPaint.setColor(undoTextColor);
		undoTextPaint.setStyle(Paint.Style.STROKE);
		undoTextPaint.setTextSize(textSize);
		undoTextPaint.setFakeBoldText(true);
		undoTextPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	/**
	 * Width is reported as the spec size whatever its mode; height is the spec size capped at
	 * maxHeight.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		if(widthMode != MeasureSpec.UNSPECIFIED){
			// Example with width 300, radius 10 and 3 steps: (300 - 60) / 3 / 2 = 40, and
			// stepWidth is 80 + 20 = 100, so the three slots fill the width. Under UNSPECIFIED
			// both keep their earlier values, 0 before any other pass.
			lineLength = (widthSize - circleRadius * 2 * stepCount) / stepCount / 2;
			stepWidth = 2 * lineLength + 2 * circleRadius;
		}
		setMeasuredDimension(widthSize, Math.min(MeasureSpec.getSize(heightMeasureSpec), maxHeight));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Step i is drawn in the slot starting at stepWidth * i and labelled i + 1.
		int offsetX = 0;
		for(int i = 0; i < stepCount; i++) {
			offsetX = stepWidth * i;
			Status status = statuses.get(i);
			if(status == null){
				drawStep(canvas, offsetX, "" + (i+1), Status.STATUS_UNDO);
			}else{
				drawStep(canvas, offsetX, "" + (i+1), status);
			}
		}
	}

	private void drawStep(Canvas canvas, int left, String text, Status status){
		drawStepCircle(canvas, left, status);
		drawStepLine(canvas, left, status);
		drawStepText(canvas, left, text, status);
	}

	/**
	 * step is the 0-based index; invalidate is enough because statuses do not change slot
	 * geometry.
	 */
	public void setStatus(int step, Status status){
		statuses.put(step, status);
		invalidate();
	}
	
	/**
	 * All earlier statuses are dropped, so set them after this call; requestLayout recomputes the
	 * slot sizes from the new count.
	 */
	public void setStepCount(int count){
		stepCount = count;
		statuses = new SparseArray<Status>();
		requestLayout();
	}
	
	private void drawStepCircle(Canvas canvas, int offsetX, Status status){

		switch (status){
			case STATUS_CORRECT:
				canvas.drawCircle(offsetX + stepWidth / 2, getHeight() / 2, circleRadius, correctPaint);
				break;
			case STATUS_WRONG:
				canvas.drawCircle(offsetX + stepWidth / 2, getHeight() / 2, circleRadius, wrongPaint);
				break;
			case STATUS_CURRENT:
				canvas.drawCircle(offsetX + stepWidth / 2, getHeight() / 2, circleRadius, currentPaint);
				break;
			default:
				canvas.drawCircle(offsetX + stepWidth / 2, getHeight() / 2, circleRadius, defaultPaint);
				break;
		}
	}
	
	/**
	 * Draws two half-lines at mid-height beside the circle: with lineLength 40, radius 10 and
	 * stepWidth 100 they span offsetX to offsetX + 40 and offsetX + 60 to offsetX + 100, so
	 * neighbouring slots' lines meet at the slot boundary.
	 */
	private void drawStepLine(Canvas canvas, int offsetX, Status status){

		switch (status){
			case STATUS_CORRECT:
				canvas.drawLine(offsetX, getHeight() / 2,
						offsetX + lineLength, getHeight() / 2, correctPaint);
				canvas.drawLine(offsetX + stepWidth / 2 + circleRadius, getHeight() / 2,
						offsetX + stepWidth / 2 + circleRadius + lineLength, getHeight() / 2, correctPaint);
				break;
			case STATUS_WRONG:
				canvas.drawLine(offsetX, getHeight() / 2,
						offsetX + lineLength, getHeight() / 2, wrongPaint);
				canvas.drawLine(offsetX + stepWidth / 2 + circleRadius, getHeight() / 2,
						offsetX + stepWidth / 2 + circleRadius + lineLength, getHeight() / 2, wrongPaint);
				break;
			case STATUS_CURRENT:
				canvas.drawLine(offsetX, getHeight() / 2,
						offsetX + lineLength, getHeight() / 2, currentPaint);
				canvas.drawLine(offsetX + stepWidth / 2 + circleRadius, getHeight() / 2,
						offsetX + stepWidth / 2 + circleRadius + lineLength, getHeight() / 2, currentPaint);
				break;
			default:
				canvas.drawLine(offsetX, getHeight() / 2,
						offsetX + lineLength, getHeight() / 2, defaultPaint);
				canvas.drawLine(offsetX + stepWidth / 2 + circleRadius, getHeight() / 2,
						offsetX + stepWidth / 2 + circleRadius + lineLength, getHeight() / 2, defaultPaint);
				break;
		}
	}
	
	private void drawStepText(Canvas canvas, int offsetX, String text, Status status){
		Paint tempTextPaint;
		switch (status){
			case STATUS_CORRECT:
			case STATUS_WRONG:
			case STATUS_CURRENT:
				tempTextPaint = textPaint;
				break;
			default:
				tempTextPaint = undoTextPaint;
				break;
		}

		Rect targetRect = new Rect(offsetX, 0, offsetX + stepWidth, getHeight());
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// Centres the text vertically: the baseline is half of (bottom + top) minus half the
		// font's top and bottom extents. For a 40 px tall view with font top -12 and bottom 3, (40
		// + 0 - 3 + 12) / 2 = 24 in integer division. The metrics come from textPaint for both
		// paints, which are given the same size.
		int baseline = (targetRect.bottom + targetRect.top - fontMetrics.bottom - fontMetrics.top) / 2;
		tempTextPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, targetRect.centerX(), baseline, tempTextPaint);
	}
}
