/*
 * Draws a pulsing light: a solid inner circle with an outer ring that grows from innerRadius to
 * innerRadius + radiusDelta while fading out. start() posts pulseRunnable, which calls startPulse
 * and then reposts itself every pulseInterval. startPulse runs a 0-to-1 ValueAnimator whose values
 * are stored in progress, and onDraw turns progress into the ring's radius and alpha. Each onDraw
 * requests another frame, and the invalidate override lets that loop continue only while the
 * window has focus.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.cyvorio.rc.student.pk.R;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * 呼吸灯
 */
public class BreatheView extends View implements ValueAnimator.AnimatorUpdateListener {

	private Paint paint;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both circles are centred on the view, and the centre is recomputed whenever the view's
		// size changes.
		centerX = w / 2;
		centerY = h / 2;

	}

	private float centerX, centerY;

	/** 外圈颜色 */
	private int outerColor = 0x303F9F;

	/** 内圈颜色 */
	private int innerColor = 0xFF4081;

	/** 内圈初始半径*/
	private float innerRadius = 30;
	/*** 外圈半径增量*/
	private float radiusDelta = 40;

	private float progress;

	/** 外圈最大alpha*/
	private int maxAlpha = 0xff;
	
	private boolean running = false;

	private Handler handler;
	
	private long pulseInterval = 2000;
	
	private int animDuration = 2000;

	/**
	 * The runnable reads pulseInterval on each repost, so setPulseInterval takes effect from the
	 * next pulse.
	 */
	private Runnable pulseRunnable = new Runnable() {
		public void run() {
			startPulse();
			handler.postDelayed(this, pulseInterval);
		}
	};
	/**
	 * 从属性中读取配置
	 */
	private void readAttributes(AttributeSet attrs, Context context) {
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BreathLight);
		if (ta != null) {
			// The duration must be read before the animator below is built, because the animator
			// takes its duration when it is created.
			animDuration = ta.getInt(2, 2000);
			ta.recycle();
		}
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		animator = ValueAnimator.ofFloat(0, 1).setDuration(animDuration);
		animator.addUpdateListener(this);
		if (handler == null) {
			// The Handler binds to the thread that constructs the view, so the pulses run on that
			// thread.
			handler = new Handler();
		}
	}

	public BreatheView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs, context);
	}

	public BreatheView(Context context) {
		this(context, null);
	}

	public BreatheView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 设置内圈半径
	 */
	public BreatheView setInnerRadius(float innerRadius) {
		this.innerRadius = innerRadius;
		return this;
	}
	/**
	 * 设置外圈半径增量
	 */
	public BreatheView setRadiusDelta(float radiusDelta) {
		this.radiusDelta = radiusDelta;
		return this;
	}
	
	/**
	 * 设置外圈颜色
	 */
	public BreatheView setOuterColor(int outerColor) {
		this.outerColor = outerColor;
		return this;
	}

	/**
	 * 设置内圈颜色
	 */
	public BreatheView setInnerColor(int innerColor) {
		this.innerColor = innerColor;
		return this;
	}

	/**
	 * 设置脉冲间隔，即多久放一次动画
	 */
	public BreatheView setPulseInterval(long pulseInterval) {
		this.pulseInterval = pulseInterval;
		return this;
	}

	@Override
	public void invalidate() {
		// Without window focus the redraw is dropped, which halts the self-invalidating draw loop.
		// onWindowFocusChanged restarts the loop when focus returns.
		if (hasWindowFocus())
			super.invalidate();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus)
			invalidate();
	}

	public BreatheView start() {
		// Removing any pending runnable first stops repeated calls from running two pulse chains
		// at once.
		handler.removeCallbacks(pulseRunnable);
		handler.post(pulseRunnable);
		return this;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// running is only ever set by startPulse, so only a view that has already pulsed resumes
		// pulsing after it is reattached.
		if (running)
			start();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(pulseRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (running) {
			//计算当前alpha值
			float alpha = maxAlpha - maxAlpha * progress;
			// setAlpha replaces the alpha byte of the colour fields, so values such as 0x303F9F,
			// which carry no alpha byte, still show. At progress 0.5 the ring has alpha 127 and
			// radius 30 + 40 * 0.5 = 50.
			paint.setColor(outerColor);
			paint.setAlpha((int) alpha);
			//画带alpha的外圈
			canvas.drawCircle(centerX, centerY, innerRadius + radiusDelta * progress, paint);
			paint.setAntiAlias(true);//支持抗锯齿
			paint.setColor(innerColor);
			paint.setAlpha(0xff);
			//画不带alpha的内圈
			canvas.drawCircle(centerX, centerY, innerRadius, paint);
		}
		invalidate();
	}
	
	private ValueAnimator animator;

	/**
	 * 开始脉冲效果
	 */
	public void startPulse() {
		running = true;
		animator.start();
		invalidate();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// This only stores the value; the next frame of the onDraw loop picks it up.
		progress = (Float) animation.getAnimatedValue();

	}
}
