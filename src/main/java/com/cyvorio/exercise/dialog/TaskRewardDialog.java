/*
 * Reward dialog shown when a task is finished. It shows score, coin and PK totals, an optional
 * rise of the added amounts and an animated finger hint. Callers set base counts, added counts,
 * status, the animate flag and the next listener before the view is created, because
 * onViewCreatedImpl reads them once. Status picks the button background and whether the tips show.
 * animate decides whether playRewardAnimation runs or the base totals are written directly. A tap
 * on the content outside the reward areas logs an event based on status and dismisses; the finger
 * frames are recycled in onDestroyImpl.
 */
package com.cyvorio.exercise.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.StatisticsLogger;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.FrameAnimator;
import com.cyvorio.rc.commons.service.Analytics;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.HashMap;

/**
 * 完成任务的时候弹出奖赏的dialog
 */
public class TaskRewardDialog extends BaseDialog {
    protected Analytics statistics;
    /**
     * Set by setNextListener and only read in bindListeners, so a later change does not reach the
     * button.
     */
    View.OnClickListener nextListener;

    private boolean animate;
    /**
     * Status 3 picks the get-button background, hides the tips and logs the paid event on close.
     * Statuses 1, 2 and 4 are logged as "0", "1" and "2"; any other value is logged with an empty
     * map.
     */
    private int status;

    /**
     * dialog content
     */
    private View contentView;
    /**
     * 积分布局
     */
    private View scoreLayout;
    /**
     * 金币布局
     */
    private View goldLayout;
    /**
     * pk布局
     */
    private View pkLayout;
    /**
     * 积分总数文本
     */
    private TextView scoreText;
    /**
     * 金币总数文本
     */
    private TextView goldText;
    /**
     * pk数量文本
     */
    private TextView pkText;
    /**
     * 积分增加布局
     */
    private View scoreAddLayout;
    /**
     * 金币增加布局
     */
    private View goldAddLayout;
    private TextView scoreAddText;
    private TextView goldAddText;
    private TextView pkAddText;
    private View pkAddLayout;

    private Button nextBtn;
    // 指引布局
    private View tipsLayout;
    // 底下的手指
    private ImageView fingerImg;
    private AnimationDrawable fingerAnim;
    /**
     * The ten finger frames that startFingerAnimation puts into one AnimationDrawable.
     */
    protected int[] fingerFrames = new int[] { R.drawable.shou_000, R.drawable.shou_001, R.drawable.shou_002, R.drawable.shou_003,
            R.drawable.shou_004, R.drawable.shou_005, R.drawable.shou_006, R.drawable.shou_007, R.drawable.shou_008, R.drawable.shou_009, };

    /**
     * dialog 宝箱图片view
     */
    private View boxView;
    /**
     * 基准积分值
     */
    private int score = 0;
    /**
     * 基准金币值
     */
    private int gold = 0;
    /**
     * 基准pk值
     */
    private int pk = 0;
    /**
     * 增加的积分值
     */
    private int scoreAdd = 0;
    /**
     * 增加的金币值
     */
    private int goldAdd = 0;
    /**
     * 增加的pk值
     */
    private int pkAdd = 0;

    /**
     * empty click listener
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };

    /**
     * 无参的构造函数
     */
    public TaskRewardDialog() {
    }

    @Override
    public View createContentView() {
        contentView = View.inflate(getActivityIn(), R.layout.exercise_task_reward_dialog, null);

        scoreLayout = contentView.findViewById(R.id.rl_score);
        scoreAddLayout = contentView.findViewById(R.id.rl_score_add);
        scoreAddText = (TextView) contentView.findViewById(R.id.tv_score_add);
        scoreText = (TextView) contentView.findViewById(R.id.tv_score);
        goldLayout = contentView.findViewById(R.id.rl_gold);
        goldAddLayout = contentView.findViewById(R.id.rl_gold_add);
        goldAddText = (TextView) contentView.findViewById(R.id.tv_gold_add);
        goldText = (TextView) contentView.findViewById(R.id.tv_gold);
        pkLayout = contentView.findViewById(R.id.rl_pk);
        pkAddLayout = contentView.findViewById(R.id.rl_pk_add);
        pkAddText = (TextView) contentView.findViewById(R.id.tv_pk_add);
        pkText = (TextView) contentView.findViewById(R.id.tv_pk);
        nextBtn = (Button) contentView.findViewById(R.id.btn_next);
        tipsLayout = contentView.findViewById(R.id.ll_tips);
        fingerImg = (ImageView) contentView.findViewById(R.id.img_finger);
        boxView = contentView.findViewById(R.id.img_box);

        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Without an activity nothing is bound, styled or animated.
        if (getActivityIn() != null) {
            // Looks up the analytics client by service name; the close-tap listener uses it for
            // status 3.
            statistics = (Analytics) this.getSystemService("service_umeng");
            bindListeners();
            if (status == 3) {
                nextBtn.setBackgroundResource(R.drawable.exercise_task_reward_get_selector);
                tipsLayout.setVisibility(View.INVISIBLE);
            } else {
                nextBtn.setBackgroundResource(R.drawable.exercise_task_reward_open_vip_selector);
                tipsLayout.setVisibility(View.VISIBLE);
            }

            // Without animation the base totals are shown and the added amounts never appear.
            if (animate) {
                playRewardAnimation();
            } else {
                scoreText.setText("x" + score);
                goldText.setText("x" + gold);
                pkText.setText("x" + pk);
            }
            // Runs whether or not the reward animation plays.
            startFingerAnimation();
        }
    }

