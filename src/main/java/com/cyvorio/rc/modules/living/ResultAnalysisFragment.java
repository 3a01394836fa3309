/*
 * Lists the answers to an exam's questions. The KnowledgeResult passed in the arguments supplies
 * the questions, which a HomeworkOverviewAdapter renders in the ListView.
 */
package com.cyvorio.rc.modules.living;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.KnowledgeResult;
import com.cyvorio.rc.modules.homework.overview.HomeworkOverviewAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

public class ResultAnalysisFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.lv_overview)
    private ListView overviewList;

    private KnowledgeResult examResult;
    private HomeworkOverviewAdapter answerAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(this.getContext(), R.layout.living_result_analyse, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("题目答案");
        // The arguments must hold a KnowledgeResult under this key. If it is missing, examResult
        // is null and reading its questions below throws a NullPointerException.
        examResult = (KnowledgeResult) getArguments().getSerializable("bundle_args_exam_result");
        overviewList = (ListView) view.findViewById(R.id.lv_overview);
        answerAdapter = new HomeworkOverviewAdapter(this);
        answerAdapter.setHomeworkMode("-4");
        // The adapter is attached to the list before setItems supplies the questions.
        overviewList.setAdapter(answerAdapter);
        answerAdapter.setItems(examResult.questions);
    }

}
