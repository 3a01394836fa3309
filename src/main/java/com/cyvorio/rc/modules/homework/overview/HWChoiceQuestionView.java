/*
 * Renders a multiple-choice question in a homework overview: the question text, one row per option
 * colored by its relation to the student's and the correct answers, and a bottom panel with the
 * first attempt, the correct answer and an explanation. Each show method hides every option row
 * and reveals one per option. It gets a code of 0, 1 or 2 from checkChoiceResult or
 * checkChoiceResultSimple and maps that code to a color resource for the option's letter and its
 * text. Exceptions are caught per call and printed, so a failure leaves the later views unset.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.model.Units;
import com.solsabex.framework.log.Logger;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

/**
 * Each show method hides all option rows and sets the bottom panel's visibility, so one instance
 * can display different questions in turn.
 */
public class HWChoiceQuestionView extends FrameLayout implements OverviewItemListener {

    private QuestionTextView questionContent;
    private LinearLayout choiceContainer;
    private LinearLayout bottomLayout;
    private LinearLayout firstAnswerLayout;
    private LinearLayout rightAnswerLayout;
    /**
     * Plain TextViews: the bottom panel shows raw choice strings, not built spans.
     */
    private TextView firstAnswerText;
    private TextView rightAnswerText;
    private LinearLayout analysisLayout;
    private QuestionTextView analysisText;

    boolean isFillAnswer;

    public HWChoiceQuestionView(Context context) {
        super(context);
        isFillAnswer = true;
        initViews();
    }

