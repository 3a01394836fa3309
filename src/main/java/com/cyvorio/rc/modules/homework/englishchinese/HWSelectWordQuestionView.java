/*
 * Shows a select-word question whose blanks hold the student's chosen words, each coloured by
 * AnswerChecker.isWordRight against rightAnswers, with an optional tag row of choices and optional
 * first-attempt and right-answer rows. setData fills the tags, registers blank styles through
 * renderOptions, then builds the question text from content, so the styles are in the text
 * environment before build. The bottom rows reuse renderOptions at font size 13 and build
 * answerContent; the right-answer row is marked against rightAnswers itself.
 */
package com.cyvorio.rc.modules.homework.englishchinese;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.style.BlankStyle;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.HomeworkQuestion.OptionItem;
import com.cyvorio.rc.base.bean.HomeworkQuestion.QuestionData;
import com.cyvorio.rc.commons.dialog.AnswerChecker;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.TagGroupView;

import java.util.List;

public class HWSelectWordQuestionView extends FrameLayout implements QuestionView {

    /**
     * Color for words that AnswerChecker.isWordRight accepts.
     */
    private int blueColor = 0xff44cdfc;

    /**
     * Color for words it rejects.
     */
    private int redColor = 0xffff6666;

    private QuestionTextView questionView;

    private LinearLayout bottomLayout;

    private LinearLayout firstAnswerLayout;

    private LinearLayout rightAnswerLayout;

    private QuestionTextView firstAnswerView;

    private QuestionTextView rightAnswerView;

    private TagGroupView tagGroup;

    private TextView descView;

    public HWSelectWordQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWSelectWordQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        this.addView(View.inflate(getContext(), R.layout.hw_question_select_word, null));
        questionView = (QuestionTextView) findViewById(R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);
        descView = (TextView) findViewById(R.id.tv_choice_desc);
        tagGroup = (TagGroupView) findViewById(R.id.tagGroupView);
    }


    @Override
    public void setData(QuestionData questionData) {
        try {
            //选项
            if (questionData.choices != null && questionData.choices.size()>0) {
                // Each choice's content becomes one tag in list order; with no choices the
                // description and the tags hide.
                descView.setVisibility(View.VISIBLE);
                tagGroup.setVisibility(View.VISIBLE);
                int length = questionData.choices.size();
                String[] strings = new String[length];
                for (int i = 0; i < length; i++) {
                    strings[i] = questionData.choices.get(i).content;
                }
                tagGroup.setTags(strings);
            } else {
                descView.setVisibility(View.GONE);
                tagGroup.setVisibility(View.GONE);
            }
            //渲染问题
            questionView.getTextEnv().setFontScale(0.8f);
            // The list to mark is firstAnswers before any revision and reviseAnswers after one; a
            // null list skips renderOptions, so styles from an earlier call stay in the text
            // environment.
            if (questionData.reviseCount <= 0) {
                if (questionData.firstAnswers != null) {
                    renderOptions(questionView, questionData.firstAnswers, questionData.rightAnswers, -1);
                }
            } else {
                if (questionData.reviseAnswers != null) {
                    renderOptions(questionView, questionData.reviseAnswers, questionData.rightAnswers, -1);
                }
            }
            questionView.getBuilder().setText(questionData.content).build();
            bottomLayout.setVisibility(View.VISIBLE);
            // Rows start hidden and reopen only on their own conditions below.
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);
            //是否显示第一次作答及正确答案
            if (questionData.reviseCount <= 0 && !questionData.showRightAnswer) {
                // Hidden only with no revision and no right answer to show; e.g. reviseCount 0
                // with showRightAnswer true shows only the right-answer row.
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                //显示第一次作答
                if (questionData.reviseCount > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // With a null firstAnswers the row becomes visible but keeps whatever it last
                    // built.
                    if (questionData.firstAnswers != null) {
                        renderOptions(firstAnswerView, questionData.firstAnswers, questionData.rightAnswers, 13);
                        firstAnswerView.getBuilder().setText(questionData.answerContent).build();
                    }
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                //显示正确答案
                if (questionData.showRightAnswer) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    if (questionData.rightAnswers != null) {
                        // rightAnswers is marked against itself, so each word is checked against
                        // the list it came from.
                        renderOptions(rightAnswerView, questionData.rightAnswers, questionData.rightAnswers, 13);
                        rightAnswerView.getBuilder().setText(questionData.answerContent).build();
                    }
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

    /**
     * Colors one answer word by AnswerChecker.isWordRight and stores option.words as the style
     * content, where the blank view stores option.text.
     */
    public BlankStyle createOptionStyle(OptionItem option, List<OptionItem> answerList) {
        BlankStyle style = new BlankStyle();
        if (AnswerChecker.isWordRight(option, answerList)) {
            style.setColor(blueColor);
        } else {
            style.setColor(redColor);
        }
        style.setContent(option.words);
        return style;
    }

    /**
     * Clears old styles and disables editing, then for a non-null list sets moreTextSize when it
     * is positive and maps each option id to its style.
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
     * Called first by renderOptions so each render starts without styles from earlier ones.
     */
    public void resetTextView(QuestionTextView questionView) {
        questionView.getTextEnv().clearBlankStyles();
        questionView.getBuilder().setEditable(false);
    }
}
