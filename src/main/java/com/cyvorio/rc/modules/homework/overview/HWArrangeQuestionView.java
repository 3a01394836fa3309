/*
 * Renders an arrange question: the question text with the student's placement, the option pool,
 * and an optional bottom area with the first attempt, the correct order and an explanation. Both
 * binding entry points, onQuestionIconClick and bindDropQuestion, first copy the question's
 * options into ArrangeOption objects and then drive several ArrangeResultLayouts from that one
 * list. They differ in how the main question area is drawn and in whether an explanation is shown.
 * The fillAnswer flag, set through setIsFillAnswer, is passed to every showDragDropResult call, so
 * it must be set before binding to have any effect.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.base.bean.question.QuestionOption;
import com.cyvorio.rc.commons.player.question.ArrangeAnswerView;
import com.cyvorio.rc.commons.widgets.arrange.ArrangeResultLayout;
import com.cyvorio.rc.commons.widgets.arrange.ArrangeTextParser;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

public class HWArrangeQuestionView extends FrameLayout implements OverviewItemListener {
    private ArrangeResultLayout questionLayout;
    private ArrangeResultLayout selectionLayout;
    private LinearLayout bottomLayout;
    private LinearLayout firstAnswerContainer;
    private LinearLayout rightAnswerContainer;
    private TextView titleText;
    private ArrangeResultLayout firstAnswerLayout;
    private ArrangeResultLayout rightAnswerLayout;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisView;
    /**
     * Package-private and true by default; it is read only at bind time, so changing it later does
     * not redraw anything already shown.
     */
    boolean fillAnswer = true;

    /**
     * Each constructor inflates the layout right away, so every child view exists as soon as the
     * view is built.
     */
    public HWArrangeQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWArrangeQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        fillAnswer = isFillAnswer;
    }

    protected void initViews() {
        // Inflated with no parent and then added as a child, so the XML root's layout attributes
        // are not resolved against this FrameLayout.
        View view = View.inflate(getContext(), R.layout.hw_question_arrange, null);
        addView(view);

        // Two of these ids come from the other R class; each must exist in the inflated layout, or
        // the field stays null and a later bind fails inside its try block.
        questionLayout = (ArrangeResultLayout)findViewById(com.cyvorio.dotread.R.id.question_content);
        selectionLayout = (ArrangeResultLayout) findViewById(R.id.selection_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerContainer = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerContainer = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerLayout = (ArrangeResultLayout) findViewById(R.id.tv_first_answer);
        rightAnswerLayout = (ArrangeResultLayout) findViewById(R.id.tv_right_answer);
        titleText = (TextView) findViewById(com.cyvorio.dotread.R.id.tv_arrange_title);
        analysisLayout = (LinearLayout)findViewById(R.id.ll_hw_bottom_analysis);
        analysisView=(QuestionTextView)findViewById(R.id.id_analysis);
    }

    @Override
    public void onQuestionIconClick(View fromView, Question question, String choice) {
        try {
            // Each option maps code to answer, item to label, type to index, packageId to tip and
            // isRight to extra. A null options list throws here, and the catch below then abandons
            // the whole bind.
            ArrangeAnswerView.ArrangeQuestion arrangeQuestion = new ArrangeAnswerView.ArrangeQuestion();
            arrangeQuestion.options = new ArrayList<ArrangeAnswerView.ArrangeOption>();
            for (int i = 0; i < question.options.size(); i++) {
                QuestionOption option = question.options.get(i);
                ArrangeAnswerView.ArrangeOption arrangeOption = new ArrangeAnswerView.ArrangeOption();
                arrangeOption.answer = option.code;
                arrangeOption.label = option.item;
                arrangeOption.index = option.type;
                arrangeOption.tip = option.packageId;
                arrangeOption.extra = option.isRight;
                arrangeQuestion.options.add(arrangeOption);
            }

            // The title is the text between tags in the question markup, not the whole question
            // string.
            titleText.setText(ArrangeTextParser.getTextBetweenTags(question.question));
            if (question.redoTimes <= 0) {
                questionLayout.showDragDropResult(question.question, arrangeQuestion.options,
                        question.currentAnswer, question.rightAnswer, fillAnswer);
            }else {
                questionLayout.showDragDropResult(question.question, arrangeQuestion.options,
                        question.currentAnswer, question.rightAnswer, fillAnswer);

            }

            selectionLayout.setSelectionAns(arrangeQuestion.options);

            // All three bottom parts are reset first because the view can be rebound; the checks
            // below then reopen only the parts that apply.
            bottomLayout.setVisibility(VISIBLE);
            rightAnswerContainer.setVisibility(GONE);
            firstAnswerContainer.setVisibility(GONE);
            // With no redo and no answer, the whole bottom area is hidden. redoTimes > 0 adds the
            // first attempt, drawn from originAnswer against rightAnswer. hasAnswer adds the
            // correct order and the explanation. For example, redoTimes 2 with hasAnswer false
            // shows only the first attempt.
            if (question.redoTimes <= 0 && !question.hasAnswer) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(VISIBLE);
                if (question.redoTimes > 0) {
                    firstAnswerContainer.setVisibility(VISIBLE);
                    firstAnswerLayout.showDragDropResult(question.question,
                            arrangeQuestion.options, question.originAnswer, question.rightAnswer,fillAnswer);
                } else {
                    firstAnswerContainer.setVisibility(GONE);
                }
                if (question.hasAnswer) {
                    rightAnswerContainer.setVisibility(VISIBLE);
                    // The correct order is drawn from rightAnswer alone, without the student's
                    // answer or fillAnswer.
                    rightAnswerLayout.showDragState(question.question,
                            arrangeQuestion.options, question.rightAnswer);
                    setAnalysis(question.answerExplain);
                } else {
                    rightAnswerContainer.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reading items and item-click listeners have no effect on this view.
     */
    @Override
    public void onReadingItemClick(View icon, Question2 question1, String choice) {

    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener mOnItemInnerClickListener) {

    }
    /**
     * A null or empty explanation hides its row; otherwise the text is built read-only at 14dp in
     * one fixed gray.
     */
    private void setAnalysis(String analysis){
        if(TextUtils.isEmpty(analysis)){
            analysisLayout.setVisibility(GONE);
        }else{
            analysisLayout.setVisibility(VISIBLE);
            analysisView.getBuilder(analysis).setEditable(false).setFontSize(14* Units.ONE_DP).setTextColor(0xff6d7887).build();
        }
    }

    /**
     * This binds the same way as onQuestionIconClick, except that the question area shows only the
     * current placement via showDropState, without the right answer or fillAnswer, and no
     * explanation is set even when hasAnswer is true.
     */
    public void bindDropQuestion(View fromView, Question question, String choice){
        try {
            ArrangeAnswerView.ArrangeQuestion arrangeQuestion = new ArrangeAnswerView.ArrangeQuestion();
            arrangeQuestion.options = new ArrayList<ArrangeAnswerView.ArrangeOption>();
            for (int i = 0; i < question.options.size(); i++) {
                QuestionOption option = question.options.get(i);
                ArrangeAnswerView.ArrangeOption arrangeOption = new ArrangeAnswerView.ArrangeOption();
                arrangeOption.answer = option.code;
                arrangeOption.label = option.item;
                arrangeOption.index = option.type;
                arrangeOption.tip = option.packageId;
                arrangeOption.extra = option.isRight;
                arrangeQuestion.options.add(arrangeOption);
            }

            titleText.setText(ArrangeTextParser.getTextBetweenTags(question.question));
            if (question.redoTimes <= 0) {
                questionLayout.showDropState(question.question, arrangeQuestion.options,
                        question.currentAnswer);
            }else {
                questionLayout.showDropState(question.question, arrangeQuestion.options,
                        question.currentAnswer);

            }

            selectionLayout.setSelectionAns(arrangeQuestion.options);

            bottomLayout.setVisibility(VISIBLE);
            rightAnswerContainer.setVisibility(GONE);
            firstAnswerContainer.setVisibility(GONE);
            if (question.redoTimes <= 0 && !question.hasAnswer) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(VISIBLE);
                if (question.redoTimes > 0) {
                    firstAnswerContainer.setVisibility(VISIBLE);
                    // The first attempt is still drawn with showDragDropResult and fillAnswer, the
                    // same as in onQuestionIconClick.
                    firstAnswerLayout.showDragDropResult(question.question,
                            arrangeQuestion.options, question.originAnswer, question.rightAnswer,fillAnswer);
                } else {
                    firstAnswerContainer.setVisibility(GONE);
                }
                if (question.hasAnswer) {
                    rightAnswerContainer.setVisibility(VISIBLE);
                    rightAnswerLayout.showDragState(question.question,
                            arrangeQuestion.options, question.rightAnswer);
                } else {
                    rightAnswerContainer.setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            // As in onQuestionIconClick, any failure is printed and the views stay partly updated.
            e.printStackTrace();
        }
    }
}
