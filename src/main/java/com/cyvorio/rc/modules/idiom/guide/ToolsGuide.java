/*
 * A guide page for the idiom map tools. It inflates its layout, draws over its target and fits at
 * the start, with no offsets.
 */
package com.cyvorio.rc.modules.idiom.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * 成语地图道具引导
 */
public class ToolsGuide extends GuidePage {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_idiom_guide_map_tools, null);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_OVER;
    }

    @Override
    public int getFitPosition() {
        return FIT_START;
    }

}
