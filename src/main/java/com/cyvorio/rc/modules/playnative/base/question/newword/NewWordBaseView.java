/*
 * A ScrollView base for word cards that holds the WordDetail and its spelling, content and title
 * views. Subclasses assign those views in onFinishInflate, and setWordInfo and applyTypeface
 * dereference them. showScoreTip shows a guide dialog once per type.
 */
package com.cyvorio.rc.modules.playnative.base.question.newword;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.WordDetail;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.modules.util.FontManager;

public class NewWordBaseView extends ScrollView {

    protected TextView contentView;

    public TextView spellView;

    public TextView titleView;

    public WordDetail wordInfo = new WordDetail();

    public NewWordBaseView(Context context) {
        super(context);
    }

    public NewWordBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewWordBaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void applyTypeface() {
        // If font loading fails, the stack trace is printed and the view keeps its default
        // typeface.
        try {
            contentView.setTypeface(FontManager.getTypeface());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void showScoreTip(Activity activity, int type) {
        // The flag is stored before the dialog is shown, so for type 2 the guide appears only
        // while "pref_word_score_tip2" is still false, i.e. once.
        if (!PrefsUtils.getBoolean("pref_word_score_tip" + type, false)) {
            PrefsUtils.putBoolean("pref_word_score_tip" + type, true);
            DialogHelper.showNewWordGuide(activity, titleView, type).show();
        }
    }

    public void setWordInfo(WordDetail wordDetail) {
        wordInfo = wordDetail;
        spellView.setText(wordInfo.spellNote);
        contentView.setText(wordInfo.firstLetter);
    }
}
