/*
 * Renders a true/false question and the result panel beneath it. Each bind method builds the
 * question text into questionView through a TextBuilder and puts a √ or × mark at span key 1 for
 * the chosen answer ("1" or "0"). It then calls build() and shows or hides the first-attempt,
 * right-answer and analysis rows of the bottom panel. onQuestionIconClick and onReadingItemClick
 * colour the mark by comparing it with the right answer, while bindQuestionBeanSimple always uses
 * rightColor and sets no analysis. Child views are looked up once in initViews, which both
 * constructors call, and are reused on each bind.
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
import com.solsabex.coretext.model.TextSpanInfo;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.student.pk.R;

public class HWJudgeQuestionView extends FrameLayout implements OverviewItemListener {

    private QuestionTextView questionView;

    private LinearLayout choiceContainer;  //选项布局

    private LinearLayout bottomLayout;  //下面显示区域
    private LinearLayout firstAnswerLayout;//第一次做的结果显示区域
    private LinearLayout rightAnswerLayout; //正确答案区域
    private LinearLayout analysisLayout; //解析区域

    private TextView rightAnswerText; //正确答案
    private QuestionTextView analysisView;//解析区域
    private TextView firstAnswerText; //第一次答案

    /**
     * Text color for the right-answer row and for a mark that matches the right answer; the simple
     * mode also uses it for every mark.
     */
    private int rightColor = -12268036;

    /**
     * Color for a mark that differs from the right answer and for the first-attempt text.
     */
    private int wrongColor = -39322;


    public HWJudgeQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWJudgeQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates hw_question_judge into this frame and caches its child views; every bind method
     * relies on these fields, which both constructors set by calling this.
     */
    protected void initViews() {
        addView(View.inflate(getContext(), R.layout.hw_question_judge, null));
        questionView = (QuestionTextView) findViewById(com.cyvorio.dotread.R.id.question_content);
        choiceContainer = (LinearLayout) findViewById(com.cyvorio.dotread.R.id.choice_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        rightAnswerText = (TextView) findViewById(R.id.tv_right_answer);
        firstAnswerText = (TextView) findViewById(R.id.tv_first_answer);
        analysisLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }


    /**
     * The color goes in through setIndex and the glyph through setText. Example: answer "0" with
     * rightAnswer "1" gives wrongColor and "×"; answer "1" with rightAnswer "1" gives rightColor
     * and "√". A null rightAnswer never counts as a match. Any answer other than "1" or "0" gets
     * empty text and wrongColor unless it equals rightAnswer.
     */
    public TextSpanInfo buildMarkWithCompare(String answer, String rightAnswer) {
        TextSpanInfo markSpan = new TextSpanInfo();
        markSpan.setVisible(false);
        /** 和答案比较，用不同的颜色标记*/
        if (rightAnswer != null && rightAnswer.equals(answer)) {
            markSpan.setIndex(rightColor);
        } else {
            markSpan.setIndex(wrongColor);
        }
        /** 设置正确错误标记*/
        if ("1".equals(answer)) {
            markSpan.setText("√");
        } else if ("0".equals(answer)) {
            markSpan.setText("×");
        } else {
            markSpan.setText("");
        }
        return markSpan;
    }

    /**
     * Resets the builder and turns editing off; both fill methods call it before placing their
     * span at key 1.
     */
    public void resetTextView(QuestionTextView textView, TextBuilder coreTextBuilder) {
        coreTextBuilder.reset();
        coreTextBuilder.setEditable(false);
    }

    /**
     * Only prepares the builder; the caller must still call build() for the mark to be rendered.
     */
    public void fillCompareContent(QuestionTextView textView, TextBuilder coreTextBuilder, String originText, String rightAnswer) {
        resetTextView(textView, coreTextBuilder);
        coreTextBuilder.setSpanInfo(1, buildMarkWithCompare(originText, rightAnswer));
    }

    @Override
    public void setIsFillAnswer(boolean fillAnswer) {

    }

    /**
     * Bind entry for a Question. When redoTimes is 0 or less, originAnswer is marked; above 0,
     * writtenCurrentAnswer is marked; both are compared with writtenRightAnswer.
     */
    @Override
    public void onQuestionIconClick(View view, Question questionBean, String yhdXml) {

        try {
            TextBuilder coreTextBuilder = questionView.getBuilder(view, yhdXml, questionBean.question)
                    .setFontSize(16 * Units.ONE_DP).setEditable(false);
            if (questionBean.redoTimes <= 0) {
                fillCompareContent(questionView, coreTextBuilder, questionBean.originAnswer, questionBean.writtenRightAnswer);

            } else {
                fillCompareContent(questionView, coreTextBuilder, questionBean.writtenCurrentAnswer, questionBean.writtenRightAnswer);
            }
            coreTextBuilder.build();

            // The bottom panel appears when the answer is revealed (hasAnswer) or the question was
            // redone; otherwise the whole panel is hidden.
            if (questionBean.hasAnswer || questionBean.redoTimes > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (questionBean.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // The first-attempt row is shown only after a redo, always in wrongColor
                    // whatever originAnswer holds.
                    firstAnswerText.setTextColor(wrongColor);
                    if ("1".equals(questionBean.originAnswer)) {
                        firstAnswerText.setText("√\ufe0f");
                    } else if ("0".equals(questionBean.originAnswer)) {
                        firstAnswerText.setText("×\ufe0f");
                    } else {
                        firstAnswerText.setText("");
                    }
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (questionBean.hasAnswer) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    rightAnswerText.setTextColor(rightColor);
                    // Any value other than "1", null included, shows × here, whereas the
                    // question's mark shows empty text for such values.
                    if ("1".equals(questionBean.writtenRightAnswer)) {
                        rightAnswerText.setText("√");
                    } else {
                        rightAnswerText.setText("×");
                    }
                    // Analysis is refreshed only when hasAnswer is true; otherwise the analysis
                    // row keeps the visibility it had from an earlier bind.
                    setAnalysis(questionBean.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            } else {
                bottomLayout.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same as fillCompareContent, but the mark carries no comparison with a right answer.
     */
    public void fillMarkContent(QuestionTextView textView, TextBuilder coreTextBuilder, String userAnswer) {
        resetTextView(textView, coreTextBuilder);
        coreTextBuilder.setSpanInfo(1, buildMark(userAnswer));
    }

    /**
     * Mark for the simple mode: always rightColor, √ for "1", × for "0", and empty text otherwise.
     */
    public TextSpanInfo buildMark(String answer) {
        TextSpanInfo markSpan = new TextSpanInfo();
        markSpan.setVisible(false);
        markSpan.setIndex(rightColor);
        /** 设置正确错误标记*/
        if ("1".equals(answer)) {
            markSpan.setText("√");
        } else if ("0".equals(answer)) {
            markSpan.setText("×");
        } else {
            markSpan.setText("");
        }
        return markSpan;
    }

    /**
     * Same flow as onQuestionIconClick for a Question2: originText, currentText and rightText take
     * the place of the Question answers, and flag takes the place of hasAnswer.
     */
    @Override
    public void onReadingItemClick(View view, Question2 questionBean, String yhdXml) {

        try {
            TextBuilder coreTextBuilder = questionView.getBuilder(view, yhdXml, questionBean.question)
                    .setFontSize(16 * Units.ONE_DP).setEditable(false);
            if (questionBean.redoTimes <= 0) {
                fillCompareContent(questionView, coreTextBuilder, questionBean.originText, questionBean.rightText);

            } else {
                fillCompareContent(questionView, coreTextBuilder, questionBean.currentText, questionBean.rightText);
            }
            coreTextBuilder.build();
            if (questionBean.flag || questionBean.redoTimes > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (questionBean.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    firstAnswerText.setTextColor(wrongColor);
                    if ("1".equals(questionBean.originText)) {
                        firstAnswerText.setText("√\ufe0f");
                    } else if ("0".equals(questionBean.originText)) {
                        firstAnswerText.setText("×\ufe0f");
                    } else {
                        firstAnswerText.setText("");
                    }
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (questionBean.flag) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    rightAnswerText.setTextColor(rightColor);
                    if ("1".equals(questionBean.rightText)) {
                        rightAnswerText.setText("√");
                    } else {
                        rightAnswerText.setText("×");
                    }
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
                // Unlike onQuestionIconClick, the analysis is set whenever the bottom panel is
                // shown, whether or not flag is true.
                setAnalysis(questionBean.answerExplain);
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener itemClickListener) {

    }

    /**
     * Hides the analysis row for null or empty text; otherwise it builds the text into
     * analysisView at 14dp in a fixed color.
     */
    private void setAnalysis(String answerExplain) {
        if (TextUtils.isEmpty(answerExplain)) {
            analysisLayout.setVisibility(View.GONE);
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
            analysisView.getBuilder(answerExplain).setEditable(false).setFontSize(14 * Units.ONE_DP).setTextColor(0xFF6D7887).build();
        }
    }

    // 只显示作答结果，不显示解析
    public void bindQuestionBeanSimple(View view, Question questionBean, String yhdXml) {
        // Same panel logic as onQuestionIconClick, but the mark comes from buildMark and
        // setAnalysis is never called, so the analysis row keeps its previous state.
        try {
            TextBuilder coreTextBuilder = questionView.getBuilder(view, yhdXml, questionBean.question)
                    .setFontSize(16 * Units.ONE_DP).setEditable(false);
            if (questionBean.redoTimes <= 0) {
                fillMarkContent(questionView, coreTextBuilder, questionBean.originAnswer);

            } else {
                fillMarkContent(questionView, coreTextBuilder, questionBean.writtenCurrentAnswer);
            }
            coreTextBuilder.build();


            if (questionBean.hasAnswer || questionBean.redoTimes > 0) {
                bottomLayout.setVisibility(View.VISIBLE);
                if (questionBean.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    firstAnswerText.setTextColor(wrongColor);
                    if ("1".equals(questionBean.originAnswer)) {
                        firstAnswerText.setText("√\ufe0f");
                    } else if ("0".equals(questionBean.originAnswer)) {
                        firstAnswerText.setText("×\ufe0f");
                    } else {
                        firstAnswerText.setText("");
                    }
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (questionBean.hasAnswer) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    rightAnswerText.setTextColor(rightColor);
                    if ("1".equals(questionBean.writtenRightAnswer)) {
                        rightAnswerText.setText("√");
                    } else {
                        rightAnswerText.setText("×");
                    }
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            } else {
                bottomLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
