/*
 * Supplies the guide page announcing the free analysis and answer cards, reusing the shared boot
 * layout and the same anchor, fit position and offset values as the analysis-card guide.
 */
package com.cyvorio.rc.modules.play.guidecard;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class GiftCardBootGuide extends GuidePage{

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_play_question_boot,null);
        TextView bootText = (TextView) view.findViewById(R.id.boot_text);
        // The card counts are fixed text, not read from any stored balance.
        bootText.setText(Html.fromHtml("小象送给你<font color='#44cdfc'>4张</font>解析卡和<font color='#44cdfc'>2张</font>答案卡，下次<br>遇到困难时，不妨点击试试吧~"));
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