    /**
     * 事件绑定
     */
    private void bindListeners() {
        // A null nextListener leaves the button with no listener.
        nextBtn.setOnClickListener(nextListener);

        // 点击整个区域关闭
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 3 is logged through the analytics client. Every other status goes to
                // StatisticsLogger with a status value mapped from 1, 2 or 4.
                if (status == 3) {
                    statistics.onEvent("b_sync_math_box_detail_paid_load");
                } else {
                    HashMap<String,String> map=new HashMap<String,String>();
                    if (status == 1) {
                        map.put("status","0");
                    } else if (status == 2) {
                        map.put("status","1");
                    } else if (status == 4) {
                        map.put("status","2");
                    }
                    StatisticsLogger.logEvent("sm85", map, false);
                }
                // Dismisses for every status, after logging.
                dismiss();
            }
        });

        scoreLayout.setOnClickListener(emptyClickListener);

        goldLayout.setOnClickListener(emptyClickListener);

        pkLayout.setOnClickListener(emptyClickListener);

        boxView.setOnClickListener(emptyClickListener);
    }

    /**
     * 启动底下的手指图片跳动的动画效果
     */
    private void startFingerAnimation() {
        // A new drawable is built on each call and kept in fingerAnim so onDestroyImpl can recycle
        // its frames.
        fingerAnim = FrameAnimator.createAnimationDrawable(fingerFrames, 125, false);
        fingerImg.setImageDrawable(fingerAnim);
        fingerAnim.start();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        FrameAnimator.recycleFrames(fingerAnim);
    }

    /**
     * 播放积分，金币奖励的增加动画
     */
    private void playRewardAnimation() {
        // Each add badge moves along five evenly spaced keyframes over 3000 ms: four 750 ms steps.
        // It rises from 80 below to rest by 750 ms, stays until 2250 ms, then leaves to 80 above
        // by 3000 ms.
        ObjectAnimator scoreAnim = ObjectAnimator.ofFloat(scoreAddLayout, "translationY", new float[] { 80, 0, 0, 0, -80 });
        scoreAnim.setDuration(3000);
        ObjectAnimator goldAnim = ObjectAnimator.ofFloat(goldAddLayout, "translationY", new float[] { 80, 0, 0, 0, -80 });
        goldAnim.setDuration(3000);
        ObjectAnimator pkAnim = ObjectAnimator.ofFloat(pkAddLayout, "translationY", new float[] { 80, 0, 0, 0, -80 });
        pkAnim.setDuration(3000);
        AnimatorSet animSet = new AnimatorSet();
        // All three badges run together on the same timing.
        animSet.playTogether(goldAnim, pkAnim, scoreAnim);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // At the start the totals show the base values and every badge gets its "+" text,
                // even when the amount is zero.
                scoreText.setText("x" + score);
                goldText.setText("x" + gold);
                pkText.setText("x" + pk);
                scoreAddText.setText("+" + scoreAdd);
                goldAddText.setText("+" + goldAdd);
                pkAddText.setText("+" + pkAdd);
                // Only positive gains make their badge visible, so a zero or negative gain stays
                // hidden.
                if (scoreAdd > 0) {
                    scoreAddLayout.setVisibility(View.VISIBLE);
                }

                if (goldAdd > 0) {
                    goldAddLayout.setVisibility(View.VISIBLE);
                }

                if (pkAdd > 0) {
                    pkAddLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides all three badges at the end, whether or not they were shown.
                scoreAddLayout.setVisibility(View.INVISIBLE);
                goldAddLayout.setVisibility(View.INVISIBLE);
                pkAddLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animSet.start();

        // Halfway through the 3000 ms run, while the badges are at rest, the totals change to base
        // plus added; for example score 10 with scoreAdd 5 turns "x10" into "x15".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scoreText.setText("x" + (score + scoreAdd));
                goldText.setText("x" + (gold + goldAdd));
                pkText.setText("x" + (pk + pkAdd));
            }
        }, 1500);
    }

    /**
     * 传入增加的积分等数值
     *
     * @param scoreAdd 积分加
     * @param goldAdd  金币加
     * @param pkAdd    pk加
     */
    public void setAddedCounts(int scoreAdd, int goldAdd, int pkAdd) {
        // Read only when the view is created, so these must be set before then.
        this.scoreAdd = scoreAdd;
        this.goldAdd = goldAdd;
        this.pkAdd = pkAdd;
    }

    /**
     * 传入基准积分等值
     *
     * @param score 基准积分
     * @param gold  基准金币
     * @param pk    基准pk
     */
    public void setBaseCounts(int score, int gold, int pk) {
        // Starting totals; with animation on, these are shown first and then replaced by the sums.
        this.score = score;
        this.gold = gold;
        this.pk = pk;
    }

    /**
     * Chooses between the rise animation and writing the base totals directly.
     */
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    /**
     * Read in onViewCreatedImpl and again on each close tap.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Must be set before the view is created to reach the next button.
     */
    public void setNextListener(View.OnClickListener listener){
        nextListener = listener;
    }
}
