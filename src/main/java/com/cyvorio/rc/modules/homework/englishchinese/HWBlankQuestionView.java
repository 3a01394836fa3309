/*
 * Shows a fill-in-the-blank question whose blanks are coloured by AnswerChecker.isBlankRight
 * against rightAnswers, plus an optional bottom area with the first attempt and the right answer.
 * setData picks the list to mark, registers one BlankStyle per answer id through renderOptions,
 * and only then builds the text, so the styles are already in the text environment when build
 * runs. The bottom views go through the same renderOptions path at font size 13, and the
 * right-answer view is marked against rightAnswers itself.
 */
package com.cyvorio.rc.modules.homework.englishchinese;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.coretext.style.BlankStyle;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.HomeworkQuestion.OptionItem;
import com.cyvorio.rc.base.bean.HomeworkQuestion.QuestionData;
import com.cyvorio.rc.commons.dialog.AnswerChecker;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

/**
 * Description : 填空题
 */
public class HWBlankQuestionView extends FrameLayout implements QuestionView {

    /**
     * Color int for blanks that AnswerChecker.isBlankRight accepts and for the right-answer row
     * text.
     */
    private int blueColor = 0xff44cdfc;

    /**
     * Color int for rejected blanks and for the first-attempt row text.
     */
    private int redColor = 0xffff6666;

    private QuestionTextView questionView;

    private LinearLayout bottomLayout;

    private LinearLayout firstAnswerLayout;

    private LinearLayout rightAnswerLayout;

    private QuestionTextView firstAnswerView;

    private QuestionTextView rightAnswerView;

    public HWBlankQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWBlankQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        this.addView(View.inflate(getContext(), R.layout.hw_question_blank, null));
        questionView = (QuestionTextView) findViewById(R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);

    }

    @Override
    public void setData(QuestionData questionData) {
        try {
            // A reviseCount of zero or less marks the first attempt; any revision marks
            // reviseAnswers instead. The -1 size keeps the current font size, because
            // renderOptions only sets sizes above zero.
            if (questionData.reviseCount <= 0) {
                renderOptions(questionView, questionData.firstAnswers, questionData.rightAnswers, -1);
            } else {
                renderOptions(questionView, questionData.reviseAnswers, questionData.rightAnswers, -1);
            }
            questionView.getTextEnv().setFontScale(0.8f);
            questionView.getBuilder().setText(questionData.content).build();
            bottomLayout.setVisibility(View.VISIBLE);
            // Both rows are hidden first and reopened only by their own condition below, so a
            // second setData call cannot leave a row from the earlier data showing.
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);
            rightAnswerView.getBuilder().setTextColor(blueColor);
            firstAnswerView.getBuilder().setTextColor(redColor);
            // The bottom area hides only when there is no revision and no right answer to show;
            // e.g. reviseCount 2 with showRightAnswer false shows the first-attempt row alone.
            if (questionData.reviseCount <= 0 && !questionData.showRightAnswer) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (questionData.reviseCount > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    renderOptions(firstAnswerView, questionData.firstAnswers, questionData.rightAnswers, 13);
                    // Both bottom rows build the same answerContent text and differ only in the
                    // blank styles registered just before.
                    firstAnswerView.getBuilder().setText(questionData.answerContent).build();
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }

                if (questionData.showRightAnswer) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    renderOptions(rightAnswerView, questionData.rightAnswers, questionData.rightAnswers, 13);
                    rightAnswerView.getBuilder().setText(questionData.answerContent).build();
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setQuestionTag(String tag) {
        questionView.getTextEnv().setTag(tag);
    }

    public BlankStyle createOptionStyle(OptionItem option, List<OptionItem> answerList) {
        BlankStyle style = new BlankStyle();
        if (AnswerChecker.isBlankRight(option, answerList)) {
            style.setColor(blueColor);
        } else {
            style.setColor(redColor);
        }
        style.setContent(option.text);
        return style;
    }

    /**
     * Resets the view, then for a non-null list applies moreTextSize when it is positive and
     * registers one style per option id; a null list leaves the view with no blank styles at all.
     */
    public void renderOptions(QuestionTextView questionView, List<OptionItem> list,
                              List<OptionItem> answerList, int moreTextSize) {
        resetTextView(questionView);
        if (list != null) {
            if (moreTextSize > 0) {
                questionView.getBuilder().setFontSize(moreTextSize);
            }
            for (OptionItem option : list) {
                BlankStyle style = createOptionStyle(option, answerList);
                questionView.getTextEnv().setBlankStyle(option.id, style);
            }
        }
    }

    /**
     * Called first by renderOptions so that each render starts without styles left from an earlier
     * one.
     */
    public void resetTextView(QuestionTextView questionView) {
        questionView.getTextEnv().clearBlankStyles();
        questionView.getBuilder().setEditable(false);
    }

}
