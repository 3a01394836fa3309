package com.cyvorio.rc.modules.playnative.base.question.newword;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsabex.framework.http.NameValuePair2;
import com.cyvorio.rc.base.bean.WordDetail;
import com.cyvorio.rc.base.utils.ColorUtils;
import com.cyvorio.rc.commons.core.scoring.VoxResult;
import com.cyvorio.rc.commons.dialog.PinyinToneConverter;
import com.cyvorio.rc.student.pk.R;

public class NewWordThreeView extends NewWordBaseView {

    public NewWordThreeView(Context context) {
        super(context);
    }

    public NewWordThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewWordThreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        spellView = (TextView) findViewById(R.id.word_spell);
        contentView = (TextView) findViewById(R.id.word_content);
        titleView = spellView;
        applyTypeface();
    }

    /**
     * Restores the default spelling colour after scored colouring.
     */
    public void resetSpellColor() {
        spellView.setTextColor(Color.parseColor("#4f6372"));
    }

    /**
     * Colours parts of the spelling by per-phone score and sets the score background on the
     * content view.
     */
    public void setQuestionResult(VoxResult result) {
        SpannableString spellString = new SpannableString(wordInfo.spellNote);
        if (result.phoneDetails != null) {
            // Matching uses the tone-free copy but spans are set on the toned spelling, so both
            // strings must keep the same character positions.
            String noToneSpell = PinyinToneConverter.getInstance().removeToneMarks(wordInfo.spellNote);
            for (int i = 0; i < result.phoneDetails.size(); i++) {
                NameValuePair2 pair = result.phoneDetails.get(i);
                String spell = pair.getName();
                // The detail value must be an integer string, otherwise parseInt throws.
                int color = Integer.parseInt(pair.getValue());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.getPhoneColor(color));
                if (noToneSpell.contains(spell)) {
                    // Only the first occurrence is coloured, e.g. "ang" in "zhang" gives start 2
                    // and a span over 2 to 5.
                    int start = noToneSpell.indexOf(spell);
                    int end = noToneSpell.indexOf(spell);
                    spellString.setSpan(colorSpan, start, end + spell.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        spellView.setText(spellString);
        // Background and text colour both follow the overall score.
        contentView.setBackgroundResource(ColorUtils.getResultIconRes(result.overall));
        contentView.setTextColor(ColorUtils.getScoreColor(result.overall));
    }

    @Override
    public void setWordInfo(WordDetail wordDetail) {
        super.setWordInfo(wordDetail);
    }
}
