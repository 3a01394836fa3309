/*
 * Shows the outcome of a finished challenge from an ExerciseResult passed in the arguments. It
 * sets the background and title by challenge type and shows accuracy, time, points, energy and
 * coins. It then picks a win or lose image, sound and analytics event. The screen cannot be closed
 * by sliding or the back key, so the finish button is the way out. finish first reports to
 * PuzzleNotifier, either the fake-boot completion or the result itself, then closes and calls an
 * optional OnFinishListener.
 */
package com.cyvorio.rc.modules.sas;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.ExerciseResult;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

/**
 * @description 结果展示页面
 */
public class SasResultFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * 结果详细信息
     */
    private ExerciseResult resultInfo;

    /* 视图部分 */
    @AttachViewId(R.id.rl_content_root)
    private View rootView;
    @AttachViewId(R.id.tv_sas_result_title)
    private TextView titleView;
    @AttachViewId(R.id.iv_sas_result_status)
    private ImageView statusImage;
    @AttachViewId(R.id.iv_sas_result_status_shine)
    private ImageView shineImage;
    @AttachViewId(R.id.tv_sas_result_finish)
    private TextView finishButton;
    @AttachViewId(R.id.ll_sas_result_fail)
    private LinearLayout failLayout;
    @AttachViewId(R.id.ll_sas_result_success)
    private LinearLayout successLayout;
    @AttachViewId(R.id.tv_sas_result_success_question)
    private TextView questionView;
    @AttachViewId(R.id.tv_sas_result_success_time)
    private TextView timeView;
    @AttachViewId(R.id.tv_sas_result_success_enegry)
    private TextView energyView;
    @AttachViewId(R.id.tv_sas_result_success_score)
    private TextView scoreView;
    @AttachViewId(R.id.ll_sas_result_success_coin)
    private View coinLayout;
    @AttachViewId(R.id.tv_sas_result_success_coin)
    private TextView coinView;

    /**
     * 视图部分监听
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sas_result_finish:
                    AnalyticsUtils.trackEventName("b_sas_result_ok");
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private OnFinishListener finishListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Scrolling, slide-to-close and the title bar are all turned off, so the result fills the
        // screen and closes through the finish button.
        setEnableScroll(false);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(),
                R.layout.layout_sas_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        finishButton.setOnClickListener(clickListener);

        // Arguments must be set before the view is created. A missing result leaves every view at
        // its layout defaults, though the finish button still works.
        resultInfo = (ExerciseResult) getArguments().getSerializable("bundle_args_result_info");

        if (resultInfo != null) {

            // 根据挑战内容选择背景
            rootView.setBackgroundResource(SasInfoFragment.getSectionBackgroundRes(getContext(),resultInfo.throughTypeName));

            // An empty or null type name hides the title with INVISIBLE, which keeps its space so
            // the layout does not shift.
            if (resultInfo.throughTypeName != null && !resultInfo.throughTypeName.isEmpty()) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(resultInfo.throughTypeName);
            }else {
                titleView.setVisibility(View.INVISIBLE);
            }

            failLayout.setVisibility(View.GONE);
            // Both outcomes use the success layout and its numbers. The accuracy cast to int drops
            // any fraction, so 87.9 shows as 87%. The points shown add this result's addIntegral
            // to SasInfoFragment.getTotalIntegral().
            successLayout.setVisibility(View.VISIBLE);
            // 正解率
            questionView.setText((int)resultInfo.rightRate + "%");
            // 挑战用时
            timeView.setText(TimeFormatUtils.formatDuration(resultInfo.spendTime) + "");
            // 积分
            scoreView.setText("+" + (resultInfo.addIntegral + SasInfoFragment.getTotalIntegral()));
            // 活力
            energyView.setText("+" + resultInfo.power);
            // 金币
            coinLayout.setVisibility(View.VISIBLE);
            coinView.setText("+" + resultInfo.addCoin);

            // On a win the shine image spins one full turn every 5000 ms around its own centre and
            // restarts forever. On a loss it is hidden and no animation starts, and the two cases
            // also differ in image, sound and event name.
            if (resultInfo.throughResult) {
                AnalyticsUtils.trackEventName("b_ai_level_win");
                getUIFragmentHelper().playMusic("music/sas_result_success.mp3", false);
                shineImage.setVisibility(View.VISIBLE);
                statusImage.setImageResource(R.drawable.sas_result_success);
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setDuration(5000);
                rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
                rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
                shineImage.startAnimation(rotateAnimation);
            } else {
                AnalyticsUtils.trackEventName("b_ai_level_lose");
                getUIFragmentHelper().playMusic("music/sas_result_fail.mp3", false);
                shineImage.setVisibility(View.GONE);
                statusImage.setImageResource(R.drawable.sas_result_fail);
            }
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Returns SasMainFragment and PuzzleFragment as this fragment's friend classes for the
        // base framework.
        return new Class[] { SasMainFragment.class, PuzzleFragment.class };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key means leaving goes through the finish button and therefore
            // through finish and its notifications.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The fake-boot flag key ends with the current user name, so it only matches arguments set
        // for that user. When the key is absent it defaults to false and the real result is
        // reported.
        if (getArguments().getBoolean("bundle_args_sasfake_boot" + AppUtils.getUserName(), false)) {
            PuzzleNotifier.notifyFakePlayBootFinish(this);
        } else {
            PuzzleNotifier.notifyPuzzleResult(this, resultInfo);
        }
        // The notification goes out before the fragment closes, and the listener runs after the
        // close has been requested.
        super.finish();
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    /**
     * Lets a caller react once the result screen has notified PuzzleNotifier and finished.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }
}