    public HWChoiceQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        isFillAnswer = true;
        initViews();
    }

    @Override
    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }

    /**
     * Inflates with this as the root, so the layout attaches directly. The child rows of
     * choiceContainer cap how many options can be shown.
     */
    protected void initViews() {
        inflate(getContext(), R.layout.hw_question_choice, this);
        questionContent = (QuestionTextView) findViewById(com.cyvorio.dotread.R.id.question_content);
        choiceContainer = (LinearLayout) findViewById(com.cyvorio.dotread.R.id.choice_content);

        bottomLayout = (LinearLayout)findViewById(com.cyvorio.rc.student.pk.R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout)findViewById(com.cyvorio.rc.student.pk.R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout)findViewById(com.cyvorio.rc.student.pk.R.id.ll_hw_bottom_right_answer);
        firstAnswerText = (TextView) findViewById(com.cyvorio.rc.student.pk.R.id.tv_first_answer);
        rightAnswerText = (TextView)findViewById(com.cyvorio.rc.student.pk.R.id.tv_right_answer);
        analysisLayout = (LinearLayout) findViewById(com.cyvorio.rc.student.pk.R.id.ll_hw_bottom_analysis);
        analysisText = (QuestionTextView) findViewById(com.cyvorio.rc.student.pk.R.id.id_analysis);
    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener listener) {
        // item clicks are not handled by this view
    }

    /**
     * 简单判断选项是否正确： 0 正确   ；1 错误    ：2 无答案
     * @param choice  为选择题填空以字母判断正确答案 ，如：A/B/C/D
     */
    public int checkChoiceResultSimple(String choice, List<BlankAnswer> expectChoices, List<BlankAnswer> userChoices,
                                 boolean isRightFlag, boolean hasSingleAnswer){
        // Despite the parameter names, the shown caller passes the student's items as
        // expectChoices and the correct items as userChoices. The method finds the first-list
        // entry containing this option and compares it with the second-list entry for the same
        // blankId.
        int result = 0 ;
        BlankAnswer rightAnswer = null;
        String sigleAnswer[] = {};
        // This is a substring match on the option code, and with several matches the last one
        // wins. Example: code "A" matches the choice "A|C", so sigleAnswer becomes ["A","C"].
        for (int i = 0; i < expectChoices.size(); i++){
            if (expectChoices.get(i).choice.contains(choice)){
                rightAnswer = expectChoices.get(i);
                sigleAnswer = rightAnswer.choice.split("\\|");
            }
        }
        // Code 2 means the option code appears in no entry of the first list.
        if (rightAnswer == null){
            return 2;
        }else{
            String rightAnswerInBlank = "";
            // Keeps the last second-list choice with the same blankId; it stays empty when none
            // shares it, and the result is then 1.
            for (int i = 0; i < userChoices.size(); i++){
                rightAnswerInBlank = userChoices.get(i).blankId ==  rightAnswer.blankId ? userChoices.get(i).choice : rightAnswerInBlank;
            }
            if (TextUtils.isEmpty(rightAnswerInBlank)){
                result = 1;
            }else{
                // Without a single answer, a blank containing the first '|' segment counts as
                // correct regardless of isRightFlag. Example: matched choice "A|C" with blank "A"
                // gives 0. With hasSingleAnswer true, "A" does not contain "A|C", so the result is
                // 1.
                if (!hasSingleAnswer && rightAnswerInBlank.contains(sigleAnswer[0])){
                    result = 0;
                }else{
                    // Logs the blank's text and the matched choice before the whole-string check.
                    Logger.d("devlog", "rightAnswerInBlank: " + rightAnswerInBlank + ",userAnswer.choices: " + rightAnswer.choice);
                    // The blank must contain the entire matched choice; even then, isRightFlag
                    // false makes the result 1.
                    if (rightAnswerInBlank.contains(rightAnswer.choice)){
                        result = isRightFlag ? 0 :  1;
                    }else{
                        result = 1;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Uses the same scan as checkChoiceResultSimple, without the '|' split. Example: answers
     * [{blank 1, "B"}] and rightAnswers [{blank 1, "B"}] give 0 for code "B" when isRightFlag is
     * true, and 1 when it is false. Code "A" gives 2, and rightAnswers holding "C" makes code "B"
     * give 1. Because contains is a substring test, a choice "AB" matches both "A" and "B".
     */
    public int checkChoiceResult(String choice, List<BlankAnswer> expectChoices, List<BlankAnswer> userChoices,
                                 boolean isRightFlag){
        int result = 0 ;
        BlankAnswer rightAnswer = null;
        for (int i = 0; i < expectChoices.size(); i++){
            rightAnswer = expectChoices.get(i).choice.contains(choice) ? expectChoices.get(i) : rightAnswer;
        }
        if (rightAnswer == null){
            return 2;
        }else{
            String rightAnswerInBlank = "";
            for (int i = 0; i < userChoices.size(); i++){
                rightAnswerInBlank = userChoices.get(i).blankId ==  rightAnswer.blankId ? userChoices.get(i).choice : rightAnswerInBlank;
            }
            if (TextUtils.isEmpty(rightAnswerInBlank)){
                result = 1;
            }else{
                if (rightAnswerInBlank.contains(rightAnswer.choice)){
                    result = isRightFlag ? 0 :  1;
                }else{
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Judges each option against answers, or against currentAnswers after a redo. The bottom panel
     * shows element 0 of answers as the first attempt and element 0 of rightAnswers as the correct
     * answer. The explanation is set only when hasAnswer is true.
     */
    @Override
    public void onQuestionIconClick(View touchView, Question question, String id) {
        try {
            questionContent.resetCache(touchView, id);
            questionContent.getBuilder(touchView, id, question.question).setFontSize(Units.ONE_DP * 16).setEditable(false).build();

            // Rows left visible by an earlier question with more options are hidden here.
            for (int i = 0; i < choiceContainer.getChildCount(); i++) {
                choiceContainer.getChildAt(i).setVisibility(View.GONE);
            }
            if (question.options != null) {
                for (int i = 0; i < question.options.size(); i++) {
                    // Row i serves option i. With more options than rows, getChildAt returns null
                    // and the next call throws into the catch, leaving later rows and the bottom
                    // panel unset.
                    LinearLayout choiceLayout = (LinearLayout) choiceContainer.getChildAt(i);
                    choiceLayout.setVisibility(View.VISIBLE);
                    TextView choiceView = (TextView) choiceLayout.findViewById(com.cyvorio.dotread.R.id.choice);
                    choiceView.setText(question.options.get(i).code + "");

                    QuestionTextView choiceContentView = (QuestionTextView) choiceLayout.findViewById(com.cyvorio.dotread.R.id.choice_detail);
                    // The key joins the option index and the question id, e.g. option 2 of id "q7"
                    // gives "choice-2-q7", so each row's builder has its own key.
                    choiceContentView.resetCache(touchView, "choice" + "-" + i + "-" + id);
                    TextBuilder choiceTb =  choiceContentView.getBuilder(touchView, "choice" + "-" + i + "-" + id,
                            question.options.get(i).item).setFontSize(Units.ONE_DP * 15).setEditable(false);
                    // Color mapping: 0 is color_44cdfc, 1 is color_ff6666, and 2 (the code is
                    // absent from the student's list) is color_787878.
                    if (question.redoTimes <= 0) {
                        int result = checkChoiceResult(question.options.get(i).code, question.answers, question.rightAnswers,
                                question.isRightFlag);
                        if (result == 0) {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                        }else if (result == 1) {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
                        } else {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                        }
                    } else {

                        int first_result = checkChoiceResult(question.options.get(i).code, question.currentAnswers, question.rightAnswers,
                                question.isRightFlag);
                        if (first_result == 0) {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                        } else if (first_result == 1) {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
                        } else {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                        }
                    }
                    choiceTb.build();
                }
            }

            // Both rows read only element 0, so an empty list throws into the catch.
            if (question.hasAnswer || question.redoTimes > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (question.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    firstAnswerText.setText(question.answers.get(0).choice);
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (question.hasAnswer) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    rightAnswerText.setText(question.rightAnswers.get(0).choice);
                    setAnalysis(question.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }else{
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Question2 counterpart that uses checkChoiceResultSimple with right and hasSingleAnswer. It
     * colors the first-attempt row by firstRight and lists every correct answer.
     */
    @Override
    public void onReadingItemClick(View touchView, Question2 question, String id) {
        try {
            questionContent.getBuilder(touchView, id, question.question).setFontSize(Units.ONE_DP * 16).setEditable(false).build();

            for (int i = 0; i < choiceContainer.getChildCount(); i++){
                choiceContainer.getChildAt(i).setVisibility(View.GONE);
            }
            if (question.questionItems != null) {
                for (int i = 0; i < question.questionItems.size(); i++) {
                    LinearLayout choiceLayout = (LinearLayout) choiceContainer.getChildAt(i);
                    choiceLayout.setVisibility(View.VISIBLE);
                    TextView choiceView = (TextView) choiceLayout.findViewById(com.cyvorio.dotread.R.id.choice);
                    choiceView.setText(question.questionItems.get(i).code + "");

                    QuestionTextView choiceContentView = (QuestionTextView) choiceLayout.findViewById(com.cyvorio.dotread.R.id.choice_detail);
                    TextBuilder choiceTb = choiceContentView.getBuilder(touchView, "choice" + "-" + i + "-" + id,
                            question.questionItems.get(i).item).setFontSize(Units.ONE_DP * 15).setEditable(false);
                    if (question.redoTimes <= 0) {
                        // Student items come first and correct items second, with the same color
                        // mapping as onQuestionIconClick.
                        int result = checkChoiceResultSimple(question.questionItems.get(i).code, question.originAnswerItems, question.rightAnswerItems,
                                question.right, question.hasSingleAnswer);
                        if (result == 0) {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                        } else if (result == 1) {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
                        } else {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                        }
                    } else {

                        int first_result = checkChoiceResultSimple(question.questionItems.get(i).code, question.currentAnswerItems,
                                question.rightAnswerItems, question.right, question.hasSingleAnswer);
                        if (first_result == 0) {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                        } else if (first_result == 1) {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
                        } else {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                        }
                    }
                    choiceTb.build();
                }
            }

            if (question.flag || question.redoTimes > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (question.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    firstAnswerText.setText(question.originAnswerItems.get(0).choice);
                    // firstRight alone sets the whole row's color, not a per-option check.
                    if (question.firstRight){
                        firstAnswerText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                    }else{
                        firstAnswerText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666));
                    }
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (question.flag) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    // Adds each non-empty choice after the first with the separator 或, and always
                    // keeps element 0. Example: ["A", "", "C"] gives "A或C".
                    String rightAnswer = question.rightAnswerItems.get(0).choice;
                    for (int i = 1; i < question.rightAnswerItems.size(); i++){
                        rightAnswer = TextUtils.isEmpty(question.rightAnswerItems.get(i).choice) ? rightAnswer
                                : rightAnswer + "或" + question.rightAnswerItems.get(i).choice;
                    }
                    rightAnswerText.setText(rightAnswer);
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
                // Runs whenever the bottom panel is shown, even when flag is false.
                setAnalysis(question.answerExplain);
            }else{
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks which options the student picked rather than whether they are right: code 2 is grey,
     * and codes 0 and 1 both use color_44cdfc. Both branches compare answers with rightAnswers, so
     * redoTimes does not change the coloring. No explanation is set here.
     */
    public void showSelectedChoices(View touchView, Question question, String id) {
        try {
            questionContent.getBuilder(touchView, id, question.question).setFontSize(Units.ONE_DP * 16).setEditable(false).build();

            for (int i = 0; i < choiceContainer.getChildCount(); i++){
                choiceContainer.getChildAt(i).setVisibility(View.GONE);
            }
            if (question.options != null) {
                for (int i = 0; i < question.options.size(); i++) {
                    LinearLayout choiceLayout = (LinearLayout) choiceContainer.getChildAt(i);
                    choiceLayout.setVisibility(View.VISIBLE);
                    TextView choiceView = (TextView) choiceLayout.findViewById(com.cyvorio.dotread.R.id.choice);
                    choiceView.setText(question.options.get(i).code + "");

                    QuestionTextView choiceContentView = (QuestionTextView) choiceLayout.findViewById(com.cyvorio.dotread.R.id.choice_detail);
                    choiceContentView.resetCache(touchView, "choice" + "-" + i + "-" + id);
                    TextBuilder choiceTb =  choiceContentView.getBuilder(touchView, "choice" + "-" + i + "-" + id,
                            question.options.get(i).item).setFontSize(Units.ONE_DP * 15).setEditable(false);
                    if (question.redoTimes <= 0) {
                        int result = checkChoiceResult(question.options.get(i).code, question.answers, question.rightAnswers, question.isRightFlag);
                        if (result == 2) {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                        } else {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                        }
                    } else {

                        int first_result = checkChoiceResult(question.options.get(i).code, question.answers, question.rightAnswers, question.isRightFlag);
                        if (first_result == 2) {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                        } else {
                            choiceView.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                            choiceTb.setTextColor(getContext().getResources().getColor(com.cyvorio.dotread.R.color.color_44cdfc));
                        }
                    }
                    choiceTb.build();
                }
            }

            // Same bottom-panel rules as onQuestionIconClick, without the explanation.
            if (question.hasAnswer || question.redoTimes > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (question.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    firstAnswerText.setText(question.answers.get(0).choice);
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (question.hasAnswer) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    rightAnswerText.setText(question.rightAnswers.get(0).choice);
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }else{
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null or empty text hides the explanation row; otherwise it is built non-editable at 14 ×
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
}
