/*
 * Shows the result screen after an exercise. The result, scene and level type come from the
 * fragment arguments, and refreshResultView turns them into the background, reward counts,
 * particle effect, knowledge list and a timed star reveal. When payStatus is not 3, a looping
 * frame animation plays on the buy image and VIP reward amounts are shown. When payStatus is 3,
 * the reward box opens after two seconds, raises the VIP coin and score icons, and then flies them
 * onto the base totals. The action buttons are inflated later and routed through onClick, which
 * reports analytics, then closes the screen, hands a revise request to the host's ResultListener,
 * broadcasts the next section, or opens a pay page.
 */
package com.cyvorio.rc.modules.exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.text.HtmlUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.ExercisePayPageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.base.bean.ExerciseInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.playnative.base.FragmentResultHost;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.ShakeAnimator;
import com.cyvorio.rc.modules.parentreward.RewardFragment;
import com.cyvorio.rc.modules.parentreward.beans.RewardCardModel;
import com.cyvorio.rc.widgets.ImageFrameAnimator;
import com.cyvorio.rc.widgets.SnowFall;

import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as a FragmentResultHost: the host supplies a ResultListener, which gets onBack from finish
 * and onResult from reviseExercise. The AttachViewId fields are read only after
 * super.onViewCreatedImpl returns, and from callbacks that run after that.
 */
public class ExerciseResultFragment extends AutoAttachFragment<MainNavigationFragment> implements View.OnClickListener, FragmentResultHost {

    /**
     * Kept so the star-reveal handler can look up the three star image views by id long after
     * onViewCreatedImpl has returned.
     */
    private View rootView;
    /**
     * Set by the host through setResultListener. finish checks it for null, but reviseExercise
     * calls it directly, so it must be set before the revise button can be tapped.
     */
    private FragmentResultHost.ResultListener resultListener;
    /**
     * Read from the arguments and passed back unchanged in the revise bundle. In reportEvent,
     * scene 9 adds a second stats call to several events.
     */
    private int scene;

    @AttachViewId(R.id.rl_top)
    public RelativeLayout topLayout;

    @AttachViewId(R.id.ll_reward_base)
    public LinearLayout rewardBaseLayout;
    @AttachViewId(R.id.tv_exercise_result_coin)
    public TextView coinText;
    @AttachViewId(R.id.tv_exercise_result_score)
    public TextView scoreText;
    @AttachViewId(R.id.exercise_result_reward_box)
    public ImageView rewardBoxImage;
    @AttachViewId(R.id.tv_exercise_result_coin_vip)
    public TextView coinVipText;
    @AttachViewId(R.id.tv_exercise_result_score_vip)
    public TextView scoreVipText;

    @AttachViewId(R.id.ll_vip_reward_tip)
    public RelativeLayout vipRewardTipLayout;
    @AttachViewId(R.id.iv_exercise_result_buy)
    public ImageView buyImage;

    @AttachViewId(R.id.ll_bottom)
    public RelativeLayout bottomLayout;
    @AttachViewId(R.id.knowledge_point_title)
    public TextView knowledgePointTitle;
    @AttachViewId(R.id.tv_get_reward_tip)
    public TextView rewardTipText;
    @AttachViewId(R.id.ll_reward_vip)
    public LinearLayout rewardVipLayout;
    @AttachViewId(R.id.iv_result_bg)
    public ImageView resultBgImage;
    @AttachViewId(R.id.rl_content)
    public RelativeLayout contentLayout;

    @AttachViewId(R.id.knowledge_point_list)
    public ListView knowledgePointList;
    @AttachViewId(R.id.iv_base_coin)
    public ImageView baseCoinImage;
    @AttachViewId(R.id.iv_base_score)
    public ImageView baseScoreImage;
    @AttachViewId(R.id.iv_vip_coin)
    public ImageView vipCoinImage;
    @AttachViewId(R.id.iv_vip_score)
    public ImageView vipScoreImage;

    @AttachViewId(R.id.rl_exercise_result_buy)
    public View buyLayout;

    @AttachViewId(R.id.snow_view)
    public SnowFall snowView;

    @AttachViewId(R.id.iv_exercise_result_close)
    public ImageView closeImage;

