/*
 * Shows one class member's profile card. onCreateView finds the views, and bindStudent fills them
 * from a MemberRank: photo, name, school, points, level, wins, the class-leader badge, the head
 * frame, and the VIP state. How the name is colored and whether the VIP badge shows depend on a
 * per-user pure-mode preference and on the member's VIP flags. Tapping the VIP badge opens
 * VipCenterFragment and closes the dialog.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.PkRankInfo;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class StudentInfoDialog extends BaseDialog{
    private ImageView headImage;

    private TextView nameText;
    private TextView schoolNameText;
    private TextView integralText;
    private TextView levelText;
    private TextView winCountText;

    private ImageView headFrameImage;
    private View presidentImage;

    private View presidentLayout;
    private View userInfoLayout;

    private View vipImage;

    @Override
    public View onCreateView() {
        FrameLayout containerLayout = (FrameLayout)
                View.inflate(getActivityIn(), R.layout.dialog_layout_student_info, null);

        userInfoLayout = containerLayout.findViewById(R.id.user_info_layout);
        headImage = (ImageView) containerLayout.findViewById(R.id.student_headphoto_img);
        headFrameImage = (ImageView) containerLayout.findViewById(R.id.student_head_frame_img);
        nameText = (TextView) containerLayout.findViewById(R.id.student_name_text);
        schoolNameText = (TextView) containerLayout.findViewById(R.id.school_name_text);
        integralText = (TextView) containerLayout.findViewById(R.id.integral_text);
        levelText = (TextView) containerLayout.findViewById(R.id.level_text);
        winCountText = (TextView) containerLayout.findViewById(R.id.win_count_text);
        presidentImage = containerLayout.findViewById(R.id.student_president_img);
        presidentLayout = containerLayout.findViewById(R.id.president_layout);
        vipImage = containerLayout.findViewById(R.id.is_vip_img);

        return containerLayout;
    }


    /**
     * A null member changes nothing. The text fields are null-checked, but the layout, leader,
     * frame and VIP views are used directly, so this must run after onCreateView.
     */
    public void bindStudent(PkRankInfo.MemberRank memberRank) {
        if (memberRank != null) {
            if (memberRank.headPhoto != null) {
                if (headImage  != null) {
                    ImageLoader.getInstance().loadImage(memberRank.headPhoto, headImage, R.drawable.default_student);
                }
            }

            if (memberRank.userName != null) {
                if (nameText != null) {
                    nameText.setText(memberRank.userName);
                }
            }

            if (memberRank.school != null) {
                if (schoolNameText != null) {
                    schoolNameText.setText(memberRank.school);
                }

            }

            if (integralText != null) {
                // Numbers are turned into text by string concatenation; for example, level 3 shows
                // as "Lv.3".
                integralText.setText(memberRank.integral + "");
            }

            if (levelText != null) {
                levelText.setText("Lv." + memberRank.level);
            }

            if (winCountText != null) {
                winCountText.setText(memberRank.winCount + "");
            }

            // A class leader gets the special background, the leader image and the leader layout;
            // anyone else has both leader views hidden.
            if (memberRank.isPresident) {
                userInfoLayout.setBackgroundResource(R.drawable.user_info_layout_bd);
                presidentImage.setVisibility(View.VISIBLE);
                presidentLayout.setVisibility(View.VISIBLE);
            } else {
                presidentImage.setVisibility(View.GONE);
                presidentLayout.setVisibility(View.GONE);
            }

            // 设置头像框
            if (!TextUtils.isEmpty(memberRank.headPhotoFrame)) {
                // The frame view is made visible only when a frame URL is given; otherwise it
                // keeps its layout visibility.
                headFrameImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadImage(memberRank.headPhotoFrame, headFrameImage, 0);
            }

            // The key is config_setting_is_pure followed by the current user name, so each account
            // keeps its own setting. When it is on, the name is grey and the VIP badge is hidden
            // whatever the member's VIP state.
            if (PrefsUtils.getBoolean("config_setting_is_pure" +
                    AppUtils.getUserName(), false)) {
                nameText.setTextColor(getActivityIn().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                vipImage.setVisibility(View.GONE);
            } else {
                if (memberRank.isVip) {
                    vipImage.setVisibility(View.VISIBLE);
                    // vipType 1 only recolors the name; 2 and 3 also swap in the super VIP badge
                    // and color the name red. Any other type shows the badge and leaves the name
                    // color unchanged.
                    switch (memberRank.vipType) {
                        case 1:
                            nameText.setTextColor(getActivityIn().
                                    getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                            break;
                        case 2:
                        case 3:
                            vipImage.setBackgroundResource(R.drawable.super_vip_img);
                            nameText.setTextColor(Color.RED);
                            break;
                    }

                    // Tapping the badge opens the VIP center first and then dismisses this dialog.
                    vipImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VipCenterFragment vipCenterFragment =
                                    BaseFragment.newFragment(getActivityIn(), VipCenterFragment.class);
                            showFragment(vipCenterFragment);
                            dismiss();
                        }
                    });
                } else {
                    // A member who is not VIP gets the grey name and no badge.
                    nameText.setTextColor(getActivityIn().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
                    vipImage.setVisibility(View.GONE);
                }
            }
        }
    }


}
