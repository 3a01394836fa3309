/*
 * Supplies a guide page showing an HTML-styled analysis-card hint in the shared boot layout; the
 * guide framework places it using the anchor, fit position and vertical offset returned below.
 */
package com.cyvorio.rc.modules.play.guidecard;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class AnalysisCardBootGuide extends GuidePage{

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_play_question_boot,null);
        TextView bootText = (TextView) view.findViewById(R.id.boot_text);
        // Html.fromHtml turns the br tag into a line break and the font tags into coloured spans.
        bootText.setText(Html.fromHtml("解析卡：<br>点击解析卡可以<font color='#44cdfc'>解答提示</font>，给你更多的思考空间哦"));
        return view;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getOffsetY() {
        return 100;
    }

}
