/*
 * The landing page for users who have not finished the test. It shows the mission name and
 * participant count from the MissionDetailInfo passed as params_data, and hands the start tap to a
 * GradedActionListener that shows the join dialog.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.MissionDetailInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 未完成测试：介绍分级阅读，开始后弹出参加测试的对话框
 */
public class GradedUnfinishHomeFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.tv_mission_name)
    TextView missionNameText;
    @AttachViewId(R.id.tv_joiner_count)
    TextView joinerCountText;
    @AttachViewId(R.id.tv_start)
    TextView startButton;

    private GradedActionListener listener;

    /**
     * Must be set before start is tapped, because the click calls the listener without a null
     * check.
     */
    public void setListener(GradedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_unfinish_home, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // The arguments must contain params_data; it is used without a null check.
        MissionDetailInfo gradedInfo = (MissionDetailInfo) getArguments().getSerializable("params_data");
        missionNameText.setText(gradedInfo.missionName);
        // For example, participant 1200 shows "1200人已参加".
        joinerCountText.setText(gradedInfo.participant + "人已参加");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showJoinDialog();
            }
        });
    }
}
