/*
 * Describes one guide page that inflates the answer-up layout and reports ANCHOR_TOP with bottom
 * gravity and no offset in either direction.
 */
package com.cyvorio.rc.modules.science.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class AnswerUpGuide extends GuidePage{

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_science_play_guide_answer_up,null);
    }

    @Override
    public int getAnchor() {
        // The same anchor MapLevelGuide returns.
        return ANCHOR_TOP;
    }

    @Override
    public int getGravity() {
        // MapLevelGuide pairs the same top anchor and bottom gravity but adds dip offsets, while
        // this page adds none.
        return Gravity.BOTTOM;
    }

    @Override
    public int getOffsetX() {
        return DensityUtils.dip2px(0.0F);
    }

    @Override
    public int getOffsetY() {
        return DensityUtils.dip2px(0.0F);
    }
}
