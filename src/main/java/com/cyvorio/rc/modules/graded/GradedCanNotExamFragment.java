/*
 * Shows the graded-reading state in which the exam is not yet open, reading MissionDetailInfo from
 * the "params_data" argument. It fills the teacher image, greeting, level, the stars still missing
 * and the course deadline. Two buttons hand off to a GradedActionListener: renewal through
 * openRenewPay, and continuing the course through openCourse.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.imageloader.base.display.ImageViewDisplayer;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.bean.MissionDetailInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ScaleTextView;

/**
 * 不可以参加考试
 */
public class GradedCanNotExamFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.iv_user_icon)
    ImageView userIconView;
    @AttachViewId(R.id.tv_user_name)
    TextView userNameText;
    @AttachViewId(R.id.tv_level_1)
    TextView level1Text;
    @AttachViewId(R.id.tv_star_count)
    TextView starCountText;
    @AttachViewId(R.id.tv_level_2)
    TextView level2Text;
    @AttachViewId(R.id.tv_start)
    ScaleTextView startButton;
    @AttachViewId(R.id.tv_deadline)
    TextView deadlineText;
    @AttachViewId(R.id.tv_yanchang)
    TextView delayText;

    /**
     * Called directly from both click handlers, so setListener must run before any tap.
     */
    private GradedActionListener listener;

    private MissionDetailInfo gradedInfo;

    public void setListener(GradedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_can_not_exam, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        StatsReporter.sendStats("399", null, true);
        // Requires arguments holding "params_data"; setupViews reads every field from this object.
        gradedInfo = (MissionDetailInfo) getArguments().getSerializable("params_data");
        setupViews();
    }

    private void setupViews() {
        UserItem userItem = AppUtils.getUserInfo();
        ImageLoader.getInstance().loadImage(gradedInfo.teacherHeadImg, new ImageViewDisplayer(userIconView.getContext(), userIconView), 0, null);
        userNameText.setText("Hi " + userItem.userName + "小朋友");
        level1Text.setText("Lv" + gradedInfo.level);
        level2Text.setText("Lv" + gradedInfo.level);

        // Shows the stars still needed for the level, e.g. a levelStar of 10 and a gainedStar of 7
        // give "3颗星星".
        starCountText.setText((gradedInfo.levelStar - gradedInfo.gainedStar) + "颗星星");
        deadlineText.setText("阅读课程有效期至 " + TimeFormatUtils.formatDate(gradedInfo.deadline));
        delayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openRenewPay();
            }
        });
        // Unlike the exam screen, this start button is always wired and opens the course.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openCourse();
            }
        });
    }
}
