/*
 * A GuidePage that inflates its own guide layout and reports the fixed anchor 4 and fit position
 * 112, which the guide machinery uses to place it.
 */
package com.cyvorio.rc.modules.homework.exam;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class ExamGuideFirst extends GuidePage {

    @Override
    public View createView(LayoutInflater layoutInflater) {
        // Inflated with a null parent, so the XML root's layout params are not applied here.
        return layoutInflater.inflate(R.layout.layout_math_exam_overview_guide, null);
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 112;
    }
}
