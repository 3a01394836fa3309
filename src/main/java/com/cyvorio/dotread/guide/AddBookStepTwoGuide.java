/*
 * Describes the second add-book guide page: its layout, radius 5, alpha 80, an X offset of 75 dp
 * and a Y offset of 65 dp in pixels.
 */
package com.cyvorio.dotread.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;

public class AddBookStepTwoGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_guide_add_book_step_two, null);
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

    /**
     * Apart from the layout, only this 65 dp value differs from AddBookStepOneGuide, which uses 60
     * dp.
     */
    @Override
    public int getOffsetY() {
        return DensityUtils.dip2px(65.0f);
    }
}
