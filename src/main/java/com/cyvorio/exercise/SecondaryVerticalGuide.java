/*
 * Builds a full-screen guide page. createView inflates the layout, fills the tip text with two
 * highlighted ranges and picks a background picture by subject. createView reads the top margin
 * and the subject code from plain fields, so setMarginTop and setSubjectType must be called before
 * it runs. The setters only store the values; changing them later has no effect unless
 * applyTipsText or applyGuideImage is called again.
 */
package com.cyvorio.exercise;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.common.ResourceHelper;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;

public class SecondaryVerticalGuide extends GuidePage {

    private int marginTop;
    private int subjectType;

    private TextView tipsText;
    private ImageView guideBg;

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_exercise_secondary_vertical_guide, null);
        // Inflating with a null parent drops the root's XML layout params, so match-parent params
        // are set here by hand.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tipsText = (TextView) view.findViewById(R.id.tips_text);
        guideBg = (ImageView) view.findViewById(R.id.guide_bg);
        applyTipsText();
        applyGuideImage();
        return view;
    }

    @Override
    public int getGuideMode() {
        return 2;
    }

    @Override
    public int getGuideType() {
        return 32;
    }

    public void applyTipsText() {
        SpannableString tipsString = new SpannableString("错题金矿场全新上线，订正错题、养成良好的\n学习习惯，更能获得超多奖励哦");
        // Highlights indices 0 to 4, the first five characters, because the end index is
        // exclusive.
        tipsString.setSpan(new ForegroundColorSpan(Color.parseColor("#f9dd54")), 0, 5,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Covers indices length-5 to length-2, so four characters are coloured and the final
        // character is not; the embedded line break counts as one character.
        tipsString.setSpan(new ForegroundColorSpan(Color.parseColor("#f9dd54")), tipsString.length() - 5,
                tipsString.length() - 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tipsText.setText(tipsString);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsText.getLayoutParams();
        // Example: a marginTop of 600 px, a status bar of 60 px and dip2px(90) returning 180 px
        // give a top margin of 360 px.
        layoutParams.setMargins(0, marginTop - ResourceHelper.getStatusBarHeight() - DensityUtils.dip2px(90.0f), 0,
                0);
        tipsText.setLayoutParams(layoutParams);
    }

    public void applyGuideImage() {
        switch (subjectType) {
            case 1:
                guideBg.setImageResource(R.drawable.exercise_math_correct_guide);
                break;
            case 2:
                guideBg.setImageResource(R.drawable.exercise_chinese_correct_guide);
                break;
            case 3:
                guideBg.setImageResource(R.drawable.exercise_english_correct_guide);
                break;
        }

    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }
}
