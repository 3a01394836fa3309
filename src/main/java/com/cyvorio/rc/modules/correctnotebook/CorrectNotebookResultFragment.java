/*
 * Shows the result screen after a correct-notebook session. onCreateImpl reads the AccountInfo
 * result and announces the task to its friend peers. showResult then picks one of three outcomes
 * (all right, none right, some right) and sets the tip text, background, particle effect and
 * reward layouts, and finally adds the action buttons. With a payStatus of 3, the reward box opens
 * 2000 ms later: the vip coin and score icons rise, then fly onto the base icons, and the totals
 * are summed. Any other payStatus shows the vip amounts with a frame animation, and taps lead to a
 * web activity page or a pay page. Closing goes through finish, which also tells the registered
 * ResultListener.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.base.bean.AccountInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.exercise.AutoAttachFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.base.FragmentResultHost;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.ShakeAnimator;
import com.cyvorio.rc.widgets.ImageFrameAnimator;
import com.cyvorio.rc.widgets.SnowFall;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements FragmentResultHost, so a host can hand in a ResultListener through setResultListener
 * and reach this instance through getFragment.
 */
public class CorrectNotebookResultFragment extends AutoAttachFragment<MainNavigationFragment> implements View.OnClickListener, FragmentResultHost {

    @AttachViewId(com.cyvorio.exercise.R.id.rl_top)
    public RelativeLayout topLayout;

    @AttachViewId(com.cyvorio.exercise.R.id.ll_reward_base)
    public LinearLayout rewardBaseLayout;

    @AttachViewId(com.cyvorio.exercise.R.id.tv_exercise_result_coin)
    public TextView coinText;

    @AttachViewId(com.cyvorio.exercise.R.id.tv_exercise_result_score)
    public TextView scoreText;

    @AttachViewId(com.cyvorio.exercise.R.id.exercise_result_reward_box)
    public ImageView rewardBoxImage;

    @AttachViewId(com.cyvorio.exercise.R.id.tv_exercise_result_coin_vip)
    public TextView vipCoinText;

    @AttachViewId(com.cyvorio.exercise.R.id.tv_exercise_result_score_vip)
    public TextView vipScoreText;

    @AttachViewId(com.cyvorio.exercise.R.id.ll_vip_reward_tip)
    public RelativeLayout vipRewardTipLayout;

    @AttachViewId(com.cyvorio.exercise.R.id.iv_exercise_result_buy)
    public ImageView buyImage;

    @AttachViewId(com.cyvorio.exercise.R.id.ll_reward_vip)
    public LinearLayout vipRewardLayout;

    @AttachViewId(com.cyvorio.exercise.R.id.iv_result_bg)
    public ImageView resultBgImage;

    @AttachViewId(com.cyvorio.exercise.R.id.rl_content)
    public RelativeLayout contentLayout;

    @AttachViewId(com.cyvorio.exercise.R.id.iv_base_coin)
    public ImageView baseCoinImage;

    @AttachViewId(com.cyvorio.exercise.R.id.iv_base_score)
    public ImageView baseScoreImage;

    @AttachViewId(com.cyvorio.exercise.R.id.iv_vip_coin)
    public ImageView vipCoinImage;

    @AttachViewId(com.cyvorio.exercise.R.id.iv_vip_score)
    public ImageView vipScoreImage;

    @AttachViewId(com.cyvorio.exercise.R.id.rl_exercise_result_buy)
    public View buyView;

    @AttachViewId(com.cyvorio.exercise.R.id.snow_view)
    public SnowFall snowView;

