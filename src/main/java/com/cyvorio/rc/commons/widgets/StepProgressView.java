/*
 * Draws a three-step indicator for reading, analyze and calculate. Each step has a dot, a label,
 * and left and right connector lines. setStepProgress(n) marks the steps before n as done, step n
 * as current and the later steps as pending. The constructor sets step 1. Any other value leaves
 * every view as it was.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;

public class StepProgressView extends RelativeLayout {

    private ImageView readingDot, analyzeDot, calculateDot;
    private TextView readingText, analyzeText, calculateText;
    private View readingLeftLine, readingRightLine, analyzeLeftLine, analyzeRightLine, calculateLeftLine,
            calculateRightLine;


    /**
     * Both shorter constructors chain to the three-argument one, so initViews runs exactly once
     * for each of them.
     */
    public StepProgressView(Context context) {
        this(context,null);
    }

    public StepProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StepProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
        inflate(getContext(), R.layout.step_progressbar_layout,this);
        readingDot = (ImageView)findViewById(R.id.hw_problem_solve_step_reading_dot);
        readingText = (TextView)findViewById(R.id.hw_problem_solve_step_reading);
        readingLeftLine = findViewById(R.id.hw_problem_solve_step_reading_left_line);
        readingRightLine = findViewById(R.id.hw_problem_solve_step_reading_right_line);

        analyzeDot = (ImageView)findViewById(R.id.hw_problem_solve_step_analyze_dot);
        analyzeText = (TextView)findViewById(R.id.hw_problem_solve_step_analyze);
        analyzeLeftLine = findViewById(R.id.hw_problem_solve_step_analyze_left_line);
        analyzeRightLine = findViewById(R.id.hw_problem_solve_step_analyze_right_line);

        calculateDot = (ImageView)findViewById(R.id.hw_problem_solve_step_calculate_dot);
        calculateText = (TextView)findViewById(R.id.hw_problem_solve_step_calculate);
        calculateLeftLine = findViewById(R.id.hw_problem_solve_step_calculate_left_line);
        calculateRightLine = findViewById(R.id.hw_problem_solve_step_calculate_right_line);

        // Starting at step 1 means the view is never shown with the layout's default, unstyled
        // state.
        setStepProgress(1);
    }



    /**
     * Done steps get the select dot, blue text, no background and blue lines on both sides. The
     * current step gets the focus dot, white text on the pop background, a blue left line and a
     * gray right line, except step 3, whose right line is blue. Pending steps are gray throughout.
     * For example, setStepProgress(2) makes reading fully blue, analyze current with a gray right
     * line, and calculate all gray.
     */
    public void setStepProgress(int progress){
        switch (progress){
            case 1:
                readingDot.setImageResource(R.drawable.hw_problem_solve_circle_focus);
                readingText.setBackgroundResource(R.drawable.hw_problem_solve_pop_bg);
                readingText.setTextColor(getResources().getColor(R.color.color_white_100));
                readingLeftLine.setBackgroundColor(getResources().getColor(R.color.color_569DFE));
                readingRightLine.setBackgroundColor(getResources().getColor(R.color.color_b6c6d4));

                analyzeDot.setImageResource(R.drawable.hw_problem_solve_circle_normal);
                analyzeText.setTextColor(getResources().getColor(R.color.color_b6c6d4));
                // A resource id of 0 removes the label's background, clearing any pop background
                // left from an earlier step.
                analyzeText.setBackgroundResource(0);
                analyzeLeftLine.setBackgroundColor(getResources().getColor(R.color.color_b6c6d4));
                analyzeRightLine.setBackgroundColor(getResources().getColor(R.color.color_b6c6d4));

                calculateDot.setImageResource(R.drawable.hw_problem_solve_circle_normal);
                calculateText.setBackgroundResource(0);
                calculateText.setTextColor(getResources().getColor(R.color.color_b6c6d4));
                calculateLeftLine.setBackgroundColor(getResources().getColor(R.color.color_b6c6d4));
                calculateRightLine.setBackgroundColor(getResources().getColor(R.color.color_b6c6d4));
                break;
            case 2:
                readingDot.setImageResource(R.drawable.hw_problem_solve_circle_select);
                readingText.setBackgroundResource(0);
                readingText.setTextColor(getResources().getColor(R.color.color_569DFE));
                readingLeftLine.setBackgroundColor(getResources().getColor(R.color.color_569DFE));
                readingRightLine.setBackgroundColor(getResources().getColor(R.color.color_569DFE));
                analyzeDot.setImageResource(R.drawable.hw_problem_solve_circle_focus);
                analyzeText.setTextColor(getResources().getColor(R.color.color_white_100));
                analyzeText.setBackgroundResource(R.drawable.hw_problem_solve_pop_bg);
                analyzeLeftLine.setBackgroundColor(getResources().getColor(R.color.color_569DFE));
                analyzeRightLine.setBackgroundColor(getResources().getColor(R.color.color_b6c6d4));

                calculateDot.setImageResource(R.drawable.hw_problem_solve_circle_normal);
                calculateText.setBackgroundResource(0);
                calculateText.setTextColor(getResources().getColor(R.color.color_b6c6d4));
                calculateLeftLine.setBackgroundColor(getResources().getColor(R.color.color_b6c6d4));
                calculateRightLine.setBackgroundColor(getResources().getColor(R.color.color_b6c6d4));
                break;
            // This is the last step, so both of the calculate lines turn blue along with every
            // earlier line.
            case 3:
                readingDot.setImageResource(R.drawable.hw_problem_solve_circle_select);
                readingText.setBackgroundResource(0);
                readingText.setTextColor(getResources().getColor(R.color.color_569DFE));
                readingLeftLine.setBackgroundColor(getResources().getColor(R.color.color_569DFE));
                readingRightLine.setBackgroundColor(getResources().getColor(R.color.color_569DFE));

                analyzeDot.setImageResource(R.drawable.hw_problem_solve_circle_select);
                analyzeText.setTextColor(getResources().getColor(R.color.color_569DFE));
                analyzeText.setBackgroundResource(0);
                analyzeLeftLine.setBackgroundColor(getResources().getColor(R.color.color_569DFE));
                analyzeRightLine.setBackgroundColor(getResources().getColor(R.color.color_569DFE));

                calculateDot.setImageResource(R.drawable.hw_problem_solve_circle_focus);
                calculateText.setBackgroundResource(R.drawable.hw_problem_solve_pop_bg);
                calculateText.setTextColor(getResources().getColor(R.color.color_white_100));
                calculateLeftLine.setBackgroundColor(getResources().getColor(R.color.color_569DFE));
                calculateRightLine.setBackgroundColor(getResources().getColor(R.color.color_569DFE));
                break;
        }
    }
}
