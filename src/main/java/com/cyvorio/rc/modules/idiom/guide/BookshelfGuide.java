/*
 * A guide page for the idiom map bookshelf. It inflates its layout, anchors to the top of its
 * target, fits at the end, and shifts by -7 dp on the vertical axis.
 */
package com.cyvorio.rc.modules.idiom.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * 成语地图书架引导
 */
public class BookshelfGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_idiom_guide_map_bookshelf, null);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_TOP;
    }

    @Override
    public int getFitPosition() {
        return FIT_END;
    }

    @Override
    public int getOffsetY() {
        return DensityUtils.dip2px(-7f);
    }
}
