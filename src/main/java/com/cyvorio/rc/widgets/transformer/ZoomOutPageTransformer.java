/*
 * Scales ViewPager pages around their center according to how far they sit from the current page,
 * using ViewHelper for the property calls. transformPage only delegates to applyTransform. Within
 * one page of the center, the scale moves linearly between 1 and minScale; farther out, a second
 * formula keeps shrinking it.
 */
package com.cyvorio.rc.widgets.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * Simple pageTransformer that zooms out the page.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

	private float minScale = 0.75f;

	public void applyTransform(View view, float position) {
		int width = view.getWidth();
		int height = view.getHeight();
		// The pivot is the center, so the page shrinks toward its middle.
		ViewHelper.setPivotX(view,
				width / 2);
		ViewHelper.setPivotY(view,
				height / 2);
		// Example beyond one page: position -1.5 gives s = -0.5, so the scale is 0.75 + (1 -
		// 0.1875) × -0.5 = 0.34375. At exactly -1, the inner branch applies and gives 0.75.
		if (position < -1) {
			float s = 1 + position;
			float tempScale = minScale + (1 - minScale / 4) * (s);

			ViewHelper.setScaleX(view, tempScale);
			ViewHelper.setScaleY(view, tempScale);
		} else if (position <= 1) {
			// A position of ±0.5 gives s = 0.5 and a scale of 0.75 + 0.25 × 0.5 = 0.875. Position
			// 0 gives 1.
			if (position < 0) {
				float s = 1 + position;
				float tempScale = minScale + (1 - minScale) * (s);

				ViewHelper.setScaleX(view, tempScale);
				ViewHelper.setScaleY(view, tempScale);
			} else {
				float s = 1 - position;
				float tempScale = minScale + (1 - minScale) * (s);

				ViewHelper.setScaleX(view, tempScale);
				ViewHelper.setScaleY(view, tempScale);
			}
		} else {
			float s = 1 - position;
			float tempScale = minScale + (1 - minScale / 4) * (s);

			ViewHelper.setScaleX(view, tempScale);
			ViewHelper.setScaleY(view, tempScale);
		}
	}

	@Override
	public void transformPage(View view, float position) {
		applyTransform(view, position);
	}
}
