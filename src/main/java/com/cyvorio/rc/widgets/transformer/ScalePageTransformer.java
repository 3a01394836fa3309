package com.cyvorio.rc.widgets.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shows the page in the middle at full size and its neighbours smaller, down to MIN_SCALE one
 * page away.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    /** One instance that pagers can share; it keeps no state. */
    public static final ScalePageTransformer scaleTransformer = new ScalePageTransformer();

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
