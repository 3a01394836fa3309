/*
 * Draws a filled circle with five rounded vertical bars across its middle, and keeps resizing the
 * bars with three looping animators so they pulse. The centre animator starts at once. The inner
 * and outer animators start 300 ms and 500 ms later through posted runnables, and each pair of
 * bars runs at its own period, so the bars stay out of step. Each animator writes one shared scale
 * field and posts a redraw, and onDraw reads all three fields to size the bars. Detaching stops
 * everything; a later attach restarts from the beginning if the animation was still running at
 * detach.
 */
package com.cyvorio.rc.widgets.microphoneAnimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * Description 水平排列的麦克风动画(5条bar，中间最长)
 */

public class HorizontalMicrophoneAnimView extends View {

	/**
	 * One paint serves every shape; its colour is reset before the circle and again before the
	 * bars.
	 */
	private Paint paint;

	private float centerX;
	private float centerY;
	private float radius;
	private float outerBarHeight;
	private float innerBarHeight;
	private float centerBarHeight;
	private float barWidth;
	private float cornerRadiusX;
	private float cornerRadiusY;
	/**
	 * Each scale multiplies its bar's base height and moves between 1 and 0.1 while animating; it
	 * stays 1 until its animator first updates it.
	 */
	private float centerScale = 1;
	private float innerScale = 1;
	private float outerScale = 1;

	/**
	 * These rectangles are allocated once and overwritten on every draw.
	 */
	private RectF outerLeftRect;
	private RectF innerLeftRect;
	private RectF centerRect;
	private RectF outerRightRect;
	private RectF innerRightRect;

	private ValueAnimator centerAnimator;
	private ValueAnimator innerAnimator;
	private ValueAnimator outerAnimator;
	/**
	 * Set when the view is detached while the centre animator runs, and read on the next attach to
	 * restart the animation.
	 */
	private boolean resumeOnAttach = false;

	/**
	 * The delayed starts are kept as fields so stopAnimation can remove the same instances with
	 * removeCallbacks before they fire.
	 */
	private Runnable innerStarter = new Runnable() {
		@Override
		public void run() {
			startAnimator(2);
		}
	};
	private Runnable outerStarter = new Runnable() {
		@Override
		public void run() {
			startAnimator(3);
		}
	};

	public HorizontalMicrophoneAnimView(Context context) {
		this(context, null);
	}

