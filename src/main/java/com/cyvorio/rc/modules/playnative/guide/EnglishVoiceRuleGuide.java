/*
 * Supplies a GuidePage that inflates the voice-rule guide, widens its container to the screen
 * width minus 32 dp, and places it at anchor 5 with bottom gravity and a -60 dp vertical offset.
 */
package com.cyvorio.rc.modules.playnative.guide;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * 语音规则引导页
 */
public class EnglishVoiceRuleGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_english_voice_rule_guide, null);
        // The cast requires layout_container to sit inside a LinearLayout in this layout; any
        // other parent throws ClassCastException.
        LinearLayout.LayoutParams
                layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_container).getLayoutParams();
        DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
        // Width in pixels: a 1080-pixel-wide screen at density 3 gives 1080 - 96 = 984.
        layoutParams.width = dm.widthPixels - DensityUtils.dip2px(32);
        return view;
    }

    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getOffsetY() {
        return DensityUtils.dip2px(-60);
    }
}
