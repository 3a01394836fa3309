/*
 * Dialog for launching a class PK challenge for the ClassInfo passed to setClassInfo. onCreateView
 * binds views, starts a spinning background, fills in the team size from App.classPkTeamSize, and
 * first shows the in-progress panel. onViewCreatedImpl then starts request type 1, which onProcess
 * serves as a GET of the class's open-PK info. onGet fills in remaining launches and the end date
 * and time, and switches to the partner picker when launching is open; onFail shows a toast.
 * setClassInfo must be called before the view is created, because the request builds its URL from
 * classInfo.classId.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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

import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.OpenClassInfo;
import com.cyvorio.rc.base.database.model.ClassInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.classpk.SelectPartnerFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * 发起班级pk的对话框
 */
public class LaunchBlockDialog extends BaseDialog {

    private View sunshineView;
    private TextView maxPkCountText;
    private TextView desPkCountText;
    private TextView endDaysText;
    private TextView endTimesText;
    private TextView remainCountText;
    private TextView personalCoinText;
    private TextView classCoinText;
    private TextView matchesIngText;
    private ImageView classBlockIngImg;
    private View selectPartnerLayout;
    private View matchesIngLayout;

    /**
     * Used by the request URL, the launch-state check and the bundle passed to
     * SelectPartnerFragment.
     */
    private ClassInfo classInfo;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_block_close_btn:
                    dismiss();
                    break;
                // Tracks the event, opens SelectPartnerFragment with the class info and the int 10
                // under "positive_or_negative", then dismisses this dialog.
                case R.id.select_partiner_layout: {
                    AnalyticsUtils.trackEventName("b_class_fight_choose_1");
                    Bundle bundle = new Bundle();
                    bundle.putInt("positive_or_negative", 10);
                    bundle.putSerializable("class_info", classInfo);
                    SelectPartnerFragment selectPartnerFragment = (SelectPartnerFragment) Fragment.instantiate(getActivityIn(),
                            SelectPartnerFragment.class.getName(), bundle);
                    showFragment(selectPartnerFragment);
                    dismiss();

                    break;
                }

                default:
                    break;
            }
        }
    };

    public void setClassInfo(ClassInfo classInfo) {
        this.classInfo = classInfo;
    }

    @Override
    public View onCreateView() {
        FrameLayout contentView = (FrameLayout) View.inflate(getActivityIn(), R.layout.dialog_layout_launch_block, null);
        sunshineView = (ImageView) contentView.findViewById(R.id.dialog_sunshine_img);
        Animation animation = AnimationUtils.loadAnimation(getActivityIn(), R.anim.anim_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // A linear interpolator keeps the rotation at constant speed instead of easing in and out.
        animation.setInterpolator(linearInterpolator);
        sunshineView.startAnimation(animation);

        contentView.findViewById(R.id.dialog_block_close_btn).setOnClickListener(clickListener);

        selectPartnerLayout = contentView.findViewById(R.id.select_partiner_layout);
        selectPartnerLayout.setOnClickListener(clickListener);
        maxPkCountText = (TextView) contentView.findViewById(R.id.max_pk_count);
        // The challenge size shown comes from App.classPkTeamSize, for example 5 gives "5人挑战赛".
        maxPkCountText.setText(App.classPkTeamSize + "人挑战赛");

        matchesIngLayout = contentView.findViewById(R.id.matches_ing_layout);
        matchesIngLayout.setOnClickListener(clickListener);
        classBlockIngImg = (ImageView) contentView.findViewById(R.id.class_block_ing_img);
        matchesIngText = (TextView) contentView.findViewById(R.id.matches_ing_txt);

        desPkCountText = (TextView) contentView.findViewById(R.id.des_pk_count_text);
        desPkCountText.setText(App.classPkTeamSize + "");
        endDaysText = (TextView) contentView.findViewById(R.id.dialog_launch_block_end_days);
        endTimesText = (TextView) contentView.findViewById(R.id.dialog_launch_block_end_times);
        personalCoinText = (TextView) contentView.findViewById(R.id.dialog_launch_block_personalcoin);
        classCoinText = (TextView) contentView.findViewById(R.id.dialog_launch_block_classcoin);
        remainCountText = (TextView) contentView.findViewById(R.id.remain_count_text);

        // Starts on the in-progress panel until the server reports whether launching is open.
        updateLaunchState(false);

        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Starts the type 1 request, which onProcess builds and onGet and onFail handle.
        loadData(1,0);
    }

    @Override
    public void onPreAction(int type, int flag) {
        super.onPreAction(type, flag);
    }

    @Override
    public DataResponse onProcess(int type, int what, Object... params) {

        // Any other request type goes to the base class.
        if (type == 1){
            String url = ApiUrls.getOpenClassInfoUrl(classInfo.classId);
            return new RequestBuilder<OpenClassInfo>().get(url, new OpenClassInfo(), -1);
        }else {
            return  super.onProcess(type, what, params);
        }

    }

    /**
     * Only a captain (captainStatus "1") may launch. Anyone else sees "小队长才能发起班群战" (only the team
     * captain can start the class battle), and isCanLaunch is forced to false whatever the server
     * said. When launching is allowed, the partner picker replaces the in-progress panel.
     * Otherwise the in-progress panel shows, and its image animates if it is an AnimationDrawable.
     * A null classInfo leaves both panels as they are.
     */
    private void updateLaunchState(boolean isCanLaunch) {

        if (classInfo != null) {
            if (classInfo.captainStatus != null && "1".equals(classInfo.captainStatus)) {
                matchesIngText.setText(App.classPkTeamSize + "人挑战赛进行中...");
            } else {
                matchesIngText.setText("小队长才能发起班群战");
                isCanLaunch = false;
            }
            if (isCanLaunch) {
                selectPartnerLayout.setVisibility(View.VISIBLE);
                matchesIngLayout.setVisibility(View.GONE);
            } else {
                selectPartnerLayout.setVisibility(View.GONE);
                matchesIngLayout.setVisibility(View.VISIBLE);

                Drawable ingImg = classBlockIngImg.getDrawable();
                if (ingImg instanceof AnimationDrawable) {
                    ((AnimationDrawable) ingImg).start();
                }
            }
        }
    }

    @Override
    public void onGet(int type, int flag, DataResponse result, Object... params) {
        super.onGet(type, flag, result);

        if (type == 1) {
            // This local variable shadows the classInfo field; updateLaunchState still reads
            // captainStatus from the field.
            OpenClassInfo classInfo = (OpenClassInfo) result;
            remainCountText.setText(classInfo.leftTimes + "");
            updateLaunchState(classInfo.isOpen);
            // A missing date falls back to "对战在第二日" (battle on the next day), and a missing time
            // falls back to "21:00".
            if (TextUtils.isEmpty(classInfo.endDate)) {
                endDaysText.setText("对战在第二日");
            } else {
                endDaysText.setText("对战在" + classInfo.endDate);
            }
            if (TextUtils.isEmpty(classInfo.endTime)) {
                endTimesText.setText("21:00");
            } else {
                endTimesText.setText(classInfo.endTime);
            }
        }
    }

    @Override
    public void onFail(int type, int flag, DataResponse result, Object... params) {
        super.onFail(type, flag, result);

        // Restores the content view, then shows a toast with the error hint that ErrorCodeMapper
        // derives from the raw result and the description.
        showContent();
        String err = ErrorCodeMapper.getInstance().getErrorHint(result.getRawResult(),
                result.getErrorDescription());
        ToastUtil.showToast(getActivityIn(), err);

    }
}
