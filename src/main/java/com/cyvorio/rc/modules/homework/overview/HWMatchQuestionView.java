/*
 * Renders a matching question through the blank-question layout and passes the user's answer and
 * the right answer to the text engine as a JSON block attribute. fillBlankContent builds a
 * QuestionTextView with a custom BlockFactory. When fillAnswer is true, it then attaches
 * {"rightAnswer":…,"userAnswer":…} built from the first entries of the two answer lists.
 * onQuestionIconClick fills the question and, depending on redoTimes and hasAnswer, the
 * first-attempt, right-answer and analysis rows. bindQuestionBeanSimple does the same without the
 * right answer and analysis, and userColor and fillAnswer carry over between binds.
 */
package com.cyvorio.rc.modules.homework.overview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.model.Units;
import com.cyvorio.base.coretext.BlankCoreText;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.question.BlankAnswer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.bean.question.Question2;
import com.cyvorio.rc.commons.BlockFactory;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HWMatchQuestionView extends FrameLayout implements OverviewItemListener {

    private QuestionTextView questionView;

    private LinearLayout bottomLayout;  //下面显示区域
    private LinearLayout firstAnswerLayout;//第一次做的结果显示区域
    private LinearLayout rightAnswerLayout; //正确答案区域
    private LinearLayout analysisLayout; //解析区域

    private QuestionTextView firstAnswerView;//第一次答案
    private QuestionTextView rightAnswerView;//正确答案

    private QuestionTextView analysisView;

    /**
     * Starts at 0; bindQuestionBeanSimple assigns it and nothing resets it. fillBlankContent
     * passes it to two block attributes only when it is greater than zero.
     */
    private int userColor;

    /**
     * When false, fillBlankContent builds the text without setting the answer attribute.
     */
    boolean fillAnswer = true;

    public HWMatchQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWMatchQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    public void setIsFillAnswer(boolean fillAnswer) {
        this.fillAnswer = fillAnswer;
    }

    protected void initViews() {
        addView(View.inflate(getContext(), R.layout.hw_question_blank, null));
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
    public void onQuestionIconClick(View view, Question questionBean, String yhdXml) {

        try {
            // When redoTimes is 0 or less, the original answers are shown; above 0, the current
            // ones are shown; each is compared with rightAnswers.
            if (questionBean.redoTimes <= 0) {
                fillBlankContent(questionView, questionBean.question, questionBean.answers, questionBean.rightAnswers);

            } else {
                fillBlankContent(questionView, questionBean.question, questionBean.currentAnswers, questionBean.rightAnswers);
            }

            // The rows are reset to a default first, so the branches below start from a known
            // state.
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);
            // The panel stays hidden only when the question was neither redone nor revealed.
            if (questionBean.redoTimes <= 0 && !questionBean.hasAnswer) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (questionBean.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    // The first-attempt row renders the whole question again with the original
                    // answers.
                    fillBlankContent(firstAnswerView, questionBean.question, questionBean.answers, questionBean.rightAnswers);
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }
                if (questionBean.hasAnswer) {
                    rightAnswerLayout.setVisibility(View.VISIBLE);
                    // rightAnswers is passed as both the user answer and the right answer, so the
                    // right answer also fills the userAnswer slot of the JSON.
                    fillBlankContent(rightAnswerView, questionBean.question, questionBean.rightAnswers, questionBean.rightAnswers);
                    setAnalysis(questionBean.answerExplain);
                } else {
                    rightAnswerLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReadingItemClick(View view, Question2 questionBean, String yhdXml) {

    }

    @Override
    public void setOnItemClickListener(HomeworkOverviewAdapter.ItemClickListener itemClickListener) {

    }

    /**
     * Builds the text into the given view at 15dp, read-only, with blank and paragraph-start
     * blocks made by the factory below; build() runs before the answer attribute is set on the
     * same builder. Only element 0 of each list is read, so rightAnswer must be non-empty whenever
     * answers is. An empty rightAnswer then throws, and the callers catch it.
     */
    private void fillBlankContent(QuestionTextView textView, String text, List<BlankAnswer> answers, List<BlankAnswer> rightAnswer) {

        CYSinglePageView.CoreTextBuilder coreTextBuilder = textView.getBuilder(text);
        coreTextBuilder.setFontSize(15 * Units.ONE_DP);
        if (userColor > 0) {
            coreTextBuilder.setBlockAttribute(2147483644, userColor + "");
            coreTextBuilder.setBlockAttribute(2147483645, userColor + "");

        }

        coreTextBuilder.setEditable(false);
        coreTextBuilder.setBlockFactory(new BlockFactory() {
            @Override
            protected <T extends Block> T createBlock(TextBuilder builder, String style, final String data) {
                // "blank" blocks get a BlankCoreText that adjusts its x, "para_begin" gets
                // DefaultStyleBlock, and any other style falls back to the factory default.
                if ("blank".equals(style)) {
                    return (T) new BlankCoreText(builder, data) {
                        @Override
                        public void setX(int x) {
                            // A Style_MONOPOLY block placed at x 0 is moved to the middle: a page
                            // width of 600 and a block width of 200 give leftOver 400 and x 200.
                            if (getAlignStyle() == Block.AlignStyle.Style_MONOPOLY
                                    && x == 0) {
                                int leftOver = getTextEnv().getPageWidth() - getWidth();
                                x = leftOver / 2;
                            }
                            super.setX(x);
                        }
                    };
                } else if ("para_begin".equals(style)) {
                    return (T) new DefaultStyleBlock(builder, data);
                }
                return super.createBlock(builder, style, data);
            }

        }).build();
        // An empty answers list sends empty strings for both fields.
        if (fillAnswer) {
            if (answers.size() > 0) {
                String userAnswer = answers.get(0).content;
                String rightAnswerString = rightAnswer.get(0).content;
                coreTextBuilder.setBlockAttribute(Integer.MAX_VALUE, buildAnswerJson(rightAnswerString, userAnswer));
            } else {
                coreTextBuilder.setBlockAttribute(Integer.MAX_VALUE, buildAnswerJson("", ""));
            }
        }
    }

    /**
     * Parses rightAnswer as a JSON object first; userAnswer is added only when it is non-empty. If
     * a string is not valid JSON object text, the exception is printed and the object keeps only
     * what was put before the failure, so a bad rightAnswer leaves it with no keys.
     */
    private String buildAnswerJson(String rightAnswer, String userAnswer) {
        JSONObject json = new JSONObject();
        try {
            json.put("rightAnswer", new JSONObject(rightAnswer));
            if(!TextUtils.isEmpty(userAnswer)){
                json.put("userAnswer", new JSONObject(userAnswer));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Hides the analysis row for null or empty text; otherwise it renders the text at 14dp in a
     * fixed color.
     */
    private void setAnalysis(String answerExplain) {
        if (TextUtils.isEmpty(answerExplain)) {
            analysisLayout.setVisibility(View.GONE);
        } else {
            analysisLayout.setVisibility(View.VISIBLE);
            analysisView.getBuilder(answerExplain).setEditable(false).setFontSize(14 * Units.ONE_DP).setTextColor(0xFF6D7887).build();

        }
    }

    // 只显示作答结果，不显示正确答案和解析
    public void bindQuestionBeanSimple(View view, Question questionBean, String yhdXml) {
        // Fills the question and first-attempt rows as onQuestionIconClick does, but hides both
        // the right-answer row and its inner view and never touches the analysis. It also sets
        // userColor, which then applies to every later fill in this view.
        try {
            userColor = -12268036;
            if (questionBean.redoTimes <= 0) {
                fillBlankContent(questionView, questionBean.question, questionBean.answers, questionBean.rightAnswers);

            } else {
                fillBlankContent(questionView, questionBean.question, questionBean.currentAnswers, questionBean.rightAnswers);
            }
            bottomLayout.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);
            firstAnswerLayout.setVisibility(View.GONE);
            if (questionBean.redoTimes <= 0 && !questionBean.hasAnswer) {
                bottomLayout.setVisibility(View.GONE);
            } else {
                bottomLayout.setVisibility(View.VISIBLE);
                if (questionBean.redoTimes > 0) {
                    firstAnswerLayout.setVisibility(View.VISIBLE);
                    fillBlankContent(firstAnswerView, questionBean.question, questionBean.answers, questionBean.rightAnswers);
                } else {
                    firstAnswerLayout.setVisibility(View.GONE);
                }

                rightAnswerLayout.setVisibility(View.GONE);
                rightAnswerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
