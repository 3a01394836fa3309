/*
 * Supplies a guide page that inflates the crystal layout with no parent and reports order 4, top
 * gravity, an x offset of -70 and a y offset of 20 to the GuidePage base.
 */
package com.cyvorio.rc.modules.ability.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class CrystalGuideCard extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_ability_guide_crystal, null);
    }

    @Override
    public int getOrder() {
        return 4;
    }

    @Override
    public int getGravity() {
        return Gravity.TOP;
    }

    @Override
    public int getOffsetX() {
        return -70;
    }

    @Override
    public int getOffsetY() {
        return 20;
    }
}
