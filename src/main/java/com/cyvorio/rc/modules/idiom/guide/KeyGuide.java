/*
 * A guide page for the idiom map key, with an optional title text. setText must be called before
 * createView, because the text is applied only while the view is being inflated. If the text is
 * empty, the layout's own title stays. The page anchors at the bottom, fits at the end, and is
 * offset by -10 dp horizontally and 11 dp vertically, both converted to pixels.
 */
package com.cyvorio.rc.modules.idiom.guide;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

/**
 * 成语地图钥匙引导
 */
public class KeyGuide extends GuidePage {

    private TextView titleView;
    private String text;

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_idiom_guide_map_key, null);
        titleView = (TextView) view.findViewById(R.id.tv_guide_title);
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
        return view;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return FIT_END;
    }

    @Override
    public int getOffsetX() {
        return com.solsabex.framework.utils.DensityUtils.dip2px(-10f);
    }

    @Override
    public int getOffsetY() {
        return com.solsabex.framework.utils.DensityUtils.dip2px(11f);
    }
}
