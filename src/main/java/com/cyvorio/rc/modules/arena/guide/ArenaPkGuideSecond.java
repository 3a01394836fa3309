/*
 * Describes a guide page that inflates the second PK guide layout and places itself at the bottom
 * anchor. It is shifted by 5 dp in pixels, reports a height of 80, and holds its target view.
 */
package com.cyvorio.rc.modules.arena.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * PK场引导第二页
 *
 */
public class ArenaPkGuideSecond extends GuidePage {
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_arena_pk_guide_2, null);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getOffsetX() {
        return DensityUtils.dip2px(5.0F);
    }

    @Override
    public int getHeight() {
        return 80;
    }

    /** The view this page points at, of the several that the guide highlights. */
    private View anchorView;

    /**
     * Returns this so the call can be chained where the guide pages are assembled.
     */
    public ArenaPkGuideSecond setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public View getAnchorView() {
        return anchorView;
    }
}
