/*
 * Shows a multiple-choice question: the question text, one option row per choice, and an optional
 * bottom area with the first attempt and the right answer. setData hides every option row, then
 * shows one row per choice and colours it by getChoiceState, which compares the student's list
 * (reviseAnswers after a revision, else firstAnswers) with rightAnswers. State 0 gets
 * color_44cdfc, 1 gets color_ff6666 and 2 gets color_787878, applied to both the letter and the
 * detail text.
 */
package com.cyvorio.rc.modules.homework.englishchinese;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.HomeworkQuestion.OptionItem;
import com.cyvorio.rc.base.bean.HomeworkQuestion.QuestionData;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

/**
 * Description : 选择题
 */
public class HWChoiceQuestionView extends FrameLayout implements QuestionView {

    private QuestionTextView questionView;

    private LinearLayout choiceContainer;

    private LinearLayout bottomLayout;

    private LinearLayout firstAnswerLayout;

    private LinearLayout rightAnswerLayout;

    /**
     * 第一次作答
     */
    private TextView firstAnswerText;

    /**
     * 答案
     */
    private TextView rightAnswerText;

    public HWChoiceQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWChoiceQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        View.inflate(getContext(), R.layout.hw_question_choice, this);
        questionView = (QuestionTextView) findViewById(R.id.question_content);
        choiceContainer = (LinearLayout) findViewById(R.id.choice_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        firstAnswerText = (TextView) findViewById(R.id.tv_first_answer);
        rightAnswerText = (TextView) findViewById(R.id.tv_right_answer);
    }


    /**
     * 获得其中一个选项的状态
     *
     * @param option     选项
     * @param optionList 所有选项的内容
     * @param ansewerlist 所有选项的正确答案
     * @return 0 正确，1 错误，2未选
     */
    public int getChoiceState(String option, List<OptionItem> optionList, List<OptionItem> ansewerlist) {
        int result;
        // Neither loop breaks, so when several items match, the last one wins.
        OptionItem choiceItem = null;
        //找到当前选项内容
        for (int i = 0; i < optionList.size(); i++) {
            if (optionList.get(i).answer.equals(option)) {
                choiceItem = optionList.get(i);
            }
        }
        // No item in the student's list carries this option letter, so the option was not chosen.
        if (choiceItem == null) {
            //未选
            return 2;
        }
        // Stays empty when no right-answer item shares the chosen item's id, which the check below
        // treats as wrong.
        String rightAnswer = "";
        //找到当前选项所对应的正确答案内容
        for (int i = 0; i < ansewerlist.size(); i++) {
            // Items are paired by id, so the student's item is checked only against the
            // right-answer item with the same id.
            if (ansewerlist.get(i).id == choiceItem.id) {
                rightAnswer = ansewerlist.get(i).answer;
            }
        }
        // Example: option "B", firstAnswers [{id 3, answer "B"}], rightAnswers [{id 3, answer
        // "C"}] gives 1; with right answer "B" it gives 0; option "A" gives 2 because no student
        // item has answer "A".
        if (TextUtils.isEmpty(rightAnswer)) {
            return 1;
        } else if (!rightAnswer.equals(choiceItem.answer)) {
            //错误
            return 1;
        } else {
            //正确
            return 0;
        }
    }

    /**
     * 设置选择题，动态确定最后有几个是可展示的
     */
    @Override
    public void setData(QuestionData questionData) {
        try {
            questionView.getTextEnv().setFontScale(0.8f);
            questionView.getBuilder().setEditable(false);
            questionView.getBuilder().setText(questionData.content);
            questionView.getBuilder().build();
            //选项默认隐藏
            for (int i = 0; i < choiceContainer.getChildCount(); i++) {
                // Every row starts hidden, so rows past the current number of choices stay hidden
                // when the view is filled again with fewer choices.
                choiceContainer.getChildAt(i).setVisibility(GONE);
            }
            if (questionData.choices != null) {
                for (int i = 0; i < questionData.choices.size(); i++) {
                    // Row i is taken by index, so the layout must hold at least as many rows as
                    // there are choices; a missing row gives null and the exception ends setData
                    // in the catch.
                    LinearLayout llChoice = (LinearLayout) choiceContainer.getChildAt(i);
                    llChoice.setVisibility(VISIBLE);
                    TextView tvChoice = (TextView) llChoice.findViewById(R.id.choice);
                    tvChoice.setText("" + questionData.choices.get(i).option);
                    QuestionTextView tvChoiceDetail = (QuestionTextView) llChoice.findViewById(R.id.choice_detail);
                    //选择题单个选项的状态
                    int choiceState;
                    // Both branches map the state to the same three colors; they differ only in
                    // which answer list is judged.
                    if (questionData.reviseCount <= 0) {
                        choiceState = getChoiceState(questionData.choices.get(i).option, questionData.firstAnswers, questionData.rightAnswers);
                        if (choiceState == 0) {
                            tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                            tvChoiceDetail.getBuilder().setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                        } else if (choiceState == 1) {
                            tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                            tvChoiceDetail.getBuilder().setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                        } else {
                            tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                            tvChoiceDetail.getBuilder().setTextColor(getContext().getResources().getColor(R.color.color_787878));
                        }
                    } else {
                        choiceState = getChoiceState(questionData.choices.get(i).option, questionData.reviseAnswers, questionData.rightAnswers);
                        if (choiceState == 0) {
                            tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                            tvChoiceDetail.getBuilder().setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                        } else if (choiceState == 1) {
                            tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                            tvChoiceDetail.getBuilder().setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                        } else {
                            tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                            tvChoiceDetail.getBuilder().setTextColor(getContext().getResources().getColor(R.color.color_787878));
                        }
                    }
                    // Font size, text and color are all set on the builder before build, so one
                    // build applies them together.
                    tvChoiceDetail.getBuilder().setFontSize(14);
                    tvChoiceDetail.getBuilder().setText(questionData.choices.get(i).content);
                    tvChoiceDetail.getBuilder().build();
                }
            }
            //无需展示答案时隐藏底部布局
            if (!questionData.showRightAnswer && questionData.reviseCount <= 0) {
                bottomLayout.setVisibility(GONE);
            } else {
                // Reached when a revision exists or the right answer may be shown; each row below
                // then decides on its own.
                bottomLayout.setVisibility(VISIBLE);
                //是否隐藏第一次作答
                if (questionData.reviseCount > 0) {
                    firstAnswerLayout.setVisibility(VISIBLE);
                    // Only the first answer item's text is shown, so an empty firstAnswers list
                    // throws into the catch and leaves the rest of the bottom area unset.
                    firstAnswerText.setText(questionData.firstAnswers.get(0).answer);
                } else {
                    firstAnswerLayout.setVisibility(GONE);
                }
                //是否隐藏正确答案
                if (questionData.showRightAnswer) {
                    rightAnswerLayout.setVisibility(VISIBLE);
                    // Same single-item read for rightAnswers; the row is filled only when
                    // showRightAnswer is true.
                    rightAnswerText.setText(questionData.rightAnswers.get(0).answer);
                } else {
                    rightAnswerLayout.setVisibility(GONE);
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
