package com.cyvorio.exercise.common;

import android.view.View;

import com.b.a.h;
import com.b.a.j;
import com.b.a.l;

/**
 * 抖动动画
 */
public class ShakeAnimationUtil {

	// amplitude scales the rotation keyframes; the animation lasts 1000 ms
	public static j createShakeAnimator(View view, int amplitude) {
		// Rotation keyframes alternate between -2×amplitude and +2×amplitude and return to 0 at
		// both ends. With amplitude 3, the view swings between -6° and +6°. translationX runs a
		// separate, fixed ±2 px jitter on its own keyframe times.
		j objectAnimator = j.a(view,
				l.a("rotation", h.a(0f, 0f), h.a(0.1f, amplitude * -2f), h.a(0.2f, amplitude * -2f),
						h.a(0.3f, amplitude * 2f), h.a(0.4f, amplitude * -2f), h.a(0.5f, amplitude * 2f),
						h.a(0.6f, amplitude * -2f), h.a(0.7f, amplitude * 2f), h.a(0.8f, amplitude * -2f),
						h.a(0.9f, amplitude * 2f), h.a(1f, 0f)),
				l.a("translationX", h.a(0f, 0f), h.a(0.1f, -2f), h.a(0.26f, 2f),
						h.a(0.42f, -2f), h.a(0.58f, 2f), h.a(0.74f, -2f), h.a(0.9f, 2f), h.a(1f, 0f)));
		// Both property tracks share this 1000 ms duration, so each keyframe fraction maps to a
		// time in ms. For example, 0.26 lands at 260 ms.
		return objectAnimator.b(1000L);
	}
}
