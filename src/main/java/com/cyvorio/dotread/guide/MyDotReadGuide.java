/*
 * Describes the my-dot-read guide page: its layout, radius 5, alpha 80 and a negative Y offset of
 * 50 dp; with no getOffsetX here, GuidePage's own value applies.
 */
package com.cyvorio.dotread.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;

/**
 * my-dot-read guide
 */
public class MyDotReadGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_guide_my_dot_read, null);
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
        // Unlike the step guides, the minus sign goes into dip2px instead of onto its result.
        return DensityUtils.dip2px(-50.0f);
    }
}
