/*
 * Supplies the hero card's guide page to GuidePage: its inflated layout, a span count of 4, a
 * height of 48, and x and y offsets of 28 and 7 passed through DensityUtils.dip2px.
 */
package com.cyvorio.rc.modules.sas.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class HeroCardGuide extends GuidePage {
    @Override
    public View createView(LayoutInflater inflater) {
        // With a null root, the layout root's layout_ attributes are ignored, and the cast needs
        // that root to be a LinearLayout.
        return (LinearLayout) inflater.inflate(R.layout.layout_sas_main_guid_hero_card, null);
    }

    @Override
    public int getSpanCount() {
        return 4;
    }

    @Override
    public int getHeight() {
        return 48;
    }

    @Override
    public int getOffsetX() {
        return DensityUtils.dip2px(28.0F);
    }

    @Override
    public int getOffsetY() {
        return DensityUtils.dip2px(7.0F);
    }
}
