/*
 * Shows the result of a class match. onCreateView inflates the layout and caches its views.
 * bindResult then fills in names, photos, rewards and limit text, and picks win, loss or draw
 * styling from pkResult, so it must run after the view is created. The close button dismisses the
 * dialog. The history button dismisses it, builds a ClassInfoItem from the bound result, opens
 * BlockHistoryFragment with it and records an analytics event.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.service.ServiceProvider;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.base.data.model.ClassInfoItem;
import com.cyvorio.rc.base.data.service.ClassInfoService;
import com.cyvorio.rc.modules.classpk.BlockHistoryFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * Every view field below is cached once in onCreateView and later written by bindResult.
 */
public class ClassPkResultDialog extends BaseDialog {

    private TextView myClassName;
    private TextView otherClassName;
    private TextView mySchoolName;
    private TextView otherSchoolName;
    private ImageView myHeadImg;
    private ImageView otherHeadImg;
    private ImageView myStatusImg;
    private ImageView otherStatusImg;
    private TextView coinsText;
    private TextView integralText;
    private TextView awardLimitText;
    private ImageView topImg;
    private View sunshineImg;
    private View detailHeader;
    private ImageView titleImg;
    private ImageView headerLeft;
    private ImageView headerRight;
    private View historyButton;

    /**
     * Last bound result. The history button also reads it, so bindResult must have received
     * non-null data before that button is tapped.
     */
    private AppConfig.PkResultNotice resultInfo;

    @Override
    public View onCreateView() {
        FrameLayout view = (FrameLayout) View.inflate(getActivityIn(), R.layout.dialog_layout_classpk_result, null);
        // Cast to ImageView although the field is typed as a plain View; only visibility and
        // animation are used on it.
        sunshineImg = (ImageView) view.findViewById(R.id.dialog_sunshine_img);
        topImg = (ImageView) view.findViewById(R.id.dialog_top_img);
        detailHeader = view.findViewById(R.id.dialog_classpk_detail_header);
        headerLeft = (ImageView) view.findViewById(R.id.dialog_classpk_detail_header_left);
        headerRight = (ImageView) view.findViewById(R.id.dialog_classpk_detail_header_right);
        titleImg = (ImageView) view.findViewById(R.id.dialog_title_img);
        view.findViewById(R.id.dialog_receive_close).setOnClickListener(mClickListener);

        myHeadImg = (ImageView) view.findViewById(R.id.classpk_list_item_my);
        myStatusImg = (ImageView) view.findViewById(R.id.class_list_item_my_status);
        myClassName = (TextView) view.findViewById(R.id.classpk_list_item_my_classname);
        mySchoolName = (TextView) view.findViewById(R.id.classpk_list_item_my_schoolname);

        otherHeadImg = (ImageView) view.findViewById(R.id.classpk_list_item_other);
        otherStatusImg = (ImageView) view.findViewById(R.id.class_list_item_other_status);
        otherClassName = (TextView) view.findViewById(R.id.classpk_list_item_other_classname);
        otherSchoolName = (TextView) view.findViewById(R.id.classpk_list_item_other_schoolname);

        coinsText = (TextView) view.findViewById(R.id.coins_text);
        integralText = (TextView) view.findViewById(R.id.integral_text);
        awardLimitText = (TextView) view.findViewById(R.id.award_upper_limit_text);

        view.findViewById(R.id.dialog_receive_close).setOnClickListener(mClickListener);

        // Kept as a field so bindResult can change its background for each outcome.
        historyButton = view.findViewById(R.id.show_classpk_history_list);
        historyButton.setOnClickListener(mClickListener);

        return view;
    }

