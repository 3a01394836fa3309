/*
 * Backs a list of mission rows plus one trailing treasure-box row, and switches each recycled row
 * between a mission layout and a box layout by the record's isLocked flag. Mission rows pick their
 * cup, button label and score text from the record's state and medal fields, and pass button taps
 * to MissionActionListener. The box row follows boxState, which the host sets through setBoxState:
 * state 2 bounces the box with a dot burst, and state 3 shakes it and then runs openBox. openBox
 * shows the amounts from setReward and ends by calling BoxListener.onBoxOpen.
 */
package com.cyvorio.rc.modules.arena.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.TypeEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.SectionStatusInfo;
import com.cyvorio.rc.modules.util.ShakeAnimator;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

/**
 * The box state and all box animators are adapter-wide fields, shared by whichever row view
 * currently shows the placeholder.
 */
public class MissionListAdapter extends BaseListAdapter<SectionStatusInfo.SectionRecord> {

    /**
     * Box phase read by getView: 0 shows the closed image, 1 shows the open image with light and
     * reward hidden, 2 shows a closed, bouncing box with the dot burst, and 3 shakes the box and
     * then opens it. Any other value leaves the box image as the recycled view last had it.
     */
    private int boxState = 0;

    /**
     * Shown as "+n" by openBox, which reads them only when the shake ends, so setReward must run
     * before the state-3 shake finishes for new values to appear.
     */
    private int coinReward;
    private int integralReward;
    private MissionActionListener actionListener;
    private BoxListener boxListener;

    /**
     * Non-null once the state-3 shake has been created, so getView does not start another shake;
     * setBoxState clears it on a state change, so entering state 3 again shakes again.
     */
    private ObjectAnimator boxOpenAnimator;
    /**
     * Kept so getView can tell whether the bounce is already running and stopBoxBounce can cancel
     * it.
     */
    private ObjectAnimator boxBounceAnimator;
    private ObjectAnimator rewardSlideAnimator;
    private ObjectAnimator rewardRotateAnimator;
    /**
     * Holds the six dot animators; getView restarts them in state 2 only when the set is not
     * running, and hideDotBurst cancels it.
     */
    private AnimatorSet dotsAnimatorSet;

    public MissionListAdapter(Context context) {
        super(context);
    }

