/*
 * Supplies the GuidePage base with an anchor of 2, a gravity of 80 and the achieve-detail guide
 * layout as its view.
 */
package com.cyvorio.rc.modules.reading.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class ReadingAchieveDetailGuide extends GuidePage {


    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // With a null root the inflated view comes back unattached, and its root layout attributes
        // get no parent-generated params.
        return inflater.inflate(R.layout.layout_reading_achieve_detail_guide, null);
    }

    @Override
    public int getGravity() {
        return 80;
    }
}
