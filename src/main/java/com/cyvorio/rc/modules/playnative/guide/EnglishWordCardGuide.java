/*
 * Supplies a GuidePage that inflates the word-card guide layout and places it at anchor 5 with
 * bottom gravity, using GuidePage's offsets.
 */
package com.cyvorio.rc.modules.playnative.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * 单词卡引导页
 */
public class EnglishWordCardGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_english_word_card_guide, null);
    }

    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
