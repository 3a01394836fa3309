/*
 * Supplies a guide page that inflates the start layout with no parent and reports order 5, bottom
 * gravity and a y offset of -1; the x offset is left to the GuidePage base.
 */
package com.cyvorio.rc.modules.ability.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class StartGuideCard extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_ability_guide_start, null);
    }

    @Override
    public int getOrder() {
        return 5;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getOffsetY() {
        return -1;
    }
}
