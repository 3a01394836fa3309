/*
 * Shows a treasure-box reward dialog with base coin and score counts plus VIP extras. setData must
 * run before the view is created, because onViewCreatedImpl starts the snow effect and then
 * refreshRewardViews reads the stored summary and flags. When the reward is already granted, the
 * box opens after two seconds and a chain of animations runs: the VIP icons rise into place, then
 * after 400 ms they fly onto the base icons, and the base texts switch to the summed totals.
 * Otherwise the closed box shakes endlessly, and taps on the box or the VIP areas ask the listener
 * to open it. dismiss stops the shake first and then notifies the listener.
 */
package com.cyvorio.rc.modules.correctnotebook;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.exercise.common.ShakeAnimationUtil;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.widgets.SnowFall;
import com.cyvorio.rc.modules.correctnotebook.model.NotebookSummary;
import com.cyvorio.rc.student.pk.R;

/**
 * Handles display and animation only; opening the box is left to RewardActionListener, and all
 * clicks route through onClick.
 */
public class CorrectNotebookRewardDialog extends BaseDialog implements View.OnClickListener {

    private View closeButton;
    private View confirmButton;
    private TextView rewardTitle;
    private ImageView rewardBox;

    // 普通奖励相关
    private TextView coinText;
    private TextView scoreText;

    private TextView vipTipText;

    /**
     * True when the reward is already granted. It selects the open-box animation path instead of
     * the shake path and makes taps on the box do nothing.
     */
    private boolean rewarded;

    /**
     * Set only on the unrewarded path. It is kept so dismiss can cancel the infinite shake.
     */
    private ObjectAnimator shakeAnimator;

    /**
     * Must be non-null whenever rewarded is false, since onClick calls onOpenRewardBox on it
     * directly.
     */
    private RewardActionListener listener;

    // 庆祝雨
    private SnowFall snowView;

    // VIP福利
    private View vipRewardLayout;
    private View vipTipLayout;
    private TextView vipCoinText;
    private TextView vipScoreText;
    /**
     * The VIP icons are the sources of the fly animation and the base icons its targets; only the
     * screen positions of the base icons are read.
     */
    private View vipCoinIcon;
    private View vipScoreIcon;
    private View baseCoinIcon;
    private View baseScoreIcon;

    // 数据
    private NotebookSummary rewardData;
    /**
     * Selects the VIP tip text: 0, 1 and 2 pick the math, Chinese and English resources, and any
     * other value leaves the layout's own text. Defaults to 0.
     */
    private int subject = 0;
    /**
     * Chooses which of the two success titles refreshRewardViews shows.
     */
    private boolean isNewTreasure;


    @Override
    public View createContentView() {
        // Inflation needs a host activity; without one no content view is produced and no views
        // are bound.
        if (getActivityIn() != null) {
            View  rootView = View.inflate(getActivityIn(), R.layout.correct_notebook_gift_dialog, null);
            bindViews(rootView);
            return  rootView;
        }
        return null;
    }

    private void bindViews(View rootView) {
        closeButton = rootView.findViewById(R.id.iv_close);
        confirmButton = rootView.findViewById(R.id.tv_confirm);
        rewardTitle = (TextView) rootView.findViewById(R.id.tv_reward_title);

        // 普通奖励相关
        coinText = (TextView) rootView.findViewById(com.cyvorio.exercise.R.id.tv_exercise_result_coin);
        scoreText = (TextView) rootView.findViewById(com.cyvorio.exercise.R.id.tv_exercise_result_score);
        vipTipText = (TextView) rootView.findViewById(com.cyvorio.exercise.R.id.tv_vip_reward_tip);

        // 下雪效果
        snowView = (SnowFall) rootView.findViewById(com.cyvorio.exercise.R.id.snow_view);


        // 宝藏由关闭到开启的动画相关
        rewardBox = (ImageView) rootView.findViewById(R.id.iv_reward_box);


        // VIP福利相关
        vipRewardLayout = rootView.findViewById(com.cyvorio.exercise.R.id.ll_reward_vip);
        vipTipLayout = rootView.findViewById(com.cyvorio.exercise.R.id.ll_vip_reward_tip);
        vipCoinText = (TextView) rootView.findViewById(com.cyvorio.exercise.R.id.tv_exercise_result_coin_vip);
        vipScoreText = (TextView) rootView.findViewById(com.cyvorio.exercise.R.id.tv_exercise_result_score_vip);
        vipCoinIcon = rootView.findViewById(com.cyvorio.exercise.R.id.iv_vip_coin);
        vipScoreIcon = rootView.findViewById(com.cyvorio.exercise.R.id.iv_vip_score);
        baseCoinIcon = rootView.findViewById(com.cyvorio.exercise.R.id.iv_base_coin);
        baseScoreIcon = rootView.findViewById(com.cyvorio.exercise.R.id.iv_base_score);

        // The box and both VIP areas share a single open-box handler, and onClick tells them apart
        // by id.
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        vipRewardLayout.setOnClickListener(this);
        rewardBox.setOnClickListener(this);
        vipTipLayout.setOnClickListener(this);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The snow starts before the reward views are filled, so particles fall on both the
        // rewarded and the unrewarded path.
        setupSnow();
        refreshRewardViews();
    }

