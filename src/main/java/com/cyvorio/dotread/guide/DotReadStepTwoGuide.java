/*
 * Describes the second dot-read guide page: its layout, radius 5, alpha 80, a Y offset of 50 dp
 * and a negative X offset of 44 dp in pixels.
 */
package com.cyvorio.dotread.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;

/**
 * dot-read step 2
 */
public class DotReadStepTwoGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_guide_dot_read_step_two, null);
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
    public int getOffsetY() {
        return DensityUtils.dip2px(50.0f);
    }

    @Override
    public int getOffsetX() {
        // The conversion runs on the positive 44 dp, and only the pixel result is negated.
        return -DensityUtils.dip2px(44.0f);
    }
}
