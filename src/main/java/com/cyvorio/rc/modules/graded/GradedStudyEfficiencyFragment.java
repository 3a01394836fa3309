/*
 * Shows the learner's level, star progress and course expiry date. onProcess fetches a
 * MissionDetailInfo from the booker index URL, and onGet formats three of its fields into the text
 * views. The back button only closes the page.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.MissionDetailInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 学习效率：当前等级、已得星星和课程有效期
 */
public class GradedStudyEfficiencyFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.iv_back)
    View backButton;
    @AttachViewId(R.id.tv_level)
    TextView levelText;
    @AttachViewId(R.id.tv_star_count)
    TextView starCountText;
    @AttachViewId(R.id.tv_deadline)
    TextView deadlineText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_study_efficiency, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The data load starts only after the back listener is set.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int id, int what, Object... params) {
        return new RequestBuilder<MissionDetailInfo>().get(ApiUrls.getBookerIndexUrl(), new MissionDetailInfo(), -1L);
    }

    @Override
    public void onGet(int id, int what, DataResponse response, Object... params) {
        super.onGet(id, what, response, params);
        MissionDetailInfo info = (MissionDetailInfo) response;
        // For example, level 3 shows "Lv3".
        levelText.setText("Lv" + info.level);
        // For example, gainedStar 5 and levelStar 12 show "5/12颗星星".
        starCountText.setText(info.gainedStar + "/" + info.levelStar + "颗星星");
        // TimeFormatUtils.formatDate decides how the deadline value is formatted for display.
        deadlineText.setText("阅读课程有效期至 " + TimeFormatUtils.formatDate(info.deadline));
    }
}