    @AttachViewId(R.id.tv_vip_reward_tip)
    public TextView vipRewardTipText;

    @AttachViewId(R.id.iv_tie_icon)
    public ImageView tieIcon;

    /**
     * 购买按钮帧动画
     */
    private ImageFrameAnimator boxAnimator;

    /**
     * Read only in reportByExerciseMode, where 23 selects the video event name when normalExercise
     * is false.
     */
    private int levelType;
    /**
     * Created in each refreshResultView call that has a result. onDestroyImpl clears its queue so
     * that no star message touches views after destroy.
     */
    private Handler resultHandler;
    /**
     * Stays null when the fragment has no arguments; refreshResultView then skips all result
     * drawing and only sends the coin-change broadcast.
     */
    protected ExerciseInfo examResult;

    /**
     * Frames handed to ImageFrameAnimator for buyImage in the branch where payStatus is not 3.
     * Their array order is the order in which they are passed.
     */
    private int[] starBgResIds = {
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_00,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_01,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_02,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_03,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_04,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_05,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_06,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_07,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_08,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_09,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_10,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_11,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_12,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_13,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_14,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_15,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_16,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_17,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_18,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_19,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_20,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_21,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_22,
            com.cyvorio.rc.student.pk.R.drawable.exercise_pay_bg_23
    };


    /**
     * Index of the next star slot the handler fills. Nothing here resets it, so a second
     * refreshResultView continues counting from where the first stopped.
     */
    private int starIndex = 0;

    /**
     * When true, the next setUserVisibleHint call reruns refreshResultView and then clears the
     * flag.
     */
    private boolean pendingRefresh = false;

    //是否为常规练习
    private boolean normalExercise = true;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // super runs first so the base class is set up before the arguments are read and the
        // broadcast is sent.
        super.onCreateImpl(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            examResult = (ExerciseInfo) args.getSerializable("bundle_args_exam_result");
            scene = args.getInt("bundle_args_scene");
            levelType = args.getInt("params_exercise_level_type");
            // Writes into the arguments bundle itself, so the broadcast below carries the result
            // data together with the do-task action. The same bundle stays as the fragment's
            // arguments.
            args.putString(BroadcastActions.extraAction, BroadcastActions.exerciseDoTaskAction);
            notifyFriendsDataChange(args);
        }
        // The preference key is the fixed prefix followed by the user id, so each user has their
        // own flag. A missing key counts as a normal exercise.
        normalExercise = PrefsUtils.getBoolean("exercise_type_is_normal_exercise" + AppUtils.getUserId(), true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The load event fires here, before the layout is inflated, so it is reported once per
        // view creation.
        reportEvent(1);
        return View.inflate(getActivity(), R.layout.layout_exercise_result_new, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        //结果页背景音
        getUIFragmentHelper().playAudio("music/exercise/exercise_sfx_jinru.mp3", false);
        // Stored before refreshResultView runs, because the star handler relies on it.
        rootView = view;
        // Only the views in the main layout are wired here. The buttons inflated in
        // addResultButtons get this same listener later.
        buyLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        rewardBaseLayout.setOnClickListener(this);
        rewardBoxImage.setOnClickListener(this);
        vipRewardTipLayout.setOnClickListener(this);
        rewardVipLayout.setOnClickListener(this);

        //奖励箱晃动动画
        ObjectAnimator rewardBoxShakeAnimator = ShakeAnimator.createShakeAnimator(rewardBoxImage, 3);
        // INFINITE makes the box shake loop instead of playing once. The argument 3 is just passed
        // to ShakeAnimator.
        rewardBoxShakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rewardBoxShakeAnimator.start();
        // Runs after the listeners are set, so taps that happen while the star reveal plays are
        // already handled.
        this.refreshResultView();
    }

    /**
     * Picks the screen state from myStar and payStatus. Example: myStar 0 gives the failed
     * background, the tip text and the losing particles. myStar 2 gives the complete background.
     * myStar 3 with resultType 1 gives the perfect background, plus the new-card broadcast when
     * normalExercise is true.
     */
    private void refreshResultView() {
        if (null != examResult) {
            coinText.setText("x" + examResult.baseRewardCoin);
            scoreText.setText("x" + examResult.baseRewardScore);

            // Three cases: any value below 1 is a failure, exactly 3 is full marks, and everything
            // else (1 or 2) is a plain completion.
            if (examResult.myStar < 1) {
                rewardTipText.setVisibility(View.VISIBLE);
                rewardTipText.setText(HtmlUtils.fromHtml(getString(R.string.exercise_result_reward_tip)));
                resultBgImage.setImageResource(R.drawable.exercise_result_failed);
                showFailSnow();
            } else if (examResult.myStar == 3) {
                //常规练习才发为你佩戴新装
                if (examResult.resultType == 1) {
                    resultBgImage.setImageResource(R.drawable.exercise_result_complete_perfect);
                } else {
                    resultBgImage.setImageResource(R.drawable.exercise_result_complete);
                }
                // The card broadcast depends on the per-user preference read in onCreateImpl, not
                // on resultType.
                if (normalExercise) {
                    sendNewCardBroadcast();
                }
                rewardTipText.setVisibility(View.GONE);
                showSuccessSnow();
            } else {
                resultBgImage.setImageResource(R.drawable.exercise_result_complete);
                rewardTipText.setVisibility(View.GONE);
                showSuccessSnow();
            }


            // In the branch where payStatus is not 3, the VIP reward row appears only when at
            // least one star was earned, while the buy image and its frame animation appear even
            // on a failure. Otherwise both are hidden and the box opens automatically.
            if (examResult.payStatus != 3) {
                // 非VIP的情况
                if (examResult.myStar > 0) {
                    rewardVipLayout.setVisibility(View.VISIBLE);
                }
                buyImage.setVisibility(View.VISIBLE);

                // A new animator is built on each refresh. The field keeps the latest one so that
                // onDestroyImpl can stop it.
                boxAnimator = new ImageFrameAnimator(buyImage, starBgResIds, 50, false);
                boxAnimator.start();
                coinVipText.setText("x" + examResult.payRewardCoin);
                scoreVipText.setText("x" + examResult.payRewardScore);
            } else {
                rewardVipLayout.setVisibility(View.GONE);
                buyImage.setVisibility(View.GONE);
                // The 2000 ms delay lets the star reveal and the particles play before the box
                // opens. openRewardBox then reads examResult and the VIP icon views.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openRewardBox();
                    }
                }, 2000);
            }

