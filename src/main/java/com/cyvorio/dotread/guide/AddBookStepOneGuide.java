/*
 * Describes the first add-book guide page to GuidePage: its inflated layout, radius 5, alpha 80,
 * and an X offset of 75 dp and a Y offset of 60 dp, both turned into pixels by
 * DensityUtils.dip2px.
 */
package com.cyvorio.dotread.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;

public class AddBookStepOneGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        // With a null parent, the inflater does not apply the layout root's own layout parameters.
        return inflater.inflate(R.layout.layout_guide_add_book_step_one, null);
    }

    @Override
    public int getRadius() {
        return 5;
    }

    @Override
    public int getAlpha() {
        return 80;
    }

    @Override
    public int getOffsetX() {
        return DensityUtils.dip2px(75.0f);
    }

    @Override
    public int getOffsetY() {
        return DensityUtils.dip2px(60.0f);
    }
}
