/*
 * Renders a multi-step calculation question: the equation with the student's steps coloured one by
 * one, and below it the first attempt, the correct steps and an optional written analysis. Each of
 * these areas is a QuestionTextView. Its TextBuilder is handed to renderAnswers, which turns
 * answer lists into steps through AnswerChecker.buildAnswerItems and passes them to the builder as
 * two "="-joined block attributes, one for texts and one for colours. Only onQuestionIconClick
 * binds data. onReadingItemClick and setOnItemClickListener do nothing, and fillAnswer is stored
 * but never read.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.commons.dialog.AnswerChecker;
import com.cyvorio.rc.commons.player.question.EquationQuestionView;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

public class HWDegenerateCalculationQuestionView extends FrameLayout implements OverviewItemListener {

    private QuestionTextView questionView;

    private LinearLayout bottomLayout;

    private LinearLayout firstAnswerLayout;

    private LinearLayout rightAnswerLayout;

    private LinearLayout analysisLayout;

    private QuestionTextView firstAnswerView;

    private QuestionTextView rightAnswerView;
    private QuestionTextView analysisView;

    /**
     * Kept as hex strings because renderAnswers concatenates them into the colour attribute
     * string.
     */
    private String correctColor = "#44cdfc";

    private String wrongColor = "#ff6666";

    public HWDegenerateCalculationQuestionView(@NonNull Context context) {
        super(context);
        initViews();
    }


    public HWDegenerateCalculationQuestionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    boolean fillAnswer = true;

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        this.fillAnswer = isFillAnswer;
    }

    private void initViews() {
        // Inflates directly into this view with this as the parent, so no separate addView is
        // needed before the lookups.
        View.inflate(getContext(), R.layout.hw_question_degeneration, this);

        questionView = (QuestionTextView) findViewById(com.cyvorio.dotread.R.id.question_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerView = (QuestionTextView) findViewById(R.id.tv_first_answer);
        rightAnswerView = (QuestionTextView) findViewById(R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    @Override
    public void onQuestionIconClick(View view, Question item, String cacheId) {
        try {
            // The main question builder is read-only at 16dp. Before a redo it shows answers,
            // after a redo it shows currentAnswers. Both are checked against rightAnswers, with
            // shortQuestion as the formula.
            TextBuilder textBuilder = questionView.getBuilder(item.question).setFontSize(16 * Units.ONE_DP).setEditable(false);
            if (item.redoTimes <= 0) {
                renderAnswers(textBuilder, item.answers, item.rightAnswers, item.shortQuestion);
            } else {
                //上一次作答
                renderAnswers(textBuilder, item.currentAnswers, item.rightAnswers, item.shortQuestion);
            }

            // Default state. The block below sets the final visibility when the bottom block is
            // shown, and leaves both rows hidden when it is not.
            bottomLayout.setVisibility(VISIBLE);
            rightAnswerLayout.setVisibility(GONE);
            firstAnswerLayout.setVisibility(GONE);

            // The first-attempt and correct-answer rows do not use item.question. They render a
            // built paragraph holding one equation made from shortQuestion, with a single fill-in
            // blank whose id is 1.
            String questionContent = "#{\"type\":\"para_begin\",\"style\":\"math_text\"}#" +
                    "#{\"type\":\"delivery_equation\",\"content\":\"" +item.shortQuestion+"\"," +
                    "\"blank_list\":[{\"type\":\"blank\",\"size\":\"delivery_blank\",\"id\":\"1\",\"class\":\"fillin\"}]}#" +
                    "#{\"type\":\"para_end\"}#";
            // Both builders are created even when their rows end up hidden. Only the rows that are
            // shown go through renderAnswers, which calls build().
            TextBuilder firstBuilder = firstAnswerView.getBuilder(questionContent).setFontSize(16 * Units.ONE_DP).setEditable(false);
            TextBuilder rightBuilder = rightAnswerView.getBuilder(questionContent).setFontSize(16 * Units.ONE_DP).setEditable(false);

            //底部
            if (item.redoTimes <= 0 && !item.hasAnswer) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(VISIBLE);

                if (item.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(VISIBLE);
                    renderAnswers(firstBuilder, item.answers, item.rightAnswers, item.shortQuestion);
                } else {
                    firstAnswerLayout.setVisibility(GONE);
                }

                if (item.hasAnswer) {
                    rightAnswerLayout.setVisibility(VISIBLE);
                    // rightAnswers is passed as both the user list and the right list. The
                    // analysis is set only on this branch, so it is never touched when no correct
                    // answer is available.
                    renderAnswers(rightBuilder, item.rightAnswers, item.rightAnswers, item.shortQuestion);
                    setAnalysis(item.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(GONE);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReadingItemClick(View view, Question2 item, String cacheId) {

    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener itemClickListener) {

    }

    /**
     * Hides the analysis row for a null or empty explanation. Otherwise it renders the text
     * read-only at 14dp in a fixed colour.
     */
    private void setAnalysis(String answerExplain) {
        if (TextUtils.isEmpty(answerExplain)) {
            analysisLayout.setVisibility(GONE);
        } else {
            analysisLayout.setVisibility(VISIBLE);
            analysisView.getBuilder(answerExplain).setEditable(false).setFontSize(14 * Units.ONE_DP).setTextColor(0xff6d7887).build();
        }
    }

    /**
     * Resets the builder, then joins each step's text into one string and each step's verdict into
     * a parallel colour string, each entry led by "=". For example, steps "3+4" (correct) and "8"
     * (wrong) give "=3+4=8" and "=#44cdfc=#ff6666". Both strings are set as block attributes 20000
     * and 20001 before build().
     */
    private void renderAnswers(TextBuilder textBuilder, List<BlankAnswer> userAnswers, List<BlankAnswer> rightAnswer,
                               String formula) {
        textBuilder.reset();
        textBuilder.setEditable(false);
        List<String> userAnswerStrs = extractAnswerTexts(userAnswers);
        List<String> rightAnswerStrs = extractAnswerTexts(rightAnswer);
        List<EquationQuestionView.EquationStep> equations = AnswerChecker.buildAnswerItems(userAnswerStrs, rightAnswerStrs, formula);

        StringBuffer stringBuffer = new StringBuffer();
        StringBuffer colorBuffer = new StringBuffer();

        for (int i = 0; i < equations.size(); i++) {
            EquationQuestionView.EquationStep equation = equations.get(i);
            String content = equation.text;
            stringBuffer.append("=" + content);
            if (equation.correct) {
                colorBuffer.append("=" + correctColor);
            } else {
                colorBuffer.append("=" + wrongColor);
            }
        }
        // If AnswerChecker returns no steps, the text attribute stays empty, but the colour
        // attribute still gets one wrong-colour entry.
        if (TextUtils.isEmpty(colorBuffer)) {
            colorBuffer.append("=" + wrongColor);
        }
        textBuilder.setBlockAttribute(20000, stringBuffer.toString());
        textBuilder.setBlockAttribute(20001, colorBuffer.toString());
        textBuilder.build();

    }

    /**
     * Copies each BlankAnswer's content in list order. A null list throws here, and the caller's
     * catch absorbs it.
     */
    private List<String> extractAnswerTexts(List<BlankAnswer> answers) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < answers.size(); i++) {
            result.add(answers.get(i).content);
        }
        return result;
    }
}
