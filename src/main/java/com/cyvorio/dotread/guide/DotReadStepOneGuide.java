/*
 * Describes the first dot-read guide page: its layout, radius 5, alpha 80, a Y offset of 60 dp and
 * an X offset of 93 dp, converted to pixels.
 */
package com.cyvorio.dotread.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;

/**
 * dot-read step 1
 */
public class DotReadStepOneGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_guide_dot_read_step_one, null);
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
        return DensityUtils.dip2px(60.0f);
    }

    /**
     * 93 dp is the largest X offset among these guide pages; dip2px scales it by screen density.
     */
    @Override
    public int getOffsetX() {
        return DensityUtils.dip2px(93.0f);
    }
}
