/*
 * Shows a true/false question as two fixed rows: row 0 labelled 正确 (correct) and row 1 labelled 错误
 * (wrong). Each judgment is a string where "1" selects row 0 and "0" selects row 1; the student's
 * judgment is firstJudge before any revision and reviseJudge after one, compared against
 * rightJudge. A chosen row gets the _blue drawable and color_44cdfc when rightJudge matches it,
 * the _red drawable and color_ff6666 when rightJudge holds the other value, and every unchosen row
 * gets the _gray drawable and color_787878.
 */
package com.cyvorio.rc.modules.homework.englishchinese;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.base.bean.HomeworkQuestion.QuestionData;
import com.cyvorio.rc.student.pk.R;

/**
 * Description : 判断题
 */
public class HWJudgeQuestionView extends FrameLayout implements QuestionView {

    private QuestionTextView questionView;

    private LinearLayout choiceContainer;

    private LinearLayout bottomLayout;

    private LinearLayout firstAnswerLayout;

    private LinearLayout rightAnswerLayout;

    private ImageView rightAnswerIcon;

    public HWJudgeQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWJudgeQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    protected void initViews() {
        this.addView(View.inflate(getContext(), R.layout.hw_question_judge, null));
        questionView = (QuestionTextView) findViewById(R.id.question_content);
        choiceContainer = (LinearLayout) findViewById(R.id.choice_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom);
        firstAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_first_answer);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.ll_hw_bottom_right_answer);
        rightAnswerIcon = (ImageView) findViewById(R.id.iv_right_answer);
    }

    @Override
    public void setData(QuestionData questionData) {
        try {
            questionView.getTextEnv().setFontScale(0.8f);
            questionView.getBuilder().setEditable(false);
            questionView.getBuilder().setText(questionData.content).build();
            //选择题Judge
            LinearLayout llChoice = (LinearLayout) choiceContainer.getChildAt(0);
            TextView tvChoice = (TextView) llChoice.findViewById(R.id.choice);
            ImageView ivChoice = (ImageView) llChoice.findViewById(R.id.iv_choice);
            // Labels are set on every call, independent of the data.
            tvChoice.setText("正确");
            // A reviseCount of zero or less judges firstJudge, otherwise reviseJudge; equals is
            // called on that field, so a null judgment throws into the catch and leaves the row
            // colors unset.
            if (questionData.reviseCount <= 0) {
                // Example: firstJudge "1" and rightJudge "0" makes this row red, and row 1 below
                // turns gray because firstJudge is not "0".
                if (questionData.firstJudge.equals("1") && questionData.rightJudge.equals("1")) {
                    ivChoice.setImageResource(R.drawable.hw_judge_right_blue);
                    tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                } else if (questionData.firstJudge.equals("1") && questionData.rightJudge.equals("0")) {
                    ivChoice.setImageResource(R.drawable.hw_judge_right_red);
                    tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                } else {
                    // Also reached when rightJudge is neither "1" nor "0", even if this row was
                    // chosen.
                    ivChoice.setImageResource(R.drawable.hw_judge_right_gray);
                    tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                }

            } else {
                // Same table as above with the revised judgment; e.g. reviseJudge "1" with
                // rightJudge "1" gives the _blue icon.
                if (questionData.reviseJudge.equals("1") && questionData.rightJudge.equals("1")) {
                    ivChoice.setImageResource(R.drawable.hw_judge_right_blue);
                    tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                } else if (questionData.reviseJudge.equals("1") && questionData.rightJudge.equals("0")) {
                    ivChoice.setImageResource(R.drawable.hw_judge_right_red);
                    tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                } else {
                    ivChoice.setImageResource(R.drawable.hw_judge_right_gray);
                    tvChoice.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                }
            }

            // Row 1 mirrors row 0 with "0" as the chosen value and the hw_judge_wrong drawables.
            LinearLayout llChoice1 = (LinearLayout) choiceContainer.getChildAt(1);
            TextView tvChoice1 = (TextView) llChoice1.findViewById(R.id.choice);
            ImageView ivChoice1 = (ImageView) llChoice1.findViewById(R.id.iv_choice);
            tvChoice1.setText("错误");
            if (questionData.reviseCount <= 0) {
                if (questionData.firstJudge.equals("0") && questionData.rightJudge.equals("0")) {
                    ivChoice1.setImageResource(R.drawable.hw_judge_wrong_blue);
                    tvChoice1.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                } else if (questionData.firstJudge.equals("0") && questionData.rightJudge.equals("1")) {
                    ivChoice1.setImageResource(R.drawable.hw_judge_wrong_red);
                    tvChoice1.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                } else {
                    ivChoice1.setImageResource(R.drawable.hw_judge_wrong_gray);
                    tvChoice1.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                }
            } else {
                // Revised judgment for row 1: "0" with rightJudge "0" is blue, with "1" red,
                // anything else gray.
                if (questionData.reviseJudge.equals("0") && questionData.rightJudge.equals("0")) {
                    ivChoice1.setImageResource(R.drawable.hw_judge_wrong_blue);
                    tvChoice1.setTextColor(getContext().getResources().getColor(R.color.color_44cdfc));
                } else if (questionData.reviseJudge.equals("0") && questionData.rightJudge.equals("1")) {
                    ivChoice1.setImageResource(R.drawable.hw_judge_wrong_red);
                    tvChoice1.setTextColor(getContext().getResources().getColor(R.color.color_ff6666));
                } else {
                    ivChoice1.setImageResource(R.drawable.hw_judge_wrong_gray);
                    tvChoice1.setTextColor(getContext().getResources().getColor(R.color.color_787878));
                }
            }
            //是否隐藏正确答案
            if (questionData.showRightAnswer) {
                // Only showRightAnswer opens the bottom area; reviseCount does not affect it here,
                // and the first-attempt row stays hidden in both branches.
                bottomLayout.setVisibility(View.VISIBLE);
                rightAnswerLayout.setVisibility(View.VISIBLE);
                firstAnswerLayout.setVisibility(View.GONE);

                // With the constant first, a null rightJudge gives the hw_judge_wrong_blue icon
                // instead of throwing.
                if ("1".equals(questionData.rightJudge)) {
                    rightAnswerIcon.setImageResource(R.drawable.hw_judge_right_blue);
                } else {
                    rightAnswerIcon.setImageResource(R.drawable.hw_judge_wrong_blue);
                }
            } else {
                // All three bottom views hide together, so an earlier call's right-answer icon
                // never shows.
                firstAnswerLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                rightAnswerLayout.setVisibility(View.GONE);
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
