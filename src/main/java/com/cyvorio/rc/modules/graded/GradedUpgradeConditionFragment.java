/*
 * Lists the star condition of each section for the next level and controls access to the upgrade
 * exam. The exam button starts disabled. onProcess fetches a SectionListInfo, and onGet shows the
 * level, hands sectionList to ConditionListAdapter and enables the button from canExam. Every
 * click handled here closes the page, whether it comes from back, start exam or a section row;
 * start exam first opens the exam scene. An action_exam_result broadcast also closes the page.
 */
package com.cyvorio.rc.modules.graded;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.SectionListInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.graded.ui.ConditionListAdapter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

/**
 * 升级条件：每个章节已得和需要的星星；条件都满足后可以参加升级考试
 */
public class GradedUpgradeConditionFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    View backButton;
    @AttachViewId(R.id.tv_level)
    TextView levelText;
    @AttachViewId(R.id.rv_conditions)
    RecyclerView conditionList;
    @AttachViewId(R.id.tv_start_exam)
    TextView startExamButton;

    private ConditionListAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_upgrade_condition, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        adapter = new ConditionListAdapter(getActivity());
        // A section's go button returns to the course page to read it.
        adapter.setClickListener(this);
        conditionList.setLayoutManager(new LinearLayoutManager(getContext()));
        conditionList.setAdapter(adapter);
        backButton.setOnClickListener(this);
        startExamButton.setOnClickListener(this);
        // The button stays disabled until a loaded response sets canExam, so the exam cannot start
        // before the data arrives.
        startExamButton.setEnabled(false);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int id, int what, Object... params) {
        return new RequestBuilder<SectionListInfo>().get(ApiUrls.getUpgradeConditionUrl(), new SectionListInfo(), -1L);
    }

    @Override
    public void onGet(int id, int what, DataResponse response, Object... params) {
        super.onGet(id, what, response, params);
        SectionListInfo info = (SectionListInfo) response;
        // The level is shown as the text received, with no formatting.
        levelText.setText(info.level);
        adapter.setConditions(info.sectionList);
        startExamButton.setEnabled(info.canExam);
    }

    @Override
    public void onClick(View v) {
        // Start exam opens the exam scene with key_type 4 before the page closes.
        if (v.getId() == R.id.tv_start_exam) {
            GradedPlayNavigator.openReviewScene(this);
        }
        // Back, start exam and the adapter's section rows all end up here, so every one of them
        // closes this page.
        finish();
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // An exam result closes this page, as it closes the course page.
        if ("action_exam_result".equals(intent.getStringExtra(BroadcastActions.extraAction))) {
            // This matches the action sent by GradedNotifier.notifyExamResult.
            finish();
        }
    }
}