    /**
     * Only stores the values. It must be called before the dialog's view is created, because
     * onViewCreatedImpl reads rewardData at once and would fail on null.
     */
    public void setData(boolean rewarded, boolean isNewTreasure, int subject, NotebookSummary rewardData, RewardActionListener listener) {
        this.rewarded = rewarded;
        this.subject = subject;
        this.isNewTreasure = isNewTreasure;
        this.listener = listener;
        this.rewardData = rewardData;
    }


    /** 刷新所有和奖励相关的view */
    private void refreshRewardViews() {
        // The texts first show base and VIP amounts separately, for example "x5" and "x3"; the fly
        // animation later merges them.
        coinText.setText("x" + rewardData.coin);
        scoreText.setText("x" + rewardData.score);
        vipCoinText.setText("x" + rewardData.vipCoin);
        vipScoreText.setText("x" + rewardData.vipScore);


        if (rewarded) {
            // 已获得奖励的情况下，开启动画，展示奖励
            vipRewardLayout.setVisibility(View.GONE);
            // The two-second delay lets the dialog and the snow appear before the box swaps to its
            // open image and the entrance animation begins.
            ThreadUtils.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 延时开启宝藏并展示奖励
                    rewardBox.setImageResource(R.drawable.problem_reward_box_open);
                    playEntranceAnimation();
                }
            }, 2000);
        } else {
            // 未获得奖励的情况下，宝藏晃动提示领取
            shakeAnimator = ShakeAnimationUtil.createShakeAnimator(rewardBox, 3);
            shakeAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
            shakeAnimator.start();
            rewardBox.setImageResource(R.drawable.problem_reward_box_close);
            vipRewardLayout.setVisibility(View.VISIBLE);
        }

        // 标题
        if (isNewTreasure) {
            rewardTitle.setText("新增宝藏领取成功");
        } else {
            rewardTitle.setText("今日宝藏领取成功");
        }

        // 展示VIP提示语
        showVipTip();
    }

    private void showVipTip() {
        // 不同学科展示不同的提示语
        switch (subject) {
            case 0:
                vipTipText.setText(getString(R.string.exercise_math_vip_extra_reward_tip));
                break;
            case 1:
                vipTipText.setText(getString(R.string.exercise_chinese_vip_extra_reward_tip));
                break;
            case 2:
                vipTipText.setText(getString(R.string.exercise_english_vip_extra_reward_tip));
                break;
        }
    }

    /**
     * Five particle drawables feed the snow view before it is started.
     */
    private void setupSnow() {
        snowView.setSnowRes(new int[]{
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_0, com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_1,
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_2, com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_3,
                com.cyvorio.exercise.R.drawable.exercise_pk_result_particle_4
        });
        snowView.start(2);
    }

    /**
     * Offsets come from the icons' current screen positions. That is why this runs only from the
     * entrance animation's end, when layout is done and translationY is back at 0. Example: a VIP
     * coin at (300, 800) and a base coin at (100, 600) give a move of (-200, -200).
     */
    private void playCoinFlyAnimation() {

        int[] startVipCoinLocation = {0, 0};//记录动画开始金币值的位置坐标
        int[] startVipScoreLocation = {0, 0};//记录动画开始学豆值的位置坐标
        int[] endBaseCoinLocation = {0, 0};//记录动画结束基础金币值的位置坐标
        int[] endBaseScoreLocation = {0, 0};//记录动画结束基础学豆值的位置坐标

        //获取动画开始和结束View的屏幕坐标
        vipCoinIcon.getLocationOnScreen(startVipCoinLocation);
        vipScoreIcon.getLocationOnScreen(startVipScoreLocation);
        baseCoinIcon.getLocationOnScreen(endBaseCoinLocation);
        baseScoreIcon.getLocationOnScreen(endBaseScoreLocation);

        //计算金币和学豆的X,Y轴的位移量
        int coinTransX = endBaseCoinLocation[0] - startVipCoinLocation[0];
        int coinTransY = endBaseCoinLocation[1] - startVipCoinLocation[1];
        int scoreTransX = endBaseScoreLocation[0] - startVipScoreLocation[0];
        int scoreTransY = endBaseScoreLocation[1] - startVipScoreLocation[1];

        //创建金币X,Y移动的动画值
        PropertyValuesHolder propertyHolderCoinX = PropertyValuesHolder.ofFloat("translationX",new float[]{0,coinTransX});
        PropertyValuesHolder propertyHolderCoinY = PropertyValuesHolder.ofFloat("translationY",new float[]{0,coinTransY});

        //创建学豆X,Y移动的动画值
        PropertyValuesHolder propertyHolderScoreX = PropertyValuesHolder.ofFloat("translationX",new float[]{0,scoreTransX});
        PropertyValuesHolder propertyHolderScoreY = PropertyValuesHolder.ofFloat("translationY",new float[]{0,scoreTransY});

        Logger.d("dev.user", "coinTransX"+coinTransX+"coinTransY"+coinTransY+"scoreTransX"+scoreTransX+"scoreTransY"+scoreTransY);

        //创建View的金币X,Y移动动画
        ObjectAnimator objectAnimatorCoin = ObjectAnimator.ofPropertyValuesHolder(vipCoinIcon, new PropertyValuesHolder[]{propertyHolderCoinX,propertyHolderCoinY});

        //创建View的学豆X,Y移动动画
        ObjectAnimator objectAnimatorScore = ObjectAnimator.ofPropertyValuesHolder(vipScoreIcon, new PropertyValuesHolder[]{propertyHolderScoreX,propertyHolderScoreY});

        // Both icons move together over 500 ms, accelerating toward their targets.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the VIP icons vanish and the base texts show the sums: coin 5 plus
                // vipCoin 3 gives "x8".
                super.onAnimationEnd(animation);
                vipCoinIcon.setVisibility(View.GONE);
                vipScoreIcon.setVisibility(View.GONE);
                // 将 coin 和 score 的显示成 普通奖励+vip奖励  刷新到一起
                coinText.setText("x" + (rewardData.coin + rewardData.vipCoin));
                scoreText.setText("x" + (rewardData.score + rewardData.vipScore));


            }
        });
        animatorSet.play(objectAnimatorCoin).with(objectAnimatorScore);
        animatorSet.start();



    }

    @Override
    public void dismiss() {
        // The shake repeats infinitely, so it is cancelled and cleared before dismissing. The
        // listener hears of the dismissal only after the base dismiss has run.
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
            shakeAnimator = null;
        }
        super.dismiss();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /** VIP金币和学豆由下方20dp处移回原位，结束后延时飞向基础奖励 */
    private void playEntranceAnimation() {
        // One holder drives both icons from 20 dp below their place back to 0, so both rise in
        // step.
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", new float[]{DensityUtils.dip2px(20), 0});
        ObjectAnimator vipCoinAnimator = ObjectAnimator.ofPropertyValuesHolder(vipCoinIcon, new PropertyValuesHolder[]{translationY});
        ObjectAnimator vipScoreAnimator = ObjectAnimator.ofPropertyValuesHolder(vipScoreIcon, new PropertyValuesHolder[]{translationY});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());

        animatorSet.play(vipCoinAnimator).with(vipScoreAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The icons become visible only when the rise starts, so they never show at rest
                // before animating.
                vipCoinIcon.setVisibility(View.VISIBLE);
                vipScoreIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After a 400 ms pause the fly animation starts from the icons' settled positions.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playCoinFlyAnimation();
                    }
                }, 400);
            }
        });
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close and confirm both dismiss. Taps on the box or the VIP areas forward an open request
        // only while unrewarded; after the reward they do nothing.
        if (id == R.id.iv_close || id == R.id.tv_confirm) {
            dismiss();
        } else if (id == R.id.iv_reward_box || id == com.cyvorio.exercise.R.id.ll_vip_reward_tip || id == com.cyvorio.exercise.R.id.ll_reward_vip) {
            if (!rewarded) {
                listener.onOpenRewardBox();
            }
        }
    }

    /**
     * Callbacks to the host: onDismissed after the dialog closes, and onOpenRewardBox when the
     * user taps to claim before being rewarded.
     */
    public interface RewardActionListener {

        void onDismissed();

        void onOpenRewardBox();

    }


}