    /**
     * Ignores null and the very same object bound again. Only a different instance re-applies
     * data, even if its content is equal.
     */
    public void bindResult(AppConfig.PkResultNotice resultInfo) {
        if (resultInfo != null && resultInfo != this.resultInfo) {
            this.resultInfo = resultInfo;
            // Each value is applied only when present, so a missing value leaves whatever the
            // layout or an earlier binding showed.
            if (this.resultInfo.headPhoto != null) {
                ImageLoader.getInstance().loadImage(this.resultInfo.headPhoto, myHeadImg, R.drawable.default_class_headphoto);
            }
            if (this.resultInfo.className != null) {
                myClassName.setText(this.resultInfo.className);
            }
            if (this.resultInfo.mySchoolName != null) {
                mySchoolName.setText("" + this.resultInfo.mySchoolName);
            }
            if (this.resultInfo.pkHeadPhoto != null) {
                ImageLoader.getInstance().loadImage(this.resultInfo.pkHeadPhoto, otherHeadImg, R.drawable.default_class_headphoto);
            }
            if (this.resultInfo.pkClassName != null) {
                otherClassName.setText(this.resultInfo.pkClassName);
            }
            if (this.resultInfo.otherSchoolName != null) {
                otherSchoolName.setText("" + this.resultInfo.otherSchoolName);
            }
            if (this.resultInfo.addCoins != null) {
                // Reward amounts get a leading plus sign; for example, addCoins 20 shows "+20",
                // and addIntegral 5 shows "+5".
                coinsText.setText("+" + this.resultInfo.addCoins);
            }
            if (this.resultInfo.addIntegral != null) {
                integralText.setText("+" + this.resultInfo.addIntegral);
            }
            // The limit text is skipped when it is null or empty, not only when null.
            if (!TextUtils.isEmpty(this.resultInfo.upperLimit)) {
                awardLimitText.setText(this.resultInfo.upperLimit);
            }

            // pkResult 1 gives win styling: a rotating sunshine image and success artwork. My side
            // gets the win marker and red school name, and the other side gets the failure marker
            // and grey.
            if (this.resultInfo.pkResult == 1) {
                sunshineImg.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getActivityIn(), R.anim.anim_rotate);
                // A linear interpolator keeps the loaded rotation at constant speed.
                animation.setInterpolator(new LinearInterpolator());
                sunshineImg.startAnimation(animation);
                topImg.setImageResource(R.drawable.classpk_result_topbg_success);
                detailHeader.setBackgroundResource(R.drawable.dialog_classpk_detail_title_bg);
                headerLeft.setImageResource(R.drawable.dialog_classpk_detail_title_left);
                headerRight.setImageResource(R.drawable.dialog_classpk_detail_title_right);
                titleImg.setImageResource(R.drawable.classpk_title_success);
                historyButton.setBackgroundResource(R.drawable.captain_share_other_bg);
                myStatusImg.setImageResource(R.drawable.classpk_win);
                otherStatusImg.setImageResource(R.drawable.classpk_failure);
                mySchoolName.setTextColor(Color.rgb(252, 100, 92));
                otherSchoolName.setTextColor(Color.rgb(153, 153, 153));
            } else if (this.resultInfo.pkResult == 2) {
                sunshineImg.setVisibility(View.GONE);
                topImg.setImageResource(R.drawable.classpk_result_topbg_fail);
                detailHeader.setBackgroundResource(R.drawable.dialog_classpk_detail_title_bg_fail);
                headerLeft.setImageResource(R.drawable.dialog_classpk_detail_title_left_fail);
                headerRight.setImageResource(R.drawable.dialog_classpk_detail_title_right_fail);
                titleImg.setImageResource(R.drawable.classpk_title_fail);
                historyButton.setBackgroundResource(com.cyvorio.dotread.R.drawable.mission_list_item_win_bg);
                myStatusImg.setImageResource(R.drawable.classpk_failure);
                otherStatusImg.setImageResource(R.drawable.classpk_win);
                mySchoolName.setTextColor(Color.rgb(153, 153, 153));
                otherSchoolName.setTextColor(Color.rgb(252, 100, 92));
            } else if (this.resultInfo.pkResult == 3) {
                sunshineImg.setVisibility(View.GONE);
                topImg.setImageResource(R.drawable.classpk_result_topbg_draw);
                detailHeader.setBackgroundResource(R.drawable.dialog_classpk_detail_title_bg);
                headerLeft.setImageResource(R.drawable.dialog_classpk_detail_title_left);
                headerRight.setImageResource(R.drawable.dialog_classpk_detail_title_right);
                titleImg.setImageResource(R.drawable.classpk_title_draw);
                historyButton.setBackgroundResource(R.drawable.captain_share_other_bg);
                myStatusImg.setImageResource(R.drawable.classpk_detail_draw);
                otherStatusImg.setImageResource(R.drawable.classpk_detail_draw);
                mySchoolName.setTextColor(Color.rgb(252, 100, 92));
                otherSchoolName.setTextColor(Color.rgb(252, 100, 92));
            }
        }
    }

    /**
     * Shared by the close and history buttons; both dismiss the dialog first.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_receive_close:
                    dismiss();
                    break;
                case R.id.show_classpk_history_list:
                    dismiss();
                    Bundle bundle = new Bundle();
                    // Looks up the class by the result's classId. If the service has it, the
                    // result's pkInfo overwrites that item's pkInfo; otherwise a new item is built
                    // from classId and pkInfo.
                    ClassInfoItem classInfo = ServiceProvider.getInstance()
                            .getService(ClassInfoService.class).getClassInfo(
                                    resultInfo.classId);
                    if (classInfo != null) {
                        classInfo.pkInfo = resultInfo.pkInfo;
                    } else {
                        classInfo = new ClassInfoItem(resultInfo.classId, resultInfo.pkInfo);
                    }
                    // BlockHistoryFragment receives the class under the "class_info" key.
                    bundle.putSerializable("class_info", classInfo);
                    BlockHistoryFragment historyFragment = (BlockHistoryFragment) Fragment.instantiate(getActivityIn(),
                            BlockHistoryFragment.class.getName(), bundle);
                    // The history fragment is shown after dismiss has been requested, and then the
                    // event name is tracked.
                    showFragment(historyFragment);
                    AnalyticsUtils.trackEventName("b_class_fight_result");
                default:
                    break;
            }
        }
    };
}
