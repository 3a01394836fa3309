/*
 * Shows a choice question and records which option the user taps. Each option view carries its
 * integer position as its tag and a TextView as its first child. onClick moves the highlight to
 * the tapped item and writes that choice's text into the focused blank when the base class has
 * one, otherwise into textAnswer. getAnswer relies on the base class JSON serialization.
 */
package com.cyvorio.rc.modules.play;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.modules.play.question.QuestionView;
import com.cyvorio.rc.student.pk.R;

public class PlayChoiceQuestionView extends QuestionView implements View.OnClickListener {

    private LinearLayout choiceContent;

    /**
     * The highlighted option view; null until the first tap.
     */
    private View selectedView;

    public PlayChoiceQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        super.initView();
        inflate(getContext(), R.layout.layout_question_choice, this);
        questionContent = (QuestionTextView) findViewById(R.id.question_content);
        choiceContent = (LinearLayout) findViewById(R.id.choice_content);
    }

    @Override
    public String getAnswer() {
        return super.getAnswer();
    }

    @Override
    public void onClick(View v) {

        int position = (Integer)v.getTag();
        // Tapping the option that is already selected does nothing. A tap on position 2 while
        // position 0 is selected clears item 0, highlights item 2 and takes
        // choiceList.get(2).content.
        if(selectedView == null || Integer.parseInt(selectedView.getTag().toString()) != position) {
            setItemSelected(selectedView, false);
            selectedView = v;
            setItemSelected(selectedView, true);
            if(currentBlank != null){
                currentBlank.setText(questionBean.choiceList.get(position).content);
            }else {
                textAnswer = questionBean.choiceList.get(position).content;
            }
        }
    }

    /**
     * Selected items get the selected state and white text, and unselected ones get the
     * color_3196fe text color. Null views and views that are not a LinearLayout are ignored, which
     * lets onClick pass a null selectedView on the first tap.
     */
    public void setItemSelected(View view, boolean selected) {
        if(view == null) return;

        if(selected) {
            if(view instanceof LinearLayout) {
                LinearLayout itemLayout = (LinearLayout)view;
                itemLayout.setSelected(true);
                TextView textView = (TextView)itemLayout.getChildAt(0);
                textView.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            if(view instanceof LinearLayout) {
                LinearLayout itemLayout = (LinearLayout)view;
                itemLayout.setSelected(false);
                TextView textView = (TextView)itemLayout.getChildAt(0);
                textView.setTextColor(getResources().getColor(R.color.color_3196fe));
            }
        }
    }
}
