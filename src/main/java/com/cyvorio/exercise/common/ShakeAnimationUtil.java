/*
 * Builds an unstarted animator that wobbles a view by rotating it back and forth while nudging it
 * sideways, with both returning to rest at the end.
 */
package com.cyvorio.exercise.common;

import android.view.View;

import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

/**
 * 抖动动画
 */
public class ShakeAnimationUtil {

	// amplitude scales the rotation keyframes; the animation lasts 1000 ms
	public static ObjectAnimator createShakeAnimator(View view, int amplitude) {
		// Rotation alternates between -2 x amplitude and +2 x amplitude degrees at each tenth, so
		// amplitude 3 swings between -6 and 6. The sideways shift ignores amplitude and steps 2
		// pixels each way.
		ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofKeyframe("rotation", Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(0.1f, amplitude * -2f), Keyframe.ofFloat(0.2f, amplitude * -2f),
						Keyframe.ofFloat(0.3f, amplitude * 2f), Keyframe.ofFloat(0.4f, amplitude * -2f), Keyframe.ofFloat(0.5f, amplitude * 2f),
						Keyframe.ofFloat(0.6f, amplitude * -2f), Keyframe.ofFloat(0.7f, amplitude * 2f), Keyframe.ofFloat(0.8f, amplitude * -2f),
						Keyframe.ofFloat(0.9f, amplitude * 2f), Keyframe.ofFloat(1f, 0f)),
				PropertyValuesHolder.ofKeyframe("translationX", Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(0.1f, -2f), Keyframe.ofFloat(0.26f, 2f),
						Keyframe.ofFloat(0.42f, -2f), Keyframe.ofFloat(0.58f, 2f), Keyframe.ofFloat(0.74f, -2f), Keyframe.ofFloat(0.9f, 2f), Keyframe.ofFloat(1f, 0f)));
		// setDuration returns the same animator, but nothing runs until the caller calls start().
		return objectAnimator.setDuration(1000L);
	}
}
