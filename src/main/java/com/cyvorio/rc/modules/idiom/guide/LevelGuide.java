/*
 * A guide page for an idiom map level. It anchors to the top of its target, is centered, and is
 * offset by -11 dp vertically, converted to pixels.
 */
package com.cyvorio.rc.modules.idiom.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * 成语地图关卡引导
 */
public class LevelGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_idiom_guide_map_level, null);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_TOP;
    }

    @Override
    public int getFitPosition() {
        return FIT_CENTER;
    }

    @Override
    public int getOffsetY() {
        return com.solsabex.framework.utils.DensityUtils.dip2px(-11f);
    }
}
