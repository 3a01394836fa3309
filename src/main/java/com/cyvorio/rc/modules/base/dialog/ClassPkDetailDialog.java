/*
 * Shows one class PK match result as a dialog, with the logged-in side ("my") next to the opponent
 * ("other"). onCreateView inflates the layout, and bindViews stores each child view in a field.
 * fillData can therefore run only after the view exists, and it writes one PkDetail.PkPlayer into
 * those fields. Two inputs besides the item change the display: the logged-in user from AppUtils
 * decides whether rewards appear, and a per-user "pure" preference turns off avatar frames and VIP
 * styling.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.PkDetail;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class ClassPkDetailDialog extends BaseDialog {

    private TextView indexText;

    private ImageView myAvatar;
    private ImageView myAvatarFrame;
    private ImageView myStatusImg;
    private TextView myNameText;
    private View myVipView;

    private ImageView otherAvatar;
    private ImageView otherAvatarFrame;
    private ImageView otherStatusImg;
    private TextView otherNameText;
    private View otherVipView;

    private TextView rightRateText;
    private TextView timeText;
    private TextView pkRightRateText;
    private TextView pkTimeText;

    private TextView coinText;
    private TextView scoreText;
    private TextView upperLimitText;
    private View rewardLayout;

    @Override
    public View onCreateView() {
        // Views are bound before the root is returned, so every field is set before fillData can
        // use it. Animation and sliding are off, the title is hidden, and a touch outside
        // dismisses.
        View rootView = View.inflate(getActivityIn(), R.layout.dialog_classpk_detail, null);
        bindViews(rootView);
        setAnimationType(AnimationType.ANIM_NONE);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        setCanceledOnTouchOutside(true);
        return rootView;
    }

    /**
     * 初始化Views
     *
     * @param view 根视图
     */
    private void bindViews(View view) {
        // Paints the row container opaque white (ARGB 0xffffffff) inside the dialog.
        view.findViewById(R.id.classpk_detail_item).setBackgroundColor(0xffffffff);
        indexText = (TextView) view.findViewById(R.id.classpk_detail_item_index);

        myAvatar = (ImageView) view.findViewById(R.id.classpk_detail_item_my);
        myAvatarFrame = (ImageView) view.findViewById(R.id.classpk_detail_item_my_frame);
        myStatusImg = (ImageView) view.findViewById(R.id.classpk_detail_item_my_status);
        myNameText = (TextView) view.findViewById(R.id.classpk_detail_item_my_name);
        myVipView = view.findViewById(R.id.classpk_detail_item_my_vip);

        otherAvatar = (ImageView) view.findViewById(R.id.classpk_detail_item_other);
        otherAvatarFrame = (ImageView) view.findViewById(R.id.classpk_detail_item_other_frame);
        otherStatusImg = (ImageView) view.findViewById(R.id.classpk_detail_item_other_status);
        otherNameText = (TextView) view.findViewById(R.id.classpk_detail_item_other_name);
        otherVipView = view.findViewById(R.id.classpk_detail_item_other_vip);

        rightRateText = (TextView) view.findViewById(R.id.dialog_classpk_detail_rightrate);
        timeText = (TextView) view.findViewById(R.id.dialog_classpk_detail_time);
        pkRightRateText = (TextView) view.findViewById(R.id.dialog_classpk_detail_pk_rightrate);
        pkTimeText = (TextView) view.findViewById(R.id.dialog_classpk_detail_pk_time);

        upperLimitText = (TextView) view.findViewById(R.id.dialog_classpk_detail_upper_limit);

        // This id comes from the com.cyvorio.exercise R class, not this module's R, so the
        // inflated layout must include a view with that id.
        rewardLayout = view.findViewById(com.cyvorio.exercise.R.id.reward_layout);
        coinText = (TextView) view.findViewById(R.id.dialog_classpk_detail_coin_txt);
        scoreText = (TextView) view.findViewById(R.id.dialog_classpk_detail_score_txt);

        // The OK button only dismisses; it reports nothing back to a caller.
        view.findViewById(R.id.dialog_classpk_detail_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The "my" half reads the plain fields (studentName, headPhoto, rightRate, spendTime), and the
     * "other" half reads the pk-prefixed ones.
     */
    public void fillData(PkDetail.PkPlayer item) {

        UserItem userItem = AppUtils.getUserInfo();
        // Rewards and the upper-limit text show only when this row belongs to the logged-in
        // student; a row without its own student id never counts as the logged-in student.
        if (item.studentId != null && item.studentId.equals(userItem.studentId)) {
            rewardLayout.setVisibility(View.VISIBLE);
            // An empty upperLimit leaves whatever text the view already holds.
            if (!TextUtils.isEmpty(item.upperLimit)) {
                upperLimitText.setText(item.upperLimit);
            }
        } else {
            rewardLayout.setVisibility(View.GONE);
        }

        // The index slot always shows the fixed label "VS" in this dialog.
        indexText.setText("VS");

        myAvatar.setBackgroundResource(R.drawable.classpk_list_item_my_bg);
        ImageLoader.getInstance().loadImage(item.headPhoto, myAvatar,
                R.drawable.default_class_headphoto);
        // An empty or null name falls back to "暂无对手" (no opponent yet).
        myNameText.setText(TextUtils.isEmpty(item.studentName) ? "暂无对手" : item.studentName);


        // The preference key ends with the current user name, so each account keeps its own
        // pure-mode flag, which defaults to false. When it is true, frames and VIP badges are
        // skipped, and both names take the color_787878 color.
        boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false);
        if (!isPure) {
            // A frame view is made visible only when a frame URL is present; with none, it keeps
            // its current visibility.
            if (!TextUtils.isEmpty(item.headPhotoFrame)) {
                myAvatarFrame.setVisibility(View.VISIBLE);
                String frameUrl = AppUtils.defaultIfEmpty(item.headPhotoFrame, 1);
                ImageLoader.getInstance().loadImage(frameUrl, myAvatarFrame, 0);
            }
        }

        if (!isPure && item.isVip) {
            myVipView.setVisibility(View.VISIBLE);
            // vipType 1 uses color_rank_deadline, and 2 or 3 use opaque red. Any other value keeps
            // the current name color, while the VIP badge still shows.
            switch (item.vipType) {
                case 1:
                    myNameText.setTextColor(getActivityIn().getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                    break;
                case 2:
                case 3:
                    myNameText.setTextColor(0xffff0000);
                    break;
            }
        } else {
            myNameText.setTextColor(getActivityIn().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
        }

        ImageLoader.getInstance().loadImage(item.pkHeadPhoto, otherAvatar,
                R.drawable.default_class_headphoto);
        otherNameText.setText(TextUtils.isEmpty(item.pkStudentName) ? "暂无对手" : item.pkStudentName);

        if (!isPure) {
            if (!TextUtils.isEmpty(item.pkHeadPhotoFrame)) {
                otherAvatarFrame.setVisibility(View.VISIBLE);
                String frameUrl = AppUtils.defaultIfEmpty(item.pkHeadPhotoFrame, 1);
                ImageLoader.getInstance().loadImage(frameUrl, otherAvatarFrame, 0);
            }
        }

        if (!isPure && item.pkIsVip) {
            otherVipView.setVisibility(View.VISIBLE);
            switch (item.pkVipType) {
                case 1:
                    otherNameText.setTextColor(getActivityIn().getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                    break;
                case 2:
                case 3:
                    // For vip types 2 and 3, the opponent side also swaps its badge background to
                    // super_vip_img, which the my side does not.
                    otherVipView.setBackgroundResource(R.drawable.super_vip_img);
                    otherNameText.setTextColor(0xffff0000);
                    break;
            }
        } else {
            otherNameText.setTextColor(getActivityIn().getResources().getColor(com.cyvorio.dotread.R.color.color_787878));
        }

        //通用内容
        if (TextUtils.isEmpty(item.studentId)) {
            rightRateText.setText("-- %正确率");
            timeText.setText("--'--\"--");
        } else {
            rightRateText.setText((int) item.rightRate + "%正确率");
            timeText.setText(TimeFormatUtils.formatTime((int) item.spendTime));
        }

        // The opponent side follows the same rule, keyed on pkStudentId.
        if (TextUtils.isEmpty(item.pkStudentId)) {
            pkRightRateText.setText("-- %正确率");
            pkTimeText.setText("--'--\"--");
        } else {
            pkRightRateText.setText((int) item.pkRightRate + "%正确率");
            pkTimeText.setText(TimeFormatUtils.formatTime((int) item.pkSpendTime));
        }

        //处理pk结果相关信息
        switch (item.pkResult) {
            case 0:
                //尚无结果
                myStatusImg.setImageResource(0);
                otherStatusImg.setImageResource(0);
                coinText.setText("+" + item.coins);
                scoreText.setText("+" + item.score);
                break;
            case 1:
                //赢
                myStatusImg.setImageResource(R.drawable.classpk_win);
                otherStatusImg.setImageResource(R.drawable.classpk_failure);
                coinText.setText("+" + item.coins);
                scoreText.setText("+" + item.score);
                break;
            case 2:
                //输
                myStatusImg.setImageResource(R.drawable.classpk_failure);
                otherStatusImg.setImageResource(R.drawable.classpk_win);
                coinText.setText("+" + item.coins);
                scoreText.setText("+" + item.score);
                break;
            case 3:
                //平局
                myStatusImg.setImageResource(R.drawable.classpk_detail_draw);
                otherStatusImg.setImageResource(R.drawable.classpk_detail_draw);
                coinText.setText("+" + item.coins);
                scoreText.setText("+" + item.score);
                break;
        }
    }
}
