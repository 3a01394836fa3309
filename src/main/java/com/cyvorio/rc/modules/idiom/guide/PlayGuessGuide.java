/*
 * A guide page for word guessing. Like the answer guide, it is drawn over its target with the
 * literal fit value 96.
 */
package com.cyvorio.rc.modules.idiom.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * 猜词引导
 */
public class PlayGuessGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_idiom_guide_play_guess, null);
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
