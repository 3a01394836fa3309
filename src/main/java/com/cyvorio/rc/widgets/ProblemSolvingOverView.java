/*
 * Shows a problem-solving question's progress across three stages, drawn as three icons joined by
 * two lines, plus the question's index. bindProgress picks each icon and line colour from
 * maxRightStage. It tags all three icons with the progress number, so the listener passed to
 * setIconListener can read that tag to tell which question's icon was tapped.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.student.pk.R;

public class ProblemSolvingOverView extends LinearLayout {

    private TextView indexText;
    private ImageView stage1Icon, stage2Icon,stage3Icon;
    private View stage1Line,stage2Line;

    public ProblemSolvingOverView(Context context) {
        this(context, null);
    }

    public ProblemSolvingOverView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProblemSolvingOverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.problem_solving_overview_layout, this);
        indexText = (TextView) findViewById(R.id.id_question_index);
        stage1Icon = (ImageView) findViewById(R.id.id_stage1_icon);
        stage2Icon = (ImageView) findViewById(R.id.id_stage2_icon);
        stage3Icon = (ImageView) findViewById(R.id.id_stage3_icon);
        stage1Line = findViewById(R.id.id_stage1_line);
        stage2Line = findViewById(R.id.id_stage2_line);
    }

    public void bindProgress(Question question, int progress){
        // Binding happens only when the question has at least one stage. Otherwise the view keeps
        // whatever it showed before, including the index text.
        if (question != null && question.problemSolvingInfo != null && question.problemSolvingInfo.stages != null
                && question.problemSolvingInfo.stages.size() > 0) {
            // progress is displayed as the question's number.
            indexText.setText("" + progress);
            // 按答对的阶段数显示各阶段图标和连线颜色
            switch (question.problemSolvingInfo.maxRightStage) {
                case 1:
                    stage1Icon.setImageResource(R.drawable.problem_right_answer);
                    stage2Icon.setImageResource(R.drawable.problem_wrong_answer);
                    stage3Icon.setImageResource(R.drawable.problem_no_answer);
                    stage1Line.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_E7F4DD));
                    stage2Line.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_DFE3E6));
                    break;
                case 2:
                    stage1Icon.setImageResource(R.drawable.problem_right_answer);
                    stage2Icon.setImageResource(R.drawable.problem_right_answer);
                    stage3Icon.setImageResource(R.drawable.problem_wrong_answer);
                    stage1Line.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_E7F4DD));
                    stage2Line.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_E7F4DD));
                    break;
                case 3:
                    stage1Icon.setImageResource(R.drawable.problem_right_answer);
                    stage2Icon.setImageResource(R.drawable.problem_right_answer);
                    stage3Icon.setImageResource(R.drawable.problem_right_answer);
                    stage1Line.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_E7F4DD));
                    stage2Line.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_E7F4DD));
                    break;
                case 0:
                default:
                    stage1Icon.setImageResource(R.drawable.problem_wrong_answer);
                    stage2Icon.setImageResource(R.drawable.problem_no_answer);
                    stage3Icon.setImageResource(R.drawable.problem_no_answer);
                    stage1Line.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_DFE3E6));
                    stage2Line.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_DFE3E6));
                    break;
            }
            // All three icons share the same tag, so the listener learns which question was tapped
            // but not which stage.
            stage1Icon.setTag(progress);
            stage2Icon.setTag(progress);
            stage3Icon.setTag(progress);
        }
    }

    public void setIconListener(View.OnClickListener listener){
        // The same listener goes on all three icons, so a tap on any stage reaches one handler.
        stage1Icon.setOnClickListener(listener);
        stage2Icon.setOnClickListener(listener);
        stage3Icon.setOnClickListener(listener);
    }
}
