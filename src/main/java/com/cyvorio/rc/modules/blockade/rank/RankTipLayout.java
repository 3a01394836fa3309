/*
 * Specialises RcTitleBar only in how its hint dot is made: initTipView takes the view from
 * getTipVew, sizes it as an 8dp square at the right edge, stores it in the inherited hintView
 * field, adds it and hides it.
 */
package com.cyvorio.rc.modules.blockade.rank;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.app.widget.CircleHintView;
import com.cyvorio.rc.commons.widgets.RcTitleBar;

public class RankTipLayout extends RcTitleBar {

    public RankTipLayout(Context context) {
        super(context);
    }


    @Override
    protected void initTipView() {
        CircleHintView tipVew = getTipVew();
        // small hint dot in the top right corner, hidden until needed
        RelativeLayout.LayoutParams tipLp = new RelativeLayout.LayoutParams(DensityUtils.dip2px(8), DensityUtils.dip2px(8));
        // The 10dp right and 13dp top margins keep the dot inside the corner rather than flush
        // against the edges.
        tipLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tipLp.rightMargin = DensityUtils.dip2px(10);
        tipLp.topMargin = DensityUtils.dip2px(13);
        hintView = tipVew;
        addView(hintView, tipLp);
        hintView.setVisibility(View.GONE);

    }
}
