/*
 * Describes one guide page that inflates the audio layout, anchors it at the bottom with
 * vertical-centre gravity, and shifts it 11 dips along Y.
 */
package com.cyvorio.rc.modules.science.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class AudioGuide extends GuidePage{

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_science_play_guide_audio,null);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    @Override
    public int getOffsetX() {
        return DensityUtils.dip2px(0.0F);
    }

    @Override
    public int getOffsetY() {
        // Positive 11 dips here, where MapLevelGuide uses -11 with the same dip2px conversion.
        return DensityUtils.dip2px(11.0F);
    }
}
