/*
 * ImageView that holds an AnimatorSet and a public duration of five seconds. Detaching it from the
 * window calls stopAnimation, which cancels the set if one is held.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;

public class AnimImageView extends ImageView{

	
	public long duration = 5 * 1000;
	private AnimatorSet animator;

	
	public AnimImageView(Context context) {
		this(context, null);
	}

	public AnimImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Does nothing while no animator is held.
	 */
	public void stopAnimation(){
		if (animator == null) {
			return;
		}
		animator.cancel();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAnimation();
	}

}