	public HorizontalMicrophoneAnimView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalMicrophoneAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The animation starts as soon as the view is constructed. The listeners keep posting
		// redraws until stopAnimation is called or the view leaves its window.
		initView();
		startAnimation();
	}

	private void initView() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		centerRect = new RectF();
		outerLeftRect = new RectF();
		innerLeftRect = new RectF();
		outerRightRect = new RectF();
		innerRightRect = new RectF();

		// The geometry is fixed in dp, converted to px: the circle is centred 40dp from the top
		// and left with a 40dp radius, so it fills the top-left 80dp square whatever size the view
		// is laid out at.
		centerX = DensityUtils.dip2px(40);
		centerY = DensityUtils.dip2px(40);
		radius = DensityUtils.dip2px(40);
		outerBarHeight = DensityUtils.dip2px(12);
		innerBarHeight = DensityUtils.dip2px(23);
		centerBarHeight = DensityUtils.dip2px(38);
		barWidth = DensityUtils.dip2px(5);
		cornerRadiusX = DensityUtils.dip2px(10);
		cornerRadiusY = DensityUtils.dip2px(10);
	}

	/**
	 * Index 1, 2 and 3 start the centre, inner and outer animators; any other index does nothing.
	 * Each call overwrites its field; startAnimation stops the earlier instances first.
	 */
	private void startAnimator(int index) {
		switch (index) {
			case 1:
				// The scale runs from 1 to 0.1 in 500 ms and then back. The inner and outer
				// animators use 600 ms and 800 ms, so the three bars drift apart in phase.
				centerAnimator = ValueAnimator.ofFloat(1f, 0.1f);
				centerAnimator.setDuration(500);
				centerAnimator.setRepeatCount(ValueAnimator.INFINITE);
				centerAnimator.setRepeatMode(ValueAnimator.REVERSE);
				centerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				centerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float scale = (float) animation.getAnimatedValue();
						centerScale = scale;
						// postInvalidate only schedules a redraw; the new scale is read in the
						// next onDraw.
						postInvalidate();
					}
				});
				centerAnimator.start();
				break;
			case 2:
				innerAnimator = ValueAnimator.ofFloat(1f, 0.1f);
				innerAnimator.setDuration(600);
				innerAnimator.setRepeatCount(ValueAnimator.INFINITE);
				innerAnimator.setRepeatMode(ValueAnimator.REVERSE);
				innerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				innerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float scale = (float) animation.getAnimatedValue();
						innerScale = scale;
						postInvalidate();
					}
				});
				innerAnimator.start();
				break;
			case 3:
				outerAnimator = ValueAnimator.ofFloat(1f, 0.1f);
				outerAnimator.setDuration(800);
				outerAnimator.setRepeatCount(ValueAnimator.INFINITE);
				outerAnimator.setRepeatMode(ValueAnimator.REVERSE);
				outerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				outerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float scale = (float) animation.getAnimatedValue();
						outerScale = scale;
						postInvalidate();
					}
				});
				outerAnimator.start();
				break;
		}
	}

	public void startAnimation() {
		// Stopping first cancels any running animators and pending delayed starts, so a second
		// call never leaves two sets of animators driving the same fields.
		stopAnimation();
		startAnimator(1);
		// The centre bar starts now, the inner bars 300 ms later and the outer bars 500 ms later.
		postDelayed(innerStarter, 300);
		postDelayed(outerStarter, 500);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag is cleared before restarting. The animation starts over from scale 1 rather
		// than from where it stopped.
		if (resumeOnAttach) {
			resumeOnAttach = false;
			startAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the centre animator is checked. If stopAnimation was called explicitly, it is not
		// running, and the view stays still after reattaching.
		if (centerAnimator != null && centerAnimator.isRunning()) {
			stopAnimation();
			// This must come after stopAnimation, because stopAnimation clears the flag.
			resumeOnAttach = true;
		}
		super.onDetachedFromWindow();
	}

	public void stopAnimation() {
		// Clearing the flag here means an explicit stop also cancels any pending restart on
		// attach.
		resumeOnAttach = false;
		removeCallbacks(innerStarter);
		removeCallbacks(outerStarter);
		if(centerAnimator!=null) {
			// Listeners are removed before cancel, so the cancelled animator cannot post any more
			// redraws or write the scale fields.
			centerAnimator.removeAllUpdateListeners();
			centerAnimator.removeAllListeners();
			centerAnimator.cancel();
		}
		if(innerAnimator!=null) {
			innerAnimator.removeAllUpdateListeners();
			innerAnimator.removeAllListeners();
			innerAnimator.cancel();
		}
		if(outerAnimator!=null) {
			outerAnimator.removeAllUpdateListeners();
			outerAnimator.removeAllListeners();
			outerAnimator.cancel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both colours are resolved from resources on every draw.
		paint.setColor(getResources().getColor(R.color.color_fe7801));
		canvas.drawCircle(centerX, centerY, radius, paint);

		paint.setColor(getResources().getColor(R.color.color_white_100));
		// The bars are one barWidth wide with a one-bar gap between them. The centre spans ±0.5
		// widths around centerX, the inner bars 1.5 to 2.5 widths out and the outer bars 3.5 to
		// 4.5 widths out. Each height is its base height times its scale, centred on centerY; for
		// example, the 38dp centre bar at scale 0.1 is 3.8dp tall.
		centerRect.set(centerX - barWidth / 2, centerY - centerScale * centerBarHeight / 2, centerX + barWidth / 2, centerY + centerScale * centerBarHeight / 2);
		innerLeftRect.set(centerX - 5 * barWidth / 2, centerY - innerScale * innerBarHeight / 2, centerX - 3 * barWidth / 2, centerY + innerScale * innerBarHeight / 2);
		outerLeftRect.set(centerX - 9 * barWidth / 2, centerY - outerScale * outerBarHeight / 2, centerX - 7 * barWidth / 2, centerY + outerScale * outerBarHeight / 2);
		// On the right side, the inner bar follows outerScale and the outer bar follows
		// innerScale, so the two sides do not mirror each other while animating.
		innerRightRect.set(centerX + 3 * barWidth / 2, centerY - outerScale * innerBarHeight / 2, centerX + 5 * barWidth / 2, centerY + outerScale * innerBarHeight / 2);
		outerRightRect.set(centerX + 7 * barWidth / 2, centerY - innerScale * outerBarHeight / 2, centerX + 9 * barWidth / 2, centerY + innerScale * outerBarHeight / 2);
		canvas.drawRoundRect(centerRect, cornerRadiusX, cornerRadiusY, paint);
		canvas.drawRoundRect(outerLeftRect, cornerRadiusX, cornerRadiusY, paint);
		canvas.drawRoundRect(innerLeftRect, cornerRadiusX, cornerRadiusY, paint);
		canvas.drawRoundRect(outerRightRect, cornerRadiusX, cornerRadiusY, paint);
		canvas.drawRoundRect(innerRightRect, cornerRadiusX, cornerRadiusY, paint);
	}
}
