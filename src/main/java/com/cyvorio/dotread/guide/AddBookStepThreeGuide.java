/*
 * Describes the third add-book guide page: its layout, radius 5, alpha 80 and a Y offset of 60 dp
 * in pixels.
 */
package com.cyvorio.dotread.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;

public class AddBookStepThreeGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_guide_add_book_step_three, null);
    }

    @Override
    public int getRadius() {
        return 5;
    }

    @Override
    public int getAlpha() {
        return 80;
    }

    /**
     * No getOffsetX override is given here, so GuidePage's own value applies for X.
     */
    @Override
    public int getOffsetY() {
        return DensityUtils.dip2px(60.0f);
    }
}
