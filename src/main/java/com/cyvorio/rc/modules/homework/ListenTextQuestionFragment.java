/*
 * Shows one question page. It reads a Question and an optional source tag from its arguments,
 * parses the question's JSON text into a PageInfo, and binds that to the analysis view along with
 * the question's index and total count.
 */
package com.cyvorio.rc.modules.homework;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.modules.homework.overview.listentext.ListenTextQuestionAnalyzeView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.dotread.model2.PageInfo;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenTextQuestionFragment extends BaseFragment<MainNavigationFragment> {

    private Question questionInfo;
    private ListenTextQuestionAnalyzeView analyzeView;
    private String source;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        if (getArguments() != null) {
            questionInfo = (Question) getArguments().getSerializable("bundle_args_question_info");
            // A missing source becomes an empty string, so the later equals call never sees null.
            // Pages built by ListenTextPreviewFragment pass no source, so they keep the title that
            // fragment sets.
            source = getArguments().getString("bundle_source") == null ? "" : getArguments().getString("bundle_source");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_listen_text_preview_item, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        analyzeView = (ListenTextQuestionAnalyzeView) view.findViewById(R.id.listen_text_question_view);
        PageInfo pageInfo = new PageInfo();
        try {
            // Line breaks are removed before parsing. If parsing fails, the stack trace is printed
            // and the unfilled PageInfo is still bound.
            pageInfo.parse(new JSONObject(questionInfo.question.replace("\n", "").replace("\r", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        analyzeView.bindPage(pageInfo, questionInfo.questionIndex, questionInfo.totalCount, this);
        if (source.equals("from_detail")) {
            getUIFragmentHelper().getTitleBar().setTitle("题目详情");
        }
    }
}
