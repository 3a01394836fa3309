/*
 * Supplies a guide page that inflates the value layout with no parent and reports order 2, top
 * gravity and an x offset of 50; the y offset is left to the GuidePage base.
 */
package com.cyvorio.rc.modules.ability.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class ValueGuideCard extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_ability_guide_value, null);
    }

    @Override
    public int getOrder() {
        return 2;
    }

    @Override
    public int getGravity() {
        return Gravity.TOP;
    }

    @Override
    public int getOffsetX() {
        return 50;
    }
}
