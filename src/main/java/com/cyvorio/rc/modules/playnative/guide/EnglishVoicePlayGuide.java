/*
 * Supplies a GuidePage that inflates the voice-play guide layout and places it at anchor 1 with
 * bottom gravity.
 */
package com.cyvorio.rc.modules.playnative.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * 语音播放引导页
 */
public class EnglishVoicePlayGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_english_voice_play_guide, null);
    }

    @Override
    public int getAnchor() {
        return 1;
    }

    @Override
    public int getOffsetX() {
        // The 53 dp horizontal offset is converted to pixels for the current screen density.
        return DensityUtils.dip2px(53);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
