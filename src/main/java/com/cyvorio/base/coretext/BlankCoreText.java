package com.cyvorio.base.coretext;

import android.text.TextUtils;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.EditableSpan;

import org.json.JSONObject;

/**
 * A blank of a question (a "blank" tag): the pupil types into it from the app's keyboards.
 * Its "length" is how many characters it is meant for.
 */
public class BlankCoreText extends EditableSpan {

    private int mTextLength;

    public BlankCoreText(TextBuilder textBuilder, String content) {
        super(textBuilder, content);
        try {
            mTextLength = new JSONObject(content).optInt("length", 0);
        } catch (Exception e) {
            mTextLength = 0;
        }
    }

    public int getTextLength() {
        return mTextLength;
    }

    public void insertText(String input) {
        String text = getText();
        setText((text == null ? "" : text) + input);
        changed();
    }

    /**
     * Takes off the last character, if any.
     */
    public void removeText() {
        String text = getText();
        if (!TextUtils.isEmpty(text)) {
            setText(text.substring(0, text.length() - 1));
            changed();
        }
    }

    public void breakLine() {
        insertText("\n");
    }

    private void changed() {
        getTextEnv().relayout();
        getTextEnv().getHost().requestLayout();
        postInvalidate();
    }
}
