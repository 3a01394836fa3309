/*
 * Describes one guide page that inflates the map-level layout, anchors it at the top with bottom
 * gravity, and shifts it 40 dips on X and -11 dips on Y.
 */
package com.cyvorio.rc.modules.science.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class MapLevelGuide extends GuidePage{

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_science_guide_map_level,null);
    }
    @Override
    public int getAnchor() {
        return ANCHOR_TOP;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getOffsetX() {
        // Both offsets are given in dips and passed through dip2px before they are returned.
        return DensityUtils.dip2px(40.0F);
    }

    @Override
    public int getOffsetY() {
        return DensityUtils.dip2px(-11.0F);
    }
}
