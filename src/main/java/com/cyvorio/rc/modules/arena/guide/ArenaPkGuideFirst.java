/*
 * Describes one page of the arena PK guide. It inflates its own layout without a parent and asks
 * to sit at the bottom anchor. It is shifted horizontally by 5 dp converted to pixels, reports a
 * height of 80, and carries the view it points at.
 */
package com.cyvorio.rc.modules.arena.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * PK场引导
 *
 */
public class ArenaPkGuideFirst extends GuidePage {
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_arena_pk_guide_1, null);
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
     * Returns this so the setter can be chained where the page is built.
     */
    public ArenaPkGuideFirst setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public View getAnchorView() {
        return anchorView;
    }
}
