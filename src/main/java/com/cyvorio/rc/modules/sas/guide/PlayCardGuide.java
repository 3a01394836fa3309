/*
 * Supplies the play card's guide page to GuidePage: its inflated layout, a span count of 2, a
 * height of 48, and x and y offsets of -63 and -7 passed through DensityUtils.dip2px.
 */
package com.cyvorio.rc.modules.sas.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class PlayCardGuide extends GuidePage {
    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated without a parent, so no layout params come from the XML root, which must be a
        // LinearLayout for the cast to succeed.
        return (LinearLayout) inflater.inflate(R.layout.layout_sas_main_guid_play, null);
    }

    @Override
    public int getSpanCount() {
        return 2;
    }

    @Override
    public int getHeight() {
        return 48;
    }

    @Override
    public int getOffsetX() {
        return DensityUtils.dip2px(-63.0F);
    }

    @Override
    public int getOffsetY() {
        return DensityUtils.dip2px(-7.0F);
    }
}
