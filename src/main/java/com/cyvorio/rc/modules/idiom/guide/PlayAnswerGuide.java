/*
 * A guide page for answering. It is drawn over its target using the literal fit value 96 rather
 * than one of the named FIT constants.
 */
package com.cyvorio.rc.modules.idiom.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * 答题引导
 */
public class PlayAnswerGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_idiom_guide_play_answer, null);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_OVER;
    }

    @Override
    public int getFitPosition() {
        return 96;
    }
}
