package com.cyvorio.rc.modules.arena.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * PK场引导第三页
 *
 */
public class ArenaPkGuideThird extends GuidePage {
    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_arena_pk_guide_3, null);
    }

    @Override
    public int getAnchor() {
        // Unlike the first two pages, this page sits above its target.
        return ANCHOR_TOP;
    }

    @Override
    public int getOffsetX() {
        // Negative offset, so the arrow moves the opposite way from the first two pages.
        return DensityUtils.dip2px(-5.0F);
    }

    @Override
    public int getHeight() {
        return 80;
    }

    /** The view this page points at, of the several that the guide highlights. */
    private View anchorView;

    public ArenaPkGuideThird setAnchorView(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    public View getAnchorView() {
        return anchorView;
    }
}
