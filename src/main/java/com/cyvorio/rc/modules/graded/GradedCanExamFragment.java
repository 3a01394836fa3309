/*
 * Shows the graded-reading state in which the exam may be taken. It reads MissionDetailInfo from
 * the "params_data" argument, fills the teacher image, greeting, level and course deadline, and
 * wires the buttons to a GradedActionListener. The exam button calls openPractice only when
 * examLocked is false. Renewal is reachable from two views, and continue reading opens
 * GradedCourseFragment.
 */
package com.cyvorio.rc.modules.graded;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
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
 * 可以参加考试
 */
public class GradedCanExamFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    @AttachViewId(R.id.iv_user_icon)
    ImageView userIconView;
    @AttachViewId(R.id.tv_user_name)
    TextView userNameText;
    @AttachViewId(R.id.tv_level_1)
    TextView level1Text;
    @AttachViewId(R.id.tv_level_2)
    TextView level2Text;
    @AttachViewId(R.id.tv_start_exam)
    ScaleTextView startExamButton;
    @AttachViewId(R.id.tv_continue_reading)
    ScaleTextView continueReadingButton;
    @AttachViewId(R.id.tv_deadline)
    TextView deadlineText;
    @AttachViewId(R.id.tv_yanchang)
    TextView delayText;
    @AttachViewId(R.id.tv_qidai)
    TextView waitingText;
    @AttachViewId(R.id.lav_discount)
    LottieAnimationView discountAnim;

    /**
     * Called directly from the button handlers, so setListener must run before any tap.
     */
    private GradedActionListener listener;

    private MissionDetailInfo gradedInfo;

    public void setListener(GradedActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_can_exam, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // Sends the same stats id as GradedCanNotExamFragment.
        StatsReporter.sendStats("399", null, true);
        // Requires arguments holding "params_data"; setupViews reads every field from this object.
        gradedInfo = (MissionDetailInfo) getArguments().getSerializable("params_data");
        setupViews();
    }

    private void setupViews() {
        UserItem userItem = AppUtils.getUserInfo();
        ImageLoader.getInstance().loadImage(gradedInfo.teacherHeadImg, new ImageViewDisplayer(userIconView.getContext(), userIconView), 0, null);
        userNameText.setText("Hi " + userItem.userName + "小朋友");
        // Both level views show the same text, e.g. a level of 3 gives "Lv3".
        level1Text.setText("Lv" + gradedInfo.level);
        level2Text.setText("Lv" + gradedInfo.level);
        // When locked, the button turns gray and the waiting text is shown; this branch attaches
        // no click listener.
        if (gradedInfo.examLocked) {
            startExamButton.setBackgroundResource(R.drawable.graded_course_btn_gray);
            waitingText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the waiting text still takes its space.
            waitingText.setVisibility(View.INVISIBLE);
            startExamButton.setEnabled(true);
            startExamButton.setBackgroundResource(R.drawable.graded_course_btn_red);
            startExamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.openPractice();
                }
            });
        }

        // The deadline is formatted by TimeFormatUtils before being appended.
        deadlineText.setText("阅读课程有效期至 " + TimeFormatUtils.formatDate(gradedInfo.deadline));
        delayText.setOnClickListener(this);
        continueReadingButton.setOnClickListener(this);
        discountAnim.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the extend text and the discount animation fall through to the same renewal
            // call.
            case R.id.tv_yanchang:
            case R.id.lav_discount:
                listener.openRenewPay();
                break;
            case R.id.tv_continue_reading:
                GradedCourseFragment fragment =
                        BaseFragment.newFragment(getActivity(), GradedCourseFragment.class);
                showFragment(fragment);
                break;
        }
    }
}
