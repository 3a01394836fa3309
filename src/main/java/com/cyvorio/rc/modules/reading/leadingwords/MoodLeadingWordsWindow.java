/*
 * Speech bubble for mood lines: a single centred TextView on the mood dialog-box drawable, placed
 * and attached by the RoleLeadingWordsWindow base.
 */
package com.cyvorio.rc.modules.reading.leadingwords;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.level.ReadingWord;
import com.cyvorio.rc.student.pk.R;

public class MoodLeadingWordsWindow extends RoleLeadingWordsWindow {
    public MoodLeadingWordsWindow(BaseFragment<MainNavigationFragment> fragment,
                                  RelativeLayout parentLayout, int leftMargin, int topMargin, ReadingWord wordData) {
        super(fragment, parentLayout, leftMargin, topMargin, wordData);
        // This subclass takes its context from fragment.getContext(), while the other bubbles use
        // getActivity().
        TextView textView = new TextView(fragment.getContext());
        textView.setBackgroundResource(R.drawable.reading_dialogbox_mood);
        // Concatenating with "" turns any value into text; a null word is shown as "null".
        textView.setText(wordData.word + "");
        textView.setTextSize(11);
        // setEms(6) fixes the bubble width at six ems, so longer lines wrap instead of widening
        // it.
        textView.setEms(6);
        textView.setTextColor(Color.parseColor("#728ca3"));
        textView.setGravity(Gravity.CENTER);
        addView(textView);
        setFocusable(false);
    }
}
