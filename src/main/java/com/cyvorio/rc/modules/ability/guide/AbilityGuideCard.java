/*
 * Supplies a guide page that inflates its card layout with no parent and reports order 3 and top
 * gravity to the GuidePage base.
 */
package com.cyvorio.rc.modules.ability.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class AbilityGuideCard extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_ability_guide_card, null);
    }

    @Override
    public int getOrder() {
        return 3;
    }

    @Override
    public int getGravity() {
        return Gravity.TOP;
    }
}
