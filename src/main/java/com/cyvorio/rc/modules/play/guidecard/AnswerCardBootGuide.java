/*
 * Supplies a guide page showing an HTML-styled answer-card hint in the shared boot layout; unlike
 * the other card guides, it leaves getOffsetY to GuidePage's default.
 */
package com.cyvorio.rc.modules.play.guidecard;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.widgets.guide.GuidePage;
import com.cyvorio.rc.student.pk.R;

public class AnswerCardBootGuide extends GuidePage{

    @Override
    public View createView(LayoutInflater inflater) {
        // With a null root, the root element's layout_ attributes are ignored.
        View view = inflater.inflate(R.layout.layout_play_question_boot,null);
        TextView bootText = (TextView) view.findViewById(R.id.boot_text);
        bootText.setText(Html.fromHtml("答案卡：<br>点击答案卡，直接获得本关的<font color='#44cdfc'>解答提示</font>和<br><font color='#44cdfc'>正确答案</font>哦"));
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

}