            // The buttons are added through a posted runnable, so they appear after this method
            // has returned.
            addResultButtons();
            ExerciseKnowledgeAdapter adapter = new ExerciseKnowledgeAdapter(getActivity());
            // Each row shows one knowledge point and up to three stars. See the adapter below.
            adapter.setItems(examResult.knowledgeList);
            knowledgePointList.setAdapter(adapter);

            //集星效果
            Looper mainLooper = Looper.getMainLooper();
            // Parallel arrays indexed by starIndex: slot 0 is the left star, 1 the middle one, 2
            // the right one.
            final int[] imgIds = new int[]{R.id.left_star, R.id.middle_star, R.id.right_star};
            final int[] imgResIds = new int[]{R.drawable.exercise_result_star_left, R.drawable.exercise_result_star_middle, R.drawable.exercise_result_star_right};
            // Star reveal loop: each message fills the next star slot, then schedules another
            // message 400 ms later until starIndex reaches myStar. With myStar 2 the sounds
            // and images for slots 0 and 1 play at about 300 ms and 700 ms, and the third message
            // stops the chain. imgIds and imgResIds have three entries, so a myStar above 3
            // would index past them.
            resultHandler = new Handler(mainLooper) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (starIndex < examResult.myStar) {
                        switch (starIndex) {
                            case 0:
                                getUIFragmentHelper().playAudio("music/exercise/exercise_sfx_xingxing1.mp3", false);
                                break;
                            case 1:
                                getUIFragmentHelper().playAudio("music/exercise/exercise_sfx_xingxing2.mp3", false);
                                break;
                            case 2:
                                getUIFragmentHelper().playAudio("music/exercise/exercise_sfx_xingxing3.mp3", false);
                                break;
                            default:
                                break;
                        }
                        ImageView starImage = (ImageView) rootView.findViewById(imgIds[starIndex]);
                        starImage.setImageResource(imgResIds[starIndex]);
                        starIndex++;
                        resultHandler.sendEmptyMessageDelayed(0, 400);
                    }
                }
            };
            // The first message comes 300 ms after refresh, and each later one 400 ms after the
            // one before.
            resultHandler.sendEmptyMessageDelayed(0, 300);
        }

        // Sent on every refresh, even when examResult is null, so other fragments can update their
        // coin counts.
        Bundle args = new Bundle();
        args.putString(BroadcastActions.extraAction, BroadcastActions.exerciseCoinNumChangeAction);
        notifyFriendsDataChange(args);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // removeCallbacksAndMessages(null) drops every pending star message, which ends the
        // self-scheduling chain.
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
        if (boxAnimator != null) {
            boxAnimator.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // The back-button id comes from a different resource class than the others. Both back ids
        // and both done ids share a case.
        switch (v.getId()) {
            case com.cyvorio.rc.student.pk.R.id.iv_back:
            case R.id.btn_exercise_result_back:
                reportEvent(2);
                finish();
                break;
            case R.id.ll_vip_reward_tip:
            case R.id.exercise_result_reward_box:
                // The box and the VIP tip open the pay page only when payStatus is not 3. The VIP
                // row and the buy button below open it in every case.
                if (examResult != null) {
                    if (examResult.payStatus != 3) {
                        openPayOrVipPage();
                    }
                }
                break;
            case R.id.ll_reward_vip:
                openPayOrVipPage();
                break;
            case R.id.rl_exercise_result_buy:
                reportEvent(6);
                openPayOrVipPage();
                break;
            case R.id.btn_exercise_result_revise:
                reportEvent(3);
                reviseExercise();
                break;
            case R.id.btn_exercise_result_next:
                reportEvent(4);
                goToNextExercise();
                break;
            case R.id.btn_exercise_result_done:
            case R.id.btn_exercise_result_done_long:
                reportEvent(5);
                finish();
                break;
            case R.id.iv_exercise_result_close:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // The base finish runs before the host's onBack, so the listener sees the fragment already
        // closing.
        super.finish();
        if (resultListener != null) {
            resultListener.onBack();
        }
    }

    @Override
    public void setResultListener(FragmentResultHost.ResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    /**
     * Broadcasts the next section id to the friend fragments, which start that section, and then
     * closes this screen. Nothing is passed back through the ResultListener here.
     */
    private void goToNextExercise() {
        Bundle args = new Bundle();
        args.putString(BroadcastActions.extraAction, BroadcastActions.exerciseDoNextSectionAction);
        args.putString("bundle_args_course_section_id", examResult.nextCourseSectionId);
        notifyFriendsDataChange(args);
        finish();
    }


    /**
     * The web pay page, with hideTitleBar=true, is used only when gAccompanyInfo exists and both
     * accompanyStatus and accompanyEnabled are non-zero. Any other case, including a null
     * gAccompanyInfo, falls back to the native pay fragment.
     */
    protected void openPayOrVipPage() {
        if (ExerciseHomePageFragment.gAccompanyInfo != null && ExerciseHomePageFragment.gAccompanyInfo.accompanyStatus != 0 && ExerciseHomePageFragment.gAccompanyInfo.accompanyEnabled != 0) {
            Bundle args = new Bundle();
            args.putString("weburl", ApiUrls.getPayUrl(new NameValuePair[]{new BasicNameValuePair("hideTitleBar", "true")}));
            getUIFragmentHelper().openWebPage(args);
        } else {
            showPayPage();
        }
    }

    private void showPayPage() {
        // The isStudyCardUser preference (default false) picks which of the two pay fragments to
        // show.
        if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
            showFragment(newFragment(getActivity(), StudyCardExercisePayPageFragment.class));
        } else {
            showFragment(newFragment(getActivity(), ExercisePayPageFragment.class));
        }
    }

    /**
     * Unlike goToNextExercise, this hands the request to the host's listener and does not finish.
     * The "from" value marks the request as a revise of this section.
     */
    private void reviseExercise() {
        Bundle args = new Bundle();
        args.putInt("bundle_args_scene", scene);
        args.putString("bundle_args_from", "params_from_revise");
        args.putInt("bundle_args_subject_type", examResult.subjectType);
        args.putString("bundle_args_course_section_id", examResult.thisCourseSectionId);
        resultListener.onResult(args);
    }

    /**
     * 领赏箱子，数字飞到总数上面去.
     */
    private void animateCoinsToTotal() {


        //定义原点、目标点
        // 原点
        int[] originCoinLocation = new int[]{0, 0}, originScoreLocation = new int[]{0, 0};
        //目标点
        int[] targetCoinLocation = new int[]{0, 0}, targetScoreLocation = new int[]{0, 0};
        //获取坐标
        vipCoinImage.getLocationOnScreen(originCoinLocation);
        // Screen coordinates are read at call time, so the views must already be laid out. In
        // practice this runs about 3 seconds after refresh.
        vipScoreImage.getLocationOnScreen(originScoreLocation);
        baseCoinImage.getLocationOnScreen(targetCoinLocation);
        baseScoreImage.getLocationOnScreen(targetScoreLocation);

        // Each delta is target minus origin in screen pixels. Example: the VIP coin at (300, 800)
        // and the base coin at (100, 200) give (-200, -600), so the VIP icon ends on top of the
        // base icon.
        float deltaX1 = targetCoinLocation[0] - originCoinLocation[0];
        float deltaY1 = targetCoinLocation[1] - originCoinLocation[1];

        float deltaX2 = targetScoreLocation[0] - originScoreLocation[0];
        float deltaY2 = targetScoreLocation[1] - originScoreLocation[1];

        // The translations start at 0, the resting position that openRewardBox leaves the icons
        // at, and move by the whole delta.
        PropertyValuesHolder holderCoinX = PropertyValuesHolder.ofFloat("translationX", new float[]{0, deltaX1});
        PropertyValuesHolder holderCoinY = PropertyValuesHolder.ofFloat("translationY", new float[]{0, deltaY1});
        PropertyValuesHolder holderScoreX = PropertyValuesHolder.ofFloat("translationX", new float[]{0, deltaX2});
        PropertyValuesHolder holderScoreY = PropertyValuesHolder.ofFloat("translationY", new float[]{0, deltaY2});

        ObjectAnimator coinAnimator = ObjectAnimator.ofPropertyValuesHolder(vipCoinImage, new PropertyValuesHolder[]{holderCoinX, holderCoinY});
        ObjectAnimator scoreAnimator = ObjectAnimator.ofPropertyValuesHolder(vipScoreImage, new PropertyValuesHolder[]{holderScoreX, holderScoreY});

        // The coin and the score fly together for 500 ms and speed up as they go.
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(500);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The flown icons are hidden once they arrive. Their translation is left as it is.
                vipScoreImage.setVisibility(View.GONE);
                vipCoinImage.setVisibility(View.GONE);
                // Totals are written without the "x" prefix used in refreshResultView. Example:
                // baseRewardCoin 10 plus vipCoin 5 shows "15".
                coinText.setText(examResult.baseRewardCoin + examResult.vipCoin + "");
                scoreText.setText(examResult.baseRewardScore + examResult.vipScore + "");
            }
        });

        animSet.play(coinAnimator).with(scoreAnimator);
        animSet.start();

    }

    /**
     * Timeline for payStatus 3: the box opens at 2000 ms, the icons rise over 500 ms, there is a
     * 400 ms pause, and the icons fly over 500 ms. The totals change about 3.4 s after refresh.
     * When both vipScore and vipCoin are 0 or less, only the open image is set and the totals keep
     * their base values.
     */
    private void openRewardBox() {
        // 打开领奖箱
        rewardBoxImage.setImageResource(R.drawable.exercise_result_box_open);

        if (examResult.vipScore <= 0 && examResult.vipCoin <= 0) {
            return;
        }
        // Starts 45 dp below the resting spot and ends at 0, so the icons seem to rise out of the
        // box.
        PropertyValuesHolder holderCoinY = PropertyValuesHolder.ofFloat("translationY", new float[]{DensityUtils.dip2px(45), 0});
        ObjectAnimator coinAnimator = ObjectAnimator.ofPropertyValuesHolder(vipCoinImage, new PropertyValuesHolder[]{holderCoinY});
        // One holder drives both animators, so the coin and the score rise by the same amount.
        ObjectAnimator scoreAnimator = ObjectAnimator.ofPropertyValuesHolder(vipScoreImage, new PropertyValuesHolder[]{holderCoinY});
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(500);
        animSet.setInterpolator(new AccelerateInterpolator());

        animSet.play(coinAnimator).with(scoreAnimator);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The icons become visible only when the rise starts, so they never show at their
                // resting spot before that.
                vipScoreImage.setVisibility(View.VISIBLE);
                vipCoinImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A 400 ms pause between the rise and the flight.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateCoinsToTotal();
                    }
                }, 400);
            }
        });
        animSet.start();
    }

    /**
     * Text for tvExistCoins, shown when not all coins have been collected. It is protected so that
     * subclasses can replace the label.
     */
    protected String getCoinLabel() {
        return "有金币";
    }

    protected void addResultButtons() {
        // Deferred through ThreadUtils.postDelayed with zero delay instead of running inline. It
        // reads examResult without a null check, so it runs only from the branch of
        // refreshResultView where examResult is set.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                View buttonView = View.inflate(getActivity(), R.layout.layout_exercise_result_btn, null);
                RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                View layoutRevise = buttonView.findViewById(R.id.layout_revise);
                TextView btnRevise = (TextView) buttonView.findViewById(R.id.btn_exercise_result_revise);
                TextView btnNext = (TextView) buttonView.findViewById(R.id.btn_exercise_result_next);
                TextView btnDone = (TextView) buttonView.findViewById(R.id.btn_exercise_result_done);
                TextView btnDoneLong = (TextView) buttonView.findViewById(R.id.btn_exercise_result_done_long);
                TextView tvExistCoins = (TextView) buttonView.findViewById(R.id.tv_exist_coins);
                TextView btnBack = (TextView) buttonView.findViewById(R.id.btn_exercise_result_back);

                // Where the buttons go depends on payStatus. When it is not 3, they sit below
                // bottomLayout inside contentLayout, 15.5 dp down. When it is 3, they sit below
                // vipRewardTipLayout inside topLayout, 41 dp down. Both use a 33 dp bottom margin.
                if (examResult.payStatus != 3) {//非VIP的布局
                    btnLayoutParams.topMargin = DensityUtils.dip2px(15.5f);
                    btnLayoutParams.bottomMargin = DensityUtils.dip2px(33);
                    btnLayoutParams.addRule(RelativeLayout.BELOW, bottomLayout.getId());
                    contentLayout.addView(buttonView, btnLayoutParams);
                } else {//VIP的布局
                    btnLayoutParams.topMargin = DensityUtils.dip2px(41);
                    btnLayoutParams.bottomMargin = DensityUtils.dip2px(33);
                    btnLayoutParams.addRule(RelativeLayout.BELOW, vipRewardTipLayout.getId());
                    topLayout.addView(buttonView, btnLayoutParams);
                }


                // Fewer than 3 stars shows the revise row together with done or next. Example:
                // myStar 3 and a next id of "12" shows back and next, while a next id of "-1"
                // shows only the long done button.
                if (examResult.myStar < 3) {
                    layoutRevise.setVisibility(View.VISIBLE);
                    if (examResult.nextCourseSectionId.equals("-1")) {
                        btnDone.setVisibility(View.VISIBLE);
                    } else {
                        btnNext.setVisibility(View.VISIBLE);
                    }
                    // resultType 3 changes only the label of the revise button. The click still
                    // goes to reviseExercise.
                    if (examResult.resultType == 3) {
                        btnRevise.setText(getString(R.string.exercise_result_repeat_do));
                    } else {
                        btnRevise.setText(getString(R.string.exercise_result_revise));
                    }
                } else {
                    if (examResult.nextCourseSectionId.equals("-1")) {
                        btnDoneLong.setVisibility(View.VISIBLE);
                    } else {
                        btnBack.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.VISIBLE);
                    }
                }
                // The coin hint is shown only while hasGetAllCoins is false, with its text taken
                // from getCoinLabel.
                if (examResult.hasGetAllCoins) {
                    tvExistCoins.setVisibility(View.GONE);
                } else {
                    tvExistCoins.setText(getCoinLabel());
                    tvExistCoins.setVisibility(View.VISIBLE);
                }
                // All five buttons get the listener even when they are hidden, so any of them
                // works as soon as the layout above makes it visible.
                btnBack.setOnClickListener(ExerciseResultFragment.this);
                btnNext.setOnClickListener(ExerciseResultFragment.this);
                btnRevise.setOnClickListener(ExerciseResultFragment.this);
                btnDone.setOnClickListener(ExerciseResultFragment.this);
                btnDoneLong.setOnClickListener(ExerciseResultFragment.this);

            }
        }, 0);
    }

    private void showSuccessSnow() {
        // 胜利的雪花
        snowView.setSnowRes(new int[]{R.drawable.exercise_pk_result_particle_0
                , R.drawable.exercise_pk_result_particle_1
                , R.drawable.exercise_pk_result_particle_2
                , R.drawable.exercise_pk_result_particle_3
                , R.drawable.exercise_pk_result_particle_4
        });
        // Five winning particle images, started with argument 2. showFailSnow uses three images
        // and argument 1.
        snowView.start(2);
    }

    private void showFailSnow() {
        snowView.setSnowRes(new int[]{R.drawable.exercise_pk_result_particle_lose_0
                , R.drawable.exercise_pk_result_particle_lose_1
                , R.drawable.exercise_pk_result_particle_lose_2
        });
        snowView.start(1);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super runs first, then any pending refresh is replayed once.
        super.setUserVisibleHint(isVisibleToUser);
        if (pendingRefresh) {
            refreshResultView();
            pendingRefresh = false;
        }
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        // Returns the same four ids for any args.
        return new String[]{"exerciseTask", "exerciseMap", "reward", "exerciseSecondaryHomePage"};
    }

    @Override
    public void onFriendsDataChange(Intent friendIntent) {
        super.onFriendsDataChange(friendIntent);
        // Only the pay-success action closes this screen. Every other action is left to the base
        // class.
        String action = friendIntent.getStringExtra(BroadcastActions.extraAction);
        if ("com.cyvorio.rc.action_exercise_pay_success".equals(action)) {
            finish();
        }
    }

    /**
     * 统计事件
     *
     * @param normalEventId      常规P简版页
     * @param sPExerciseEventId  拓展P简版页
     * @param videoExerciseEvent 视频课简版页
     */
    public void reportByExerciseMode(String normalEventId, String sPExerciseEventId, String videoExerciseEvent) {
        // Example: normalExercise false with levelType 23 reports the video event, and any other
        // levelType reports the second event.
        if (normalExercise) {
            AnalyticsUtils.trackEventName(normalEventId);
        } else {
            if (levelType == 23) {
                AnalyticsUtils.trackEventName(videoExerciseEvent);
            } else {
                AnalyticsUtils.trackEventName(sPExerciseEventId);
            }
        }
    }

    /**
     * The status param is "0" when mPayStatus is 1 and "1" when it is 3. It is left out for other
     * values. Only events 1, 3, 4 and 5 send it, and only when scene is 9. Event 6 in scene 9
     * tracks an extra event name without the params.
     */
    protected void reportEvent(int eventType, Object... object) {
        HashMap<String, String> params = new HashMap<>();

        if (ExerciseHomePageFragment.mPayStatus == 1) {
            params.put("status", "0"); //普通用户
        } else if (ExerciseHomePageFragment.mPayStatus == 3) {
            params.put("status", "1"); //vip用户
        }
        switch (eventType) {
            case 1:
                //辅导资料结果页加载
                reportByExerciseMode("b_sync_math_basic_result_load", "b_sync_math_midreview_result_load",
                        "b_sync_math_midreview_video_result_load");

                if (scene == 9) {
                    StatsReporter.sendStats("sm7z", params, false);
                }
                break;
            case 2:
                //结果页返回按钮被点击
                reportByExerciseMode("b_sync_math_basic_result_return_click", "b_sync_math_midreview_result_return_click",
                        "b_sync_math_midreview_video_result_return_click");
                break;
            case 3:
                //辅导资料结果页订正按钮被点击
                reportByExerciseMode("b_sync_math_basic_result_correct_click", "b_sync_math_midreview_result_correct_click",
                        "b_sync_math_midreview_video_result_correct_click");
                if (scene == 9) {
                    StatsReporter.sendStats("sm81", params, false);
                }
                break;
            case 4:
                //辅导资料结果页下一节按钮被点击
                reportByExerciseMode("b_sync_math_basic_result_next_click", "b_sync_math_midreview_result_next_click",
                        "b_sync_math_midreview_video_result_next_click");
                if (scene == 9) {
                    StatsReporter.sendStats("sm82", params, false);
                }
                break;
            case 5:
                //辅导资料结果页完成了所有按钮被点击
                reportByExerciseMode("b_sync_math_basic_result_complete_click", "b_sync_math_midreview_result_complete_click",
                        "b_sync_math_midreview_video_result_complete_click");
                if (scene == 9) {
                    StatsReporter.sendStats("sm80", params, false);
                }
                break;
            case 6:
                //结果页购买按钮被点击
                reportByExerciseMode("b_sync_math_basic_result_pay_click", "b_sync_math_midreview_result_pay_click",
                        "b_sync_math_midreview_video_result_pay_click");
                if (scene == 9) {
                    AnalyticsUtils.trackEventName("b_sync_math_short_video_result_pay_click");
                }
                break;
        }
    }

    protected void setVipRewardTip(String text) {
        // Meant for subclasses. It must be called after the views are bound.
        vipRewardTipText.setText(text);
    }

    protected void setKnowledgeTitle(String title) {
        // Like setVipRewardTip, it needs the bound view.
        knowledgePointTitle.setText(title);
    }

    /**
     * Called from refreshResultView only when myStar is 3 and normalExercise is true. It sends
     * card type 4 with subject 0 through RewardFragment, with this fragment passed as the sender.
     */
    protected void sendNewCardBroadcast() {
        //广播卡
        RewardCardModel cardModel = new RewardCardModel();
        //广播卡类型
        cardModel.setCardType(4);
        cardModel.setSubject(0);
        RewardFragment.sendNewCardBroadcast(this, cardModel);
    }

    /**
     * Rows for examResult.knowledgeList, set in refreshResultView.
     */
    private class ExerciseKnowledgeAdapter extends SingleTypeAdapter<ExerciseInfo.KnowledgeStar> {

        public ExerciseKnowledgeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KnowledgeItemViewHolder viewHolder;
            // Standard holder reuse: the layout is inflated and the ids are looked up only when no
            // recycled row is passed in.
            if (convertView == null) {
                viewHolder = new KnowledgeItemViewHolder();
                convertView = View.inflate(context, R.layout.layout_exercise_result_knowledge_list_item, null);
                viewHolder.nameText = (TextView) convertView.findViewById(com.cyvorio.rc.student.pk.R.id.knowledge_point_name_txt);
                viewHolder.starImages[0] = (ImageView) convertView.findViewById(R.id.star_iv_0);
                viewHolder.starImages[1] = (ImageView) convertView.findViewById(R.id.star_iv_1);
                viewHolder.starImages[2] = (ImageView) convertView.findViewById(R.id.star_iv_2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (KnowledgeItemViewHolder) convertView.getTag();
            }

            ExerciseInfo.KnowledgeStar knowledgeStar = getItem(position);
            // Rows are numbered from 1. Position 0 with the name "Fractions" shows "1 .
            // Fractions".
            viewHolder.nameText.setText(position + 1 + " . " + knowledgeStar.knowledgeName);

            // Lights the first knowledgeStar images, capped at the three slots. Example: a count
            // of 5 lights all 3, and 0 lights none.
            for (int i = 0; i < knowledgeStar.knowledgeStar; i++) {
                if (i < viewHolder.starImages.length) {
                    viewHolder.starImages[i].setImageResource(R.drawable.exercise_result_knowledge_item_star);
                }
            }
            return convertView;
        }


        /**
         * Holds the name text and exactly three star views, matching the three star ids in the row
         * layout.
         */
        private class KnowledgeItemViewHolder {
            TextView nameText;
            ImageView[] starImages = new ImageView[3];
        }

    }
}