    // 末尾追加宝箱占位项
    @Override
    public void setItems(List<SectionStatusInfo.SectionRecord> data) {
        // getView renders a record as the box row because isLocked is true; any real record with
        // isLocked true would render as a box as well.
        SectionStatusInfo.SectionRecord boxRecord = new SectionStatusInfo.SectionRecord();
        boxRecord.isLocked = true;
        // The caller's own list gains the placeholder, so passing the same list again adds a
        // second one; a null list throws NullPointerException here.
        data.add(boxRecord);
        super.setItems(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.layout_free_practice_mission_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.missionName = (TextView) convertView.findViewById(R.id.mission_list_item_unfinish_mission_name);
            viewHolder.unfinishedPanel = convertView.findViewById(R.id.mission_list_item_unfinish);
            viewHolder.donePanel = convertView.findViewById(R.id.mission_list_item_done);
            viewHolder.cupImage = (ImageView) convertView.findViewById(R.id.iv_mission_item_cup);
            viewHolder.currentRankText = (TextView) convertView.findViewById(R.id.mission_list_item_current_rank);
            viewHolder.donePkButton = (TextView) convertView.findViewById(R.id.mission_list_item_done_pk_btn);
            viewHolder.integralText = (TextView) convertView.findViewById(R.id.tv_mission_item_integral);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_mission_item_name);
            viewHolder.boxImage = (ImageView) convertView.findViewById(R.id.iv_mission_item_box);
            viewHolder.lightImage = (ImageView) convertView.findViewById(R.id.iv_mission_item_light);
            viewHolder.itemPanel = convertView.findViewById(R.id.rl_mission_item_panel);
            viewHolder.boxPanel = convertView.findViewById(R.id.rl_mission_item_box_panel);
            viewHolder.dot1Image = (ImageView) convertView.findViewById(R.id.iv_mission_dot_1);
            viewHolder.dot2Image = (ImageView) convertView.findViewById(R.id.iv_mission_dot_2);
            viewHolder.dot3Image = (ImageView) convertView.findViewById(R.id.iv_mission_dot_3);
            viewHolder.dot4Image = (ImageView) convertView.findViewById(R.id.iv_mission_dot_4);
            viewHolder.dot5Image = (ImageView) convertView.findViewById(R.id.iv_mission_dot_5);
            viewHolder.dot6Image = (ImageView) convertView.findViewById(R.id.iv_mission_dot_6);
            viewHolder.rewardPanel = convertView.findViewById(R.id.ll_mission_reward);
            viewHolder.addCoinText = (TextView) convertView.findViewById(R.id.tv_mission_add_coin);
            viewHolder.addIntegralText = (TextView) convertView.findViewById(R.id.tv_mission_add_integral);
            viewHolder.dotPanel = convertView.findViewById(R.id.rl_dot_panel);

            // The holder is stored as the tag so the else branch gets the looked-up views back
            // without calling findViewById again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SectionStatusInfo.SectionRecord info = getItem(position);
        if (info != null) {
            if (info.isLocked) {
                viewHolder.itemPanel.setVisibility(View.GONE);
                viewHolder.boxPanel.setVisibility(View.VISIBLE);
                // Set again on every bind; the tap is only reported, and the host decides the next
                // boxState.
                viewHolder.boxImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onBoxClick();
                    }
                });
                // getView runs on every notifyDataSetChanged, so states 2 and 3 start their
                // animations only once while that state holds.
                switch (boxState) {
                    case 0:
                        viewHolder.boxImage.setImageResource(R.drawable.free_practice_box_large);
                        break;
                    case 1:
                        viewHolder.boxImage.setImageResource(R.drawable.free_practice_box_large_open);
                        viewHolder.lightImage.setVisibility(View.GONE);
                        viewHolder.rewardPanel.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewHolder.boxImage.setImageResource(R.drawable.free_practice_box_large);
                        // The bounce starts when it was never created or has been cancelled, for
                        // example after leaving state 2 and coming back.
                        if (boxBounceAnimator == null || !boxBounceAnimator.isRunning()) {
                            startBoxBounce(viewHolder);
                        }
                        if (dotsAnimatorSet == null || !dotsAnimatorSet.isRunning()) {
                            showDotBurst(viewHolder);
                        }
                        break;
                    case 3:
                        // Cancelling fires the bounce's end listener, which animates back to rest
                        // only while boxState is 2; in state 3, startBoxShake resets translationY
                        // itself.
                        stopBoxBounce();
                        if (boxOpenAnimator == null) {
                            startBoxShake(viewHolder);
                        }
                        break;
                }
            } else {
                viewHolder.itemPanel.setVisibility(View.VISIBLE);
                viewHolder.boxPanel.setVisibility(View.GONE);
                viewHolder.missionName.setText(info.sectionName);
                viewHolder.titleText.setText(info.sectionName);

                // The state is compared as text. "UnStart" gives a disabled grey button and "Ing"
                // gives an enabled play button. Any other value, including null, is treated as
                // finished.
                if ("UnStart".equals(info.state)) {
                    viewHolder.unfinishedPanel.setVisibility(View.VISIBLE);
                    viewHolder.donePanel.setVisibility(View.GONE);
                    viewHolder.cupImage.setImageResource(R.drawable.free_practice_mission_unopened);
                    viewHolder.donePkButton.setText("未开启");
                    viewHolder.donePkButton.setBackgroundResource(R.drawable.bg_corner_25_d0e2ef);
                    viewHolder.donePkButton.setEnabled(false);
                } else if ("Ing".equals(info.state)) {
                    viewHolder.unfinishedPanel.setVisibility(View.VISIBLE);
                    viewHolder.donePanel.setVisibility(View.GONE);
                    viewHolder.cupImage.setImageResource(R.drawable.free_practice_mission_unopened);
                    viewHolder.donePkButton.setText("闯关");
                    viewHolder.donePkButton.setBackgroundResource(R.drawable.free_practice_mission_blue);
                    viewHolder.donePkButton.setEnabled(true);
                    // Bound only when a listener is set; this in-progress branch reports
                    // onMissionPlay, while the finished branch below reports onMissionStart for
                    // the same button.
                    if (actionListener != null) {
                        viewHolder.donePkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionListener.onMissionPlay(info);
                            }
                        });
                    }
                } else {
                    viewHolder.unfinishedPanel.setVisibility(View.GONE);
                    viewHolder.donePanel.setVisibility(View.VISIBLE);
                    // medalType 0, 1 and 2 pick the gold, silver and copper cups; any other number
                    // shows the unopened cup.
                    if (info.medalType == 0) {
                        viewHolder.cupImage.setImageResource(R.drawable.free_practice_mission_gold);
                    } else if (info.medalType == 1) {
                        viewHolder.cupImage.setImageResource(R.drawable.free_practice_mission_silver);
                    } else if (info.medalType == 2) {
                        viewHolder.cupImage.setImageResource(R.drawable.free_practice_mission_copper);
                    } else {
                        viewHolder.cupImage.setImageResource(R.drawable.free_practice_mission_unopened);
                    }

                    viewHolder.donePkButton.setText("打擂");
                    viewHolder.donePkButton.setBackgroundResource(R.drawable.free_practice_mission_green);
                    viewHolder.donePkButton.setEnabled(true);
                    viewHolder.currentRankText.setText(info.currentRank + "名");
                    // Exact equality picks the full message: pkScore 3 with pkTotalScore 5 shows
                    // the daily count as 3/5, while 5 with 5 shows the points-maxed text.
                    if (info.pkScore == info.pkTotalScore) {
                        viewHolder.integralText.setText("积分已拿满");
                    } else {
                        viewHolder.integralText.setText("今日已得积分:" + info.pkScore + "/" + info.pkTotalScore);
                    }

                    if (actionListener != null) {
                        viewHolder.donePkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionListener.onMissionStart(info);
                            }
                        });
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Setting the same state again keeps boxOpenAnimator, so a running or finished shake is not
     * repeated; in either case the list rebinds and getView applies the state.
     */
    public void setBoxState(int state) {
        if (state != boxState) {
            boxOpenAnimator = null;
        }
        boxState = state;
        notifyDataSetChanged();
    }

    /**
     * Only stores the amounts; nothing is redrawn until openBox reads them at the end of the
     * shake.
     */
    public void setReward(int coin, int integral) {
        coinReward = coin;
        integralReward = integral;
    }

    /**
     * Moves the box between 50 and -50 pixels on translationY and reverses every 1500 ms without
     * end, so only a cancel stops it.
     */
    private void startBoxBounce(final ViewHolder viewHolder) {
        boxBounceAnimator = ObjectAnimator.ofFloat(viewHolder.boxImage, "translationY", 50.0f, -50.0f);
        boxBounceAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        boxBounceAnimator.setRepeatCount(ValueAnimator.INFINITE);
        boxBounceAnimator.setRepeatMode(ValueAnimator.REVERSE);
        boxBounceAnimator.setDuration(1500L);
        boxBounceAnimator.addListener(new AnimatorListenerAdapter() {
            // A cancel also ends the animator; if the state is still 2 at that moment, the box
            // eases back to translationY 0 instead of freezing mid-bounce.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (boxState == 2) {
                    viewHolder.boxImage.animate().translationY(0.0f);
                }
            }
        });
        boxBounceAnimator.start();
    }

    /**
     * Does nothing if no bounce has been created yet.
     */
    public void stopBoxBounce() {
        if (boxBounceAnimator != null) {
            boxBounceAnimator.cancel();
        }
    }

    /**
     * Makes the dot panel visible and plays six animators together. Each grows its dot from scale
     * 0 to 1.75 over 3000 ms and restarts forever. Start delays step by 200 ms, from 0 to 1000 ms,
     * so the dots pulse one after another.
     */
    private void showDotBurst(final ViewHolder viewHolder) {
        viewHolder.dotPanel.setVisibility(View.VISIBLE);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0, 1.75f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0, 1.75f);
        // AlphaEvaluator ignores these start and end values and computes opacity from the fraction
        // alone.
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofObject("alpha", new AlphaEvaluator(), 1f, 0f);

        ObjectAnimator dot1Animator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.dot1Image, pvhAlpha, pvhScaleX,pvhScaleY);
        ObjectAnimator dot2Animator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.dot2Image, pvhAlpha, pvhScaleX,pvhScaleY);
        ObjectAnimator dot3Animator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.dot3Image, pvhAlpha, pvhScaleX,pvhScaleY);
        ObjectAnimator dot4Animator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.dot4Image, pvhAlpha, pvhScaleX,pvhScaleY);
        ObjectAnimator dot5Animator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.dot5Image, pvhAlpha, pvhScaleX,pvhScaleY);
        ObjectAnimator dot6Animator = ObjectAnimator.ofPropertyValuesHolder(viewHolder.dot6Image, pvhAlpha, pvhScaleX,pvhScaleY);

        dot1Animator.setDuration(3000L);
        dot1Animator.setRepeatCount(ValueAnimator.INFINITE);
        dot1Animator.setRepeatMode(ValueAnimator.RESTART);

        dot2Animator.setStartDelay(200L);
        dot2Animator.setDuration(3000L);
        dot2Animator.setRepeatCount(ValueAnimator.INFINITE);
        dot2Animator.setRepeatMode(ValueAnimator.RESTART);

        dot3Animator.setStartDelay(400L);
        dot3Animator.setDuration(3000L);
        dot3Animator.setRepeatCount(ValueAnimator.INFINITE);
        dot3Animator.setRepeatMode(ValueAnimator.RESTART);

        dot4Animator.setStartDelay(600L);
        dot4Animator.setDuration(3000L);
        dot4Animator.setRepeatCount(ValueAnimator.INFINITE);
        dot4Animator.setRepeatMode(ValueAnimator.RESTART);

        dot5Animator.setStartDelay(800L);
        dot5Animator.setDuration(3000L);
        dot5Animator.setRepeatCount(ValueAnimator.INFINITE);
        dot5Animator.setRepeatMode(ValueAnimator.RESTART);

        dot6Animator.setStartDelay(1000L);
        dot6Animator.setDuration(3000L);
        dot6Animator.setRepeatCount(ValueAnimator.INFINITE);
        dot6Animator.setRepeatMode(ValueAnimator.RESTART);

        // A new set replaces the field on each call, so hideDotBurst can reach only the latest
        // one.
        dotsAnimatorSet = new AnimatorSet();

        dotsAnimatorSet.playTogether(dot1Animator, dot2Animator, dot3Animator, dot4Animator, dot5Animator, dot6Animator);
        dotsAnimatorSet.start();
    }

    /**
     * The panel is hidden before the null check, so the dots disappear even when no set was ever
     * started.
     */
    private void hideDotBurst(final ViewHolder viewHolder) {
        viewHolder.dotPanel.setVisibility(View.GONE);
        if (dotsAnimatorSet != null) {
            dotsAnimatorSet.cancel();
        }
    }

    /**
     * Clears any bounce offset so the shake starts from the resting position. ShakeAnimator builds
     * the shake with argument 2, and its duration is overridden here to 800 ms.
     */
    private void startBoxShake(final ViewHolder viewHolder) {
        viewHolder.boxImage.setTranslationY(0);
        boxOpenAnimator = ShakeAnimator.createShakeAnimator(viewHolder.boxImage, 2);
        boxOpenAnimator.setDuration(800L);
        // The end listener chains the opening step, so openBox runs only once the shake has
        // completed or been cancelled.
        boxOpenAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                openBox(viewHolder);
            }
        });
        boxOpenAnimator.start();
    }

    /**
     * Switches to the open image and shows the light and reward amounts, then runs two animations
     * at once. The reward panel rises 100 pixels in 300 ms, and the light tilts on rotationX to
     * -30 degrees and back twice within 1000 ms.
     */
    private void openBox(final ViewHolder viewHolder) {
        viewHolder.boxImage.setImageResource(R.drawable.free_practice_box_large_open);
        viewHolder.lightImage.setVisibility(View.VISIBLE);
        viewHolder.rewardPanel.setVisibility(View.VISIBLE);
        viewHolder.addCoinText.setText("+" + coinReward);
        viewHolder.addIntegralText.setText("+" + integralReward);

        rewardSlideAnimator = ObjectAnimator.ofFloat(viewHolder.rewardPanel, "translationY", 0.0f, -100.0f);
        rewardSlideAnimator.setInterpolator(new DecelerateInterpolator());
        rewardSlideAnimator.setDuration(300L);
        rewardSlideAnimator.start();

        rewardRotateAnimator = ObjectAnimator.ofFloat(viewHolder.lightImage, "rotationX", 0.0f, -30.0f, 0.0f, -30.0f, 0.0f);
        rewardRotateAnimator.setInterpolator(new DecelerateInterpolator());
        rewardRotateAnimator.setDuration(1000L);
        rewardRotateAnimator.addListener(new AnimatorListenerAdapter() {
            // The end of the light animation alone finishes the sequence: the dots are hidden and
            // the host is told the box is open.
            @Override
            public void onAnimationEnd(Animator animation) {
                hideDotBurst(viewHolder);
                boxListener.onBoxOpen();
            }
        });
        rewardRotateAnimator.start();
    }

    public void setActionListener(MissionActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setBoxListener(BoxListener boxListener) {
        this.boxListener = boxListener;
    }

    /**
     * Callbacks for row taps: onBoxClick for the box image, onMissionStart for the finished-row
     * button and onMissionPlay for the in-progress-row button.
     */
    public interface MissionActionListener {
        void onBoxClick();
        void onMissionStart(SectionStatusInfo.SectionRecord section);
        void onMissionPlay(SectionStatusInfo.SectionRecord section);
    }

    public interface BoxListener {
        void onBoxOpen();
    }

    /**
     * Caches the views of one inflated row; the mission panel and the box panel both live in the
     * same layout and are toggled by visibility.
     */
    static class ViewHolder {
        private View itemPanel;
        private View boxPanel;

        private ImageView boxImage;
        public ImageView cupImage;
        private ImageView lightImage;
        private ImageView dot1Image;
        private ImageView dot2Image;
        private ImageView dot3Image;
        private ImageView dot4Image;
        private ImageView dot5Image;
        private ImageView dot6Image;

        public TextView missionName;

        public TextView integralText;
        public TextView titleText;


        // 未完成的面板
        public View unfinishedPanel;
        // 已完成的面板
        public View donePanel;
        public TextView currentRankText;
        public TextView donePkButton;

        private TextView addCoinText;
        private TextView addIntegralText;
        private View rewardPanel;
        private View dotPanel;
    }

    /**
     * Keeps alpha at 1 for the first 60 percent of the animation, then lowers it linearly to 0.
     * For example, fraction 0.8 gives (1 - 0.8) / 0.4 = 0.5, and fraction 1 gives 0.
     */
    public class AlphaEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            if (fraction > 0.6f) {
                return (1f - fraction) / 0.4f;
            }
            return 1f;
        }
    }
}
