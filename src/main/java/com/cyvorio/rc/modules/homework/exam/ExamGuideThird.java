/*
 * A GuidePage with its own guide layout, the same anchor and fit position as the other guide
 * pages, shifted by -80 horizontally and -120 vertically.
 */
package com.cyvorio.rc.modules.homework.exam;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class ExamGuideThird extends GuidePage {

    @Override
    public View createView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_math_exam_overview_guide_3, null);
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 112;
    }

    @Override
    public int getOffsetY() {
        return -120;
    }

    @Override
    public int getOffsetX() {
        return -80;
    }
}
