/*
 * A guide page shown before a retest. It reads the MissionDetailInfo passed as params_main_info,
 * shows how many tests remain, and on start opens the ability-test scene through
 * GradedPlayNavigator.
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
 * 再次测试的引导页：显示剩余测试次数，开始后进入能力测试
 */
public class GradedRetestGuideFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    @AttachViewId(R.id.iv_back)
    View backButton;
    @AttachViewId(R.id.tv_rest_count)
    TextView restCountText;
    @AttachViewId(R.id.tv_start)
    TextView startButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_retest_guide, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // The arguments must contain params_main_info; it is used without a null check.
        MissionDetailInfo mainInfo = (MissionDetailInfo) getArguments().getSerializable("params_main_info");
        // For example, restEvaluation 2 shows "还有2次测试机会".
        restCountText.setText("还有" + mainInfo.restEvaluation + "次测试机会");
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click closes the guide; the start button opens the test scene first.
        if (v.getId() == R.id.tv_start) {
            GradedPlayNavigator.openPracticeScene(this);
        }
        finish();
    }
}
