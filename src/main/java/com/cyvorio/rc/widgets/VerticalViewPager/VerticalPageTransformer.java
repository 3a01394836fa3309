/*
 * Pages within one page of the centre stay opaque and are shifted by -position * width in x and
 * position * height in y (at 0.5, a 400x800 page moves -200 and 400); pages further away are
 * hidden with alpha 0.
 */
package com.cyvorio.rc.widgets.VerticalViewPager;

import android.view.View;

public class VerticalPageTransformer implements VerticalViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position < -1){
            page.setAlpha(0);
        }else if (position <= 1){
            page.setAlpha(1);
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(page.getHeight() * position);
        }else {
            page.setAlpha(0);
        }
    }
}
