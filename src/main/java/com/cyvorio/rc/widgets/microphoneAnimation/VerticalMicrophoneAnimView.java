/*
 * Shows an empty-state image as the ImageView content and draws a full-state bitmap over it,
 * clipped from the top to a fraction of its height. A looping animator moves that fraction between
 * 0.6 and 0.1 each second and posts a redraw on every update. The animation starts in the
 * constructor. Detaching stops it, and the next attach restarts it if it was running at detach.
 */
package com.cyvorio.rc.widgets.microphoneAnimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.rc.student.pk.R;

/**
 * Description 垂直排列的麦克风动画(两个图片叠加，上面的图片的高度动态变化)
 */

public class VerticalMicrophoneAnimView extends ImageView {

	private Bitmap fullBitmap = null;
	/**
	 * This is the fraction of the full bitmap's height drawn from its top edge. It is 1 until the
	 * animator first updates it.
	 */
	private float fillRatio = 1;
	private ValueAnimator animator;
	private boolean resumeOnAttach = false;

	public VerticalMicrophoneAnimView(Context context) {
		this(context, null);
	}

	public VerticalMicrophoneAnimView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerticalMicrophoneAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
		startAnimation();
	}

	private void initView() {
		setImageResource(R.drawable.homework_voice_recording_empty);
		fullBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.homework_voice_recording_full);
	}

	/**
	 * The bitmap is replaced without an invalidate, so the change shows on the next redraw, which
	 * a running animation triggers on its next update.
	 */
	public void setFullBitmap(int resId) {
		fullBitmap = BitmapFactory.decodeResource(getResources(), resId);
	}

	public void setEmptyBitmap(int resId) {
		setImageResource(resId);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// The clip keeps only the top part of the bitmap. For example, a 100px-high bitmap at
		// ratio 0.6 shows its top 60px. The bitmap is drawn unscaled at the view's origin,
		// independent of the ImageView's own scaling and padding.
		canvas.clipRect(0, 0, fullBitmap.getWidth(), fullBitmap.getHeight() * fillRatio);
		canvas.drawBitmap(fullBitmap, 0, 0, null);
		canvas.restore();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (resumeOnAttach) {
			resumeOnAttach = false;
			startFillAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The flag is set after stopAnimation because stopAnimation clears it.
		if (animator != null && animator.isRunning()) {
			stopAnimation();
			resumeOnAttach = true;
		}
		super.onDetachedFromWindow();
	}

	private void startFillAnimation() {
		stopAnimation();
		// Each call builds a new animator after cancelling the previous one. It runs from 0.6 down
		// to 0.1 and back.
		animator = ValueAnimator.ofFloat(0.6f, 0.1f);
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.REVERSE);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				fillRatio = value;
				postInvalidate();
			}
		});
		animator.start();
	}

	public void startAnimation() {
		startFillAnimation();
	}

    public void stopAnimation() {
        resumeOnAttach = false;
        if(animator!=null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
        }
    }
}
