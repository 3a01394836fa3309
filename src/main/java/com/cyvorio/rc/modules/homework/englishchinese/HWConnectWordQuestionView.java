/*
 * Shows a word-connecting question: the question text, the student's sentence built from one
 * answer item, an optional row of choice tags, and optional first-attempt and right-answer rows.
 * Each sentence comes from QuestionTextUtils.fillAnswer, given answerContent, the first answer
 * item's id as a string and its words with every '|' replaced by a space. The student's sentence
 * takes one color from isRight as a whole, while the first-attempt row always uses redColor and
 * the right-answer row always uses blueColor.
 */
package com.cyvorio.rc.modules.homework.englishchinese;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.HomeworkQuestion.QuestionData;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.TagGroupView;

public class HWConnectWordQuestionView extends FrameLayout implements QuestionView {

    /**
     * Color for a right sentence and for the right-answer row.
     */
    private int blueColor = 0xff44cdfc;

    /**
     * Color for a wrong sentence and for the first-attempt row.
     */
    private int redColor = 0xffff6666;

    private QuestionTextView questionView;

    private QuestionTextView myAnswerView;

    private LinearLayout bottomLayout;

    private LinearLayout firstAnswerLayout;

    private LinearLayout rightAnswerLayout;

    private QuestionTextView firstAnswerView;

    private QuestionTextView rightAnswerView;

    private TagGroupView tagGroup;

    private TextView descView;

    public HWConnectWordQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWConnectWordQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        this.addView(View.inflate(getContext(), R.layout.hw_question_connect_word, null));
        questionView = (QuestionTextView) findViewById(R.id.question_content);
        myAnswerView = (QuestionTextView) findViewById(R.id.tv_my_answer);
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
            //渲染问题
            questionView.getTextEnv().setFontScale(0.8f);
            // Only the font scale is set before the question text is built; editing is not turned
            // off here, unlike in the other question views.
            questionView.getBuilder().setText(questionData.content).build();
            //我的答案
            String myAnswer;
            if (questionData.reviseCount <= 0) {
                // A null or empty answer list leaves the answer blank.
                if (questionData.firstAnswers == null || questionData.firstAnswers.isEmpty()) {
                    myAnswer = "";
                } else {
                    myAnswer = QuestionTextUtils.fillAnswer(questionData.answerContent, questionData.firstAnswers.get(0).id+"", questionData.firstAnswers.get(0).words
                            .replace("|", " "));
                }
            } else {
                // The revised list has no null or empty check, so a missing revision list throws
                // into the catch and nothing below is rendered.
                myAnswer = QuestionTextUtils.fillAnswer(questionData.answerContent, questionData.reviseAnswers.get(0).id+"", questionData.reviseAnswers.get(0).words
                        .replace("|", " "));
            }
            //判断答案是否正确，显示不同颜色
            if (questionData.isRight) {
                // The color comes from the single isRight flag, not from comparing words, so the
                // whole sentence is one color.
                myAnswerView.getBuilder().setTextColor(blueColor);
            } else {
                myAnswerView.getBuilder().setTextColor(redColor);
            }
            //渲染答案
            myAnswerView.getBuilder().setText(myAnswer).build();
            //选项
            if (questionData.choices != null && questionData.choices.size() > 0) {
                descView.setVisibility(View.VISIBLE);
                tagGroup.setVisibility(View.VISIBLE);
                // Each choice's content becomes one tag, in list order.
                int length = questionData.choices.size();
                String[] strings = new String[length];
                for (int i = 0; i < length; i++) {
                    strings[i] = questionData.choices.get(i).content;
                }
                tagGroup.setTags(strings);
            } else {
                // With no choices both the description and the tag group hide, so earlier tags do
                // not stay visible.
                descView.setVisibility(View.GONE);
                tagGroup.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            // Rows start hidden and are reopened only by their own conditions below.
            firstAnswerLayout.setVisibility(View.GONE);
            // The bottom area hides only with no revision and no right answer to show.
            if (questionData.reviseCount <= 0 && !questionData.showRightAnswer) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (questionData.reviseCount > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // When firstAnswers is null or empty the row is made visible but left unfilled.
                    if (questionData.firstAnswers != null && !questionData.firstAnswers.isEmpty()) {
                        // Built the same way as the student's sentence, from the first item of
                        // firstAnswers.
                        String firstAnswerText = QuestionTextUtils.fillAnswer(
                                questionData.answerContent, questionData.firstAnswers.get(0).id+"",
                                questionData.firstAnswers.get(0).words.replace("|", " "));
                        // Bottom rows use size 13 and fixed colors: redColor for the first attempt
                        // regardless of whether it was right.
                        firstAnswerView.getBuilder().setFontSize(13);
                        firstAnswerView.getBuilder().setTextColor(redColor);
                        firstAnswerView.getBuilder().setText(firstAnswerText).build();
                    }
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }

                if (questionData.showRightAnswer) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    // Only null is checked here, so an empty rightAnswers list throws at get(0)
                    // into the catch.
                    if (questionData.rightAnswers != null) {
                        String rightAnswer = QuestionTextUtils.fillAnswer(
                                questionData.answerContent, questionData.rightAnswers.get(0).id+"",
                                questionData.rightAnswers.get(0).words.replace("|", " "));
                        rightAnswerView.getBuilder().setFontSize(13);
                        rightAnswerView.getBuilder().setTextColor(blueColor);
                        rightAnswerView.getBuilder().setText(rightAnswer).build();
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
}
