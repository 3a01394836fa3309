/*
 * Supplies a GuidePage for the reading-question guide, placed at anchor 4, whose container is
 * sized from the screen before the view is returned.
 */
package com.cyvorio.rc.modules.playnative.guide;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * 阅读题引导页
 */
public class ReadingQuestionGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_reading_read_question_guide, null);
        // The cast requires layout_container to have a LinearLayout parent in this layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.layout_container).getLayoutParams();
        DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
        layoutParams.width = dm.widthPixels - DensityUtils.dip2px(24);
        // 高度按屏幕高度的一半计算
        int screenHeight = App.getInstance().getResources().getDisplayMetrics().heightPixels;
        // Example: a 1920-pixel-high screen at density 3 gives 960 - 285 = 675 pixels.
        layoutParams.height = screenHeight / 2 - DensityUtils.dip2px(95);
        // Only a bottom margin is set; left, top and right are zero.
        layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(65));
        return view;
    }

    @Override
    public int getAnchor() {
        return 4;
    }
}