    @AttachViewId(com.cyvorio.exercise.R.id.tv_vip_reward_tip)
    public TextView vipRewardTipText;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.tv_correct_notebook_result_tip)
    public TextView resultTipText;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.ll_correct_reward)
    public LinearLayout correctRewardLayout;

    @AttachViewId(com.cyvorio.rc.student.pk.R.id.iv_close)
    public ImageView closeImage;

    /**
     * Infinite shake on the reward box, started in onViewCreatedImpl; cancelled when the box opens
     * and again in onDestroyImpl.
     */
    private ObjectAnimator boxAnimator;

    /**
     * Frame animation over payBgFrames on buyImage; created only when payStatus is not 3, so
     * onDestroyImpl checks it for null before releasing it.
     */
    private ImageFrameAnimator rewardBoxAnimator;

    private Handler handler;

    /**
     * Stays null when the fragment has no arguments, and showResult then does nothing; the reward
     * and button methods read it without a check because they are only reached from inside
     * showResult.
     */
    protected AccountInfo examResult;

    private View rootView;

    /**
     * 24 drawables, in order, handed to ImageFrameAnimator for the buy button animation.
     */
    private int[] payBgFrames = {com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_00,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_01, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_02,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_03, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_04,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_05, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_06,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_07, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_08,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_09, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_10,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_11, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_12,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_13, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_14,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_15, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_16,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_17, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_18,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_19, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_20,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_21, com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_22,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_23 };

    private int scene;

    private int exerciseLevelType;

    private int pendingCount = 0;

    private boolean needsRefresh = false;

    /**
     * Set by the host through setResultListener and called from finish, so it is notified on every
     * path that closes this screen.
     */
    private ResultListener resultListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The result is read here, before any view exists, so that trackStat(6) in
            // onCreateViewImpl can already attach the status parameter.
            examResult = (AccountInfo) bundle.getSerializable("bundle_args_exam_result");
            scene = bundle.getInt("bundle_args_scene");
            exerciseLevelType = bundle.getInt("params_exercise_level_type");
            // Mutates the arguments bundle itself, so friends receive the exercise-do-task action
            // together with the result and the other arguments it already holds.
            bundle.putString(BroadcastActions.extraAction, BroadcastActions.exerciseDoTaskAction);
            notifyFriendsDataChange(bundle);
        }
        isNormalExercise = PrefsUtils.getBoolean("exercise_type_is_normal_exercise" + AppUtils.getUserId(), true);
    }

    private boolean isNormalExercise = true;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Reports "smb6" once per view creation.
        trackStat(6);
        return View.inflate(getActivity(), com.cyvorio.rc.student.pk.R.layout.layout_correct_notebook_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().playMusic("music/exercise/exercise_sfx_jinru.mp3", false);
        rootView = view;
        // These views come from the fragment layout; the buttons from layout_exercise_result_btn
        // get their listeners later, in showActionButtons.
        buyView.setOnClickListener(this);
        rewardBaseLayout.setOnClickListener(this);
        rewardBoxImage.setOnClickListener(this);
        vipRewardTipLayout.setOnClickListener(this);
        vipRewardLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        // The animator repeats until openRewardBox or onDestroyImpl cancels it.
        boxAnimator = ShakeAnimator.createShakeAnimator(rewardBoxImage, 3);
        boxAnimator.setRepeatCount(ValueAnimator.INFINITE);
        boxAnimator.start();
        // Runs last because it fills and animates the views attached above.
        showResult();
    }

    /**
     * Picks one of three outcomes. With 5 of 5 right it shows the perfect tip, vip reward and win
     * particles. With 0 right, including the case where allCnt is 0, it shows the fail tip, hides
     * the vip reward and shows lose particles. With 3 of 5 right it shows the good tip, vip reward
     * and win particles.
     */
    private void showResult() {
        if (examResult != null) {
            coinText.setText("x" + examResult.coin + "");
            scoreText.setText("x" + examResult.score + "");
            if (examResult.allCnt != 0 && examResult.rightCnt == examResult.allCnt) {
                SpannableString span = new SpannableString(String.format(getString(com.cyvorio.rc.student.pk.R.string.correct_notebook_result_perfect_tip), examResult.rightCnt));
                // Colours as many leading characters as the count followed by "道". For rightCnt
                // 12, "12道" has 3 characters, so characters 0 to 2 turn orange.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8c3f")), 0, ((examResult.rightCnt + "") + "道").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultTipText.setText(span);
                resultBgImage.setImageResource(com.cyvorio.rc.student.pk.R.drawable.correct_notebook_result_excellent);
                showVipReward();
                startWinSnow();
            } else if (examResult.rightCnt == 0) {
                // The fail branch skips showVipReward, so the reward box never opens, no vip
                // animation runs and correctRewardLayout stays visible.
                vipRewardLayout.setVisibility(View.GONE);
                correctRewardLayout.setVisibility(View.VISIBLE);
                resultTipText.setText(getString(com.cyvorio.rc.student.pk.R.string.correct_notebook_result_fail_tip));
                resultBgImage.setImageResource(com.cyvorio.rc.student.pk.R.drawable.correct_notebook_result_fail);
                startLoseSnow();
            } else {
                SpannableString span = new SpannableString(String.format(getString(com.cyvorio.rc.student.pk.R.string.correct_notebook_result_good_tip), examResult.rightCnt, examResult.allCnt));
                // For 3 of 5 the measured text is "3/5道", so the first 4 characters are coloured.
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8c3f")), 0, ((examResult.rightCnt + "/" + examResult.allCnt) + "道").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultTipText.setText(span);
                resultBgImage.setImageResource(com.cyvorio.rc.student.pk.R.drawable.correct_notebook_result_good);
                showVipReward();
                startWinSnow();
            }
            // Buttons are added in all three branches.
            showActionButtons();
        }
    }

    /**
     * Hides correctRewardLayout. A payStatus other than 3 shows the vip amounts and starts the buy
     * frame animation; a payStatus of 3 hides both and schedules openRewardBox.
     */
    private void showVipReward() {
        correctRewardLayout.setVisibility(View.GONE);
        if (examResult.payStatus != 3) {
            vipRewardLayout.setVisibility(View.VISIBLE);

            buyImage.setVisibility(View.VISIBLE);
            rewardBoxAnimator = new ImageFrameAnimator(buyImage, payBgFrames, 50, false);
            rewardBoxAnimator.start();

            vipCoinText.setText("x" + examResult.vipCoin + "");
            vipScoreText.setText("x" + examResult.vipScore + "");

        } else {
            vipRewardLayout.setVisibility(View.GONE);
            buyImage.setVisibility(View.GONE);
            // The box opens 2000 ms after the result is shown, through ThreadUtils rather than the
            // handler field, so onDestroyImpl's handler cleanup does not cover this post.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openRewardBox();
                }
            }, 2000L);
        }
    }

    /**
     * Stops the animations that this fragment created or started.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (rewardBoxAnimator != null) {
            rewardBoxAnimator.release();
        }
        if (boxAnimator != null) {
            boxAnimator.cancel();
        }
    }


    /**
     * The reward box and vip tip open the vip page only when payStatus is not 3. ll_reward_vip and
     * the buy view open it unconditionally, and the buy view first reports "smb7".
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.cyvorio.rc.student.pk.R.id.iv_back:
            case com.cyvorio.exercise.R.id.btn_exercise_result_back:
                finish();
                break;
            case com.cyvorio.rc.student.pk.R.id.iv_close:
                finish();
                break;
            case com.cyvorio.exercise.R.id.ll_vip_reward_tip:
            case com.cyvorio.exercise.R.id.exercise_result_reward_box:
                if (examResult != null && examResult.payStatus != 3) {
                    openVipPage();
                }
                break;
            case com.cyvorio.exercise.R.id.ll_reward_vip:
                openVipPage();
                break;
            case com.cyvorio.exercise.R.id.rl_exercise_result_buy:
                trackStat(7);
                openVipPage();
                break;
            case com.cyvorio.exercise.R.id.btn_exercise_result_revise:
                reviseExercise();
                break;
            case com.cyvorio.exercise.R.id.btn_exercise_result_next:
                // Reports "smb8" before broadcasting the next-exercise action.
                trackStat(8);
                goNextExercise();
                break;
            case com.cyvorio.exercise.R.id.btn_exercise_result_done:
            case com.cyvorio.exercise.R.id.btn_exercise_result_done_long:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * super.finish runs first, then the listener. Close, back, done, next and the pay-success
     * broadcast all arrive here.
     */
    @Override
    public void finish() {
        super.finish();
        if (resultListener != null) {
            resultListener.onBack();
        }
    }

    @Override
    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    /**
     * Friends get the correctNotebookDoNext action before this screen closes, so a peer can start
     * the next correction.
     */
    private void goNextExercise() {
        Bundle bundle = new Bundle();
        bundle.putString(BroadcastActions.extraAction, ActionConstants.correctNotebookDoNext);
        notifyFriendsDataChange(bundle);
        finish();
    }

    /**
     * Uses the static gAccompanyInfo. When it is present with a nonzero activityState and
     * activityId, the activity web page opens with hideTitleBar=true appended; when it is null or
     * either field is 0, the pay page opens instead.
     */
    protected void openVipPage() {
        if (ExerciseHomePageFragment.gAccompanyInfo != null) {
            if (ExerciseHomePageFragment.gAccompanyInfo.activityState != 0 && ExerciseHomePageFragment.gAccompanyInfo.activityId != 0) {
                Bundle bundle = new Bundle();
                bundle.putString("weburl", ApiUrls.getActivityUrl() + "&hideTitleBar=true");
                getUIFragmentHelper().openWebPage(bundle);
            } else {
                showPayPage();
            }
        } else {
            showPayPage();
        }
    }


    private void showPayPage() {
        // The isStudyCardUser preference, false by default, chooses between the study-card pay
        // page and the regular pay page.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(BaseFragment.newFragment(getActivity(), StudyCardExercisePayPageFragment.class));
        } else {
            showFragment(BaseFragment.newFragment(getActivity(), ExercisePayPageFragment.class));
        }
    }

    private void reviseExercise() {
    }

    /**
     * Moves each vip icon onto its base icon over 500 ms with acceleration. Each delta is the base
     * icon's on-screen position minus the vip icon's. For example, with the base coin at (100,
     * 400) and the vip coin at (100, 520), the vip coin moves by dx 0 and dy -120.
     */
    private void animateRewardMerge() {
        int[] vipCoinLoc = new int[]{0, 0};
        int[] vipScoreLoc = new int[]{0, 0};
        int[] baseCoinLoc = new int[]{0, 0};
        int[] baseScoreLoc = new int[]{0, 0};
        // Positions are read at call time, which is after the 500 ms rise and a 400 ms pause, so
        // they reflect the final layout of the icons.
        vipCoinImage.getLocationOnScreen(vipCoinLoc);
        vipScoreImage.getLocationOnScreen(vipScoreLoc);
        baseCoinImage.getLocationOnScreen(baseCoinLoc);
        baseScoreImage.getLocationOnScreen(baseScoreLoc);
        int vipCoinDxValue = baseCoinLoc[0] - vipCoinLoc[0];
        int vipCoinDyValue = baseCoinLoc[1] - vipCoinLoc[1];
        int vipScoreDxValue = baseScoreLoc[0] - vipScoreLoc[0];
        int vipScoreDyValue = baseScoreLoc[1] - vipScoreLoc[1];
        PropertyValuesHolder vipCoinDxHolder = PropertyValuesHolder.ofFloat("translationX", 0.0F, vipCoinDxValue);
        PropertyValuesHolder vipCoinDyHolder = PropertyValuesHolder.ofFloat("translationY", 0.0F, vipCoinDyValue);
        final PropertyValuesHolder vipScoreDxHolder = PropertyValuesHolder.ofFloat("translationX", 0.0F, vipScoreDxValue);
        PropertyValuesHolder vipScoreDyHolder = PropertyValuesHolder.ofFloat("translationY", 0.0F, vipScoreDyValue);
        ObjectAnimator vipCoinAnim = ObjectAnimator.ofPropertyValuesHolder(vipCoinImage, vipCoinDxHolder, vipCoinDyHolder);
        ObjectAnimator vipScoreAnim = ObjectAnimator.ofPropertyValuesHolder(vipScoreImage, vipScoreDxHolder, vipScoreDyHolder);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500L);
        set.setInterpolator(new AccelerateInterpolator());
        AnimatorSet.Builder builder = set.play(vipCoinAnim);
        builder.with(vipScoreAnim);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the vip icons disappear and the base texts show the sums. For
                // example, coin 10 and vipCoin 5 display "x15".
                super.onAnimationEnd(animation);
                vipScoreImage.setVisibility(View.GONE);
                vipCoinImage.setVisibility(View.GONE);
                coinText.setText("x" + (examResult.coin + examResult.vipCoin));
                scoreText.setText("x" + (examResult.score + examResult.vipScore));
            }
        });
        set.start();
    }

    /**
     * Reached only for payStatus 3. It stops the shake and shows the open-box image. When both
     * vipScore and vipCoin are 0 nothing further runs, and the base amounts stay as shown.
     */
    private void openRewardBox() {
        if (boxAnimator != null) {
            boxAnimator.cancel();
        }
        rewardBoxImage.setImageResource(com.cyvorio.exercise.R.drawable.exercise_result_box_open);
        if (examResult.vipScore > 0 || examResult.vipCoin > 0) {
            // One holder drives both icons from 45 dp below their place back to 0. They become
            // visible only at the start, so the rise is not seen before it begins.
            PropertyValuesHolder dyHolder = PropertyValuesHolder.ofFloat("translationY", DensityUtils.dip2px(45.0F), 0.0F);
            ObjectAnimator coinAnim = ObjectAnimator.ofPropertyValuesHolder(vipCoinImage, dyHolder);
            ObjectAnimator scoreAnim = ObjectAnimator.ofPropertyValuesHolder(vipScoreImage, dyHolder);
            AnimatorSet set = new AnimatorSet();
            set.setDuration(500L);
            set.setInterpolator(new AccelerateInterpolator());
            AnimatorSet.Builder builder = set.play(coinAnim);
            builder.with(scoreAnim);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    vipScoreImage.setVisibility(View.VISIBLE);
                    vipCoinImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // 400 ms after the rise ends, the icons merge into the base rewards.
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateRewardMerge();
                        }
                    }, 400L);
                }
            });
            set.start();
        }
    }

    /**
     * Builds the button row on the UI thread. Its placement follows payStatus: for any value but 3
     * it goes into contentLayout below topLayout with 15.5 dp and 33 dp margins; for 3 it goes
     * into topLayout below vipRewardTipLayout with a 41 dp top margin.
     */
    protected void showActionButtons() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View buttonLayout = View.inflate(getActivity(), com.cyvorio.exercise.R.layout.layout_exercise_result_btn, null);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                View exerciseResultLayout = buttonLayout.findViewById(com.cyvorio.exercise.R.id.layout_revise);
                TextView reviseBtn = (TextView) buttonLayout.findViewById(com.cyvorio.exercise.R.id.btn_exercise_result_revise);
                TextView nextBtn = (TextView) buttonLayout.findViewById(com.cyvorio.exercise.R.id.btn_exercise_result_next);
                TextView doneBtn = (TextView) buttonLayout.findViewById(com.cyvorio.exercise.R.id.btn_exercise_result_done);
                TextView doneBtnLong = (TextView) buttonLayout.findViewById(com.cyvorio.exercise.R.id.btn_exercise_result_done_long);
                TextView xiangZiBizhong = (TextView) buttonLayout.findViewById(com.cyvorio.exercise.R.id.tv_exist_coins);
                TextView backBtn = (TextView) buttonLayout.findViewById(com.cyvorio.exercise.R.id.btn_exercise_result_back);

                if (examResult.payStatus != 3) {
                    buyImage.setVisibility(View.VISIBLE);
                    lp.topMargin = DensityUtils.dip2px(15.5f);
                    lp.bottomMargin = DensityUtils.dip2px(33.0F);
                    lp.addRule(RelativeLayout.BELOW, topLayout.getId());
                    contentLayout.addView(buttonLayout, lp);
                } else {
                    buyImage.setVisibility(View.GONE);
                    lp.topMargin = DensityUtils.dip2px(41.0F);
                    lp.bottomMargin = DensityUtils.dip2px(0.0F);
                    lp.addRule(RelativeLayout.BELOW, vipRewardTipLayout.getId());
                    topLayout.addView(buttonLayout, lp);
                }
                // When some answers are still wrong, the back button and the next button labelled
                // "继续订正" are shown. When all are right, which includes allCnt 0 with rightCnt 0,
                // only the close image is made visible here.
                if (examResult.rightCnt < examResult.allCnt) {
                    backBtn.setVisibility(View.VISIBLE);
                    nextBtn.setVisibility(View.VISIBLE);
                    nextBtn.setText("继续订正");
                } else {
                    closeImage.setVisibility(View.VISIBLE);
                }

                // Listeners are set on all five buttons whether or not they are visible; onClick
                // tells them apart by id.
                backBtn.setOnClickListener(CorrectNotebookResultFragment.this);
                nextBtn.setOnClickListener(CorrectNotebookResultFragment.this);
                reviseBtn.setOnClickListener(CorrectNotebookResultFragment.this);
                doneBtn.setOnClickListener(CorrectNotebookResultFragment.this);
                doneBtnLong.setOnClickListener(CorrectNotebookResultFragment.this);
            }
        });
    }

    /**
     * Five win particle drawables passed to SnowFall, started with 2.
     */
    private void startWinSnow() {
        int bitmaps[] = {
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_0,
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_1,
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_2,
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_3,
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_4,
        };
        snowView.setSnowRes(bitmaps);
        snowView.start(2);
    }

    /**
     * Three lose particle drawables, started with 1.
     */
    private void startLoseSnow() {
        int bitmaps[] = {
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_lose_0,
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_lose_1,
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_lose_2,
        };
        snowView.setSnowRes(bitmaps);
        snowView.start(1);
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is cleared after the rebuild, so later visibility changes do not rebuild the
        // result again.
        if (needsRefresh) {
            showResult();
            needsRefresh = false;
        }
    }

    /**
     * Returns the two peer ids this fragment is linked with for the friends data-change calls.
     */
    @Override
    public String[] getFriendIds(Bundle extras) {
        return new String[]{
                "exerciseSecondaryHomePage","correctNoteBookDateList"
        };
    }


    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // After a successful payment the result screen closes through finish, which also notifies
        // the listener.
        if ("com.cyvorio.rc.action_exercise_pay_success".equals(intent.getStringExtra(BroadcastActions.extraAction))) {
            finish();
        }
    }


    /**
     * The status value comes from the static ExerciseHomePageFragment.mPayStatus minus 1 (a value
     * of 3 sends "2"). It is added only when examResult exists and its payStatus is not -1. Codes
     * 6, 7 and 8 send "smb6", "smb7" and "smb8"; any other code sends nothing.
     */
    protected void trackStat(int code, Object... args) {
        HashMap<String, String> param = new HashMap<String, String>();
        if (examResult != null && examResult.payStatus != -1) {
            param.put("status", "" + (ExerciseHomePageFragment.mPayStatus - 1));
        }
        switch (code) {
            case 6:
                StatsReporter.sendStats("smb6", param, false);
                break;
            case 7:
                StatsReporter.sendStats("smb7", param, false);
                break;
            case 8:
                StatsReporter.sendStats("smb8", param, false);
                break;
            default:
                break;
        }
    }

    protected void setRewardTip(String text) {
        vipRewardTipText.setText(text);
    }
}
