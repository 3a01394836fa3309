/*
 * Shows the worked answer of one vertical-calculation Question through a view in its layout that
 * acts as an OverviewItemListener. onCreateImpl reads the Question and the analytics service.
 * onViewCreatedImpl then records a load event, makes back finish the page, marks the Question as
 * answered and hands it to that view.
 */
package com.cyvorio.rc.modules.exercise.answer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.modules.homework.overview.OverviewItemListener;

/**
 * 描述  口算看解析-竖式计算
 */
public class VerticalCalculationAnswerFragment extends BaseFragment {
    // 友盟统计
    protected Analytics umengService;

    /**
     * Null when there are no arguments or the key is absent; then only the back button is wired.
     */
    private Question currentHomework;
    private TextView backButton;
    private OverviewItemListener questionView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Must be non-null by onViewCreatedImpl, which calls onEvent on it without a check.
        umengService = (Analytics) getSystemService("service_umeng");

        Bundle arguments = getArguments();
        if (arguments != null) {
            currentHomework = (Question) arguments.getSerializable("bundle_args_current_homework");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), com.cyvorio.exercise.R.layout.layout_exercise_vertical_calculation_answer, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        umengService.onEvent("b_sync_math_basic_answer_view_answer_load");

        backButton = (TextView) view.findViewById(com.cyvorio.exercise.R.id.btn_exercise_back);
        // The view with id questionView must implement OverviewItemListener, otherwise this cast
        // fails.
        questionView = (OverviewItemListener) view.findViewById(com.cyvorio.exercise.R.id.questionView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (null != currentHomework) {
            // hasAnswer is set on the passed Question itself, which is then handed over with "0",
            // the same flag ExerciseAnswerFragment uses for its right-answer views.
            currentHomework.hasAnswer = true;
            questionView.onQuestionIconClick(view, currentHomework, "0");
        }
    }
}
