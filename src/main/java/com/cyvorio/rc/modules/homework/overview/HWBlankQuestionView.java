/*
 * Renders a fill-in-the-blank question in a homework overview: the question body with answers
 * placed into its blanks, plus a bottom panel with the first attempt, the correct answers and an
 * explanation. Each show method gets a TextBuilder from a QuestionTextView and passes it through
 * fillAnswers or fillAnswersById. Those methods reset the builder and attach one TextSpanInfo per
 * blankId, and the caller then builds it. The isFillAnswer flag decides whether answers go into
 * the body at all. Each show method catches exceptions and only prints them, so a failure leaves
 * the later views unchanged.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.model.TextSpanInfo;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.modules.play.AnswerMatcher;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class HWBlankQuestionView extends FrameLayout implements OverviewItemListener {
    private QuestionTextView questionContent;
    private LinearLayout bottomLayout;
    private LinearLayout firstAnswerLayout;
    private LinearLayout rightAnswerLayout;
    private QuestionTextView firstAnswerText;
    private QuestionTextView rightAnswerText;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisText;

    /**
     * Used for spans whose answer matches, for two-space placeholders, for every createAnswerSpan
     * span, and as the right-answer panel's text color.
     */
    private int rightColor = 0xFF44CDFC;
    /**
     * Used for non-matching spans and as the first-attempt panel's text color.
     */
    private int wrongColor = 0xFFFF6666;
    /**
     * True by default from both constructors; when false the body is built without answers, and
     * onQuestionIconClick also makes its editable spans non-focusable.
     */
    boolean isFillAnswer;

    public HWBlankQuestionView(Context context) {
        super(context);
        isFillAnswer = true;
        initViews();
    }

    public HWBlankQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isFillAnswer = true;
        initViews();
    }

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }

    /**
     * The layout is inflated without a parent, then added as a child. The IDs come from two R
     * classes, so both resource sets must define them.
     */
    protected void initViews() {
        addView(inflate(getContext(), R.layout.hw_question_blank, null));
        questionContent = (QuestionTextView) findViewById(com.cyvorio.dotread.R.id.question_content);
        bottomLayout = (LinearLayout)findViewById(com.cyvorio.rc.student.pk.R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout)findViewById(com.cyvorio.rc.student.pk.R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout)findViewById(com.cyvorio.rc.student.pk.R.id.ll_hw_bottom_right_answer);
        firstAnswerText = (QuestionTextView)findViewById(com.cyvorio.rc.student.pk.R.id.tv_first_answer);
        rightAnswerText = (QuestionTextView)findViewById(com.cyvorio.rc.student.pk.R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(com.cyvorio.rc.student.pk.R.id.ll_hw_bottom_analysis);
        analysisText = (QuestionTextView) findViewById(com.cyvorio.rc.student.pk.R.id.id_analysis);
    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener listener) {
        // item clicks are not handled by this view
    }

    /**
     * With redoTimes > 0 the body shows currentAnswers while the first-attempt row shows answers;
     * otherwise the body shows answers. The bottom panel is hidden only when there was no redo and
     * hasAnswer is false.
     */
    @Override
    public void onQuestionIconClick(View touchView, Question question, String id) {
        try {
            // Runs before getBuilder with the same touchView and id; onReadingItemClick does not
            // make this call.
            questionContent.resetCache(touchView, id);
            TextBuilder questionContentTb =  questionContent.getBuilder(touchView, id, question.question).setFontSize(Units.ONE_DP * 16);
            if (isFillAnswer){
                if (question.redoTimes <= 0) {
                    // -1 means fillAnswers makes no setFontSize call for the body.
                    fillAnswers(questionContent, questionContentTb, question.answers, question.rightAnswers, -1);
                }else {
                    fillAnswers(questionContent, questionContentTb, question.currentAnswers, question.rightAnswers, -1);
                }
            }
            questionContentTb.build();
            if (!isFillAnswer){
                // Done after build: each editable span of the body is set non-focusable.
                List<EditableSpan> editableSpans = questionContent.getEditableList();
                for (int i = 0; i < editableSpans.size(); i++){
                    editableSpans.get(i).setFocusable(false);
                }
            }
            // Puts the panel in a known state before the decision below overrides it.
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);

            String rightRefer = question.shortQuestion;
            String firstRefer = question.shortQuestion;

            // The "right"/"first" prefixes keep these builder keys distinct from the body's id.
            TextBuilder rightAnswerTb = rightAnswerText.getBuilder(touchView, "right"+id, rightRefer).setTextColor(rightColor);
            TextBuilder firstAnswerTb = firstAnswerText.getBuilder(touchView, "first"+id, firstRefer).setTextColor(wrongColor);

            // Example: redoTimes 0 with hasAnswer false hides the whole panel; redoTimes 2 with
            // hasAnswer false shows only the first-attempt row.
            if (question.redoTimes <= 0 && !question.hasAnswer) {
                bottomLayout.setVisibility(GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (question.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // 13 becomes a font size of 13 × Units.ONE_DP; spans are colored by
                    // createOptionSpan against rightAnswers.
                    fillAnswers(firstAnswerText, firstAnswerTb, question.answers, question.rightAnswers, 13);
                    firstAnswerTb.build();
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (question.hasAnswer) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    fillAnswers(rightAnswerText, rightAnswerTb, question.rightAnswers, question.rightAnswers, 13);
                    rightAnswerTb.build();
                    // The explanation is shown only in this branch; the else branch hides it.
                    setAnalysis(question.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                    analysisLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Question2 counterpart of onQuestionIconClick, with originAnswerItems, currentAnswerItems,
     * rightAnswerItems and flag in place of answers, currentAnswers, rightAnswers and hasAnswer.
     * Spans are left focusable when isFillAnswer is false. setAnalysis runs whenever the bottom
     * panel is shown.
     */
    @Override
    public void onReadingItemClick(View touchView, Question2 question, String id) {
        try {
            String rightRefer = question.shortQuestion;
            String firstRefer = question.shortQuestion;

            TextBuilder questionContentTb = questionContent.getBuilder(touchView, id, question.question).setFontSize(Units.ONE_DP * 16);
            if (isFillAnswer){
                if (question.redoTimes <= 0) {
                    fillAnswers(questionContent, questionContentTb, question.originAnswerItems, question.rightAnswerItems, -1);
                }else {
                    fillAnswers(questionContent, questionContentTb, question.currentAnswerItems, question.rightAnswerItems, -1);
                }
            }
            questionContentTb.build();

            TextBuilder rightAnswerTb = rightAnswerText.getBuilder(touchView, "right" + id, rightRefer).setTextColor(rightColor);
            TextBuilder firstAnswerTb = firstAnswerText.getBuilder(touchView, "first" + id, firstRefer).setTextColor(wrongColor);

            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);

            if (question.redoTimes <= 0 && !question.flag) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (question.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    fillAnswers(firstAnswerText, firstAnswerTb, question.originAnswerItems, question.rightAnswerItems, 13);
                    firstAnswerTb.build();
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (question.flag) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    fillAnswers(rightAnswerText, rightAnswerTb,question.rightAnswerItems, question.rightAnswerItems, 13);
                    rightAnswerTb.build();
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
                setAnalysis(question.answerExplain);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AnswerMatcher.matchesAnswer picks the color, which is stored through setIndex. The text is
     * the content before the first '|', e.g. "cat|cats" gives "cat"; empty content leaves the text
     * unset. A null choice gives a rightColor placeholder of two spaces.
     */
    public TextSpanInfo createOptionSpan(BlankAnswer choice, List<BlankAnswer> rightChoices) {
        TextSpanInfo info = new TextSpanInfo();
        if (choice != null) {
            if (AnswerMatcher.matchesAnswer(choice, rightChoices)) {
                info.setIndex(rightColor);
            } else {
                info.setIndex(wrongColor);
            }
            if (!TextUtils.isEmpty(choice.content)){
                if (choice.content.contains("|")){
                    info.setText(choice.content.split("\\|")[0]);
                }else{
                    info.setText(choice.content);
                }
            }
        } else {
            info.setIndex(rightColor);
            info.setText("  ");
        }
        return info;
    }

    /**
     * A non-empty list gets one span per choice, compared against rightChoices. An empty but
     * non-null list gives every blankId in rightChoices the two-space placeholder. A null list
     * leaves tb only reset. A textSize > 0 sets textSize × Units.ONE_DP.
     */
    public void fillAnswers(QuestionTextView textView, TextBuilder tb, List<BlankAnswer> choices, List<BlankAnswer> rightChoices, int textSize) {
        resetBuilder(textView, tb);
        if (choices != null) {
            if (textSize > 0) {
                tb.setFontSize(Units.ONE_DP * textSize);
            }
            if (choices.size() > 0){
                for (BlankAnswer choice : choices) {
                    TextSpanInfo span = createOptionSpan(choice, rightChoices);
                    tb.setSpanInfo(choice.blankId, span);
                }
            } else {
                for (BlankAnswer choice : rightChoices) {
                    TextSpanInfo span = createOptionSpan(null, rightChoices);
                    tb.setSpanInfo(choice.blankId, span);
                }
            }
        }
    }

    /**
     * Both fill methods call this first; textView is not used.
     */
    public void resetBuilder(QuestionTextView textView, TextBuilder tb) {
        tb.reset();
        tb.setEditable(false);
    }

    /**
     * Null or empty text hides the row; otherwise the text is built non-editable at 14 ×
     * Units.ONE_DP in a fixed color.
     */
    private void setAnalysis(String analysis) {
        if (TextUtils.isEmpty(analysis))
            analysisLayout.setVisibility(View.GONE);
        else {
            analysisLayout.setVisibility(View.VISIBLE);
            analysisText.getBuilder(analysis).setEditable(false).setFontSize(Units.ONE_DP * 14).setTextColor(0xFF6D7887).build();
        }
    }

    /**
     * Walks rightChoices and looks up the student's entry by blankId, so every correct blank gets
     * a span. Example: right blanks 1 and 2 with choices only for blank 2 gives blank 1 a
     * placeholder and blank 2 the student's text.
     */
    public void fillAnswersById(QuestionTextView textView, TextBuilder tb, List<BlankAnswer> choices, List<BlankAnswer> rightChoices,
                                int textSize) {
        resetBuilder(textView, tb);
        if (choices != null) {
            if (textSize > 0){
                tb.setFontSize(Units.ONE_DP * textSize);
            }
            for (BlankAnswer choice : rightChoices){
                TextSpanInfo span = createAnswerSpan(findOptionById(choices, choice.blankId));
                tb.setSpanInfo(choice.blankId, span);
            }
        }
    }

    /**
     * Returns the first entry with this blankId, or null, which createAnswerSpan turns into a
     * placeholder.
     */
    private BlankAnswer findOptionById(List<BlankAnswer> choices, int id) {
        for (BlankAnswer choice : choices) {
            if (choice.blankId == id) {
                return choice;
            }
        }
        return null;
    }

    /**
     * Uses the same text rules as createOptionSpan, without matching, so every span is rightColor.
     */
    public TextSpanInfo createAnswerSpan(BlankAnswer choice) {
        TextSpanInfo info = new TextSpanInfo();
        if (choice != null) {
            info.setIndex(rightColor);
            if (!TextUtils.isEmpty(choice.content)){
                if (choice.content.contains("|")){
                    info.setText(choice.content.split("\\|")[0]);
                }else{
                    info.setText(choice.content);
                }
            }
        } else {
            info.setIndex(rightColor);
            info.setText("  ");
        }
        return info;
    }

    /**
     * The body places answers by blankId through fillAnswersById, all in rightColor. The bottom
     * rows follow onQuestionIconClick, but no explanation is set.
     */
    public void showAnswersById(View touchView, Question question, String id) {
        try {
            questionContent.resetCache(touchView, id);
            TextBuilder questionContentTb =  questionContent.getBuilder(touchView, id, question.question).setFontSize(Units.ONE_DP * 16);

            if (isFillAnswer){
                if (question.redoTimes <= 0) {
                    fillAnswersById(questionContent, questionContentTb,question.answers, question.rightAnswers, -1);
                }else {
                    fillAnswersById(questionContent, questionContentTb,question.currentAnswers, question.rightAnswers, -1);
                }
            }
            questionContentTb.build();

            String rightRefer = question.shortQuestion;
            String firstRefer = question.shortQuestion;

            TextBuilder rightAnswerTb = rightAnswerText.getBuilder(touchView, "right" + id, rightRefer).setTextColor(rightColor);
            TextBuilder firstAnswerTb = firstAnswerText.getBuilder(touchView, "first" + id, firstRefer).setTextColor(wrongColor);

            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);

            if (question.redoTimes <= 0 && !question.hasAnswer) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (question.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    fillAnswers(firstAnswerText, firstAnswerTb, question.answers, question.rightAnswers, 13);
                    firstAnswerTb.build();
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (question.hasAnswer) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    fillAnswers(rightAnswerText, rightAnswerTb, question.rightAnswers, question.rightAnswers, 13);
                    rightAnswerTb.build();
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
