/*
 * Shows one check-in reward and then, after the get button is tapped, reveals box rewards one at a
 * time. The first check reward pops in, then stars and shining start looping, then the count text
 * fades in and the get button follows. A get tap with box rewards present runs a timed hide
 * sequence, moves the icon down to the box bottom and plays the box opening, after which the next
 * box reward flies up and the stars restart. The fields totalRewards, shownCount and startY are
 * shared between these steps and onClick; each tap on the click area shows the next box reward
 * until all are shown, then closes. setRewardInfo is expected before the view is created, since
 * onViewCreatedImpl reads it.
 */
package com.cyvorio.rc.modules.attendance;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.CheckRewardInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * Acts as its own click listener; onClick tells the two registered views apart by id.
 */
public class AttendanceRewardFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    @AttachViewId(R.id.iv_attendance_reward_type)
    private ImageView rewardTypeIcon;
    @AttachViewId(R.id.iv_attendance_reward_stars)
    private View starsView;
    @AttachViewId(R.id.iv_attendance_reward_shining)
    private View shiningView;
    @AttachViewId(R.id.tv_attendance_reward_count)
    private TextView rewardCountText;
    @AttachViewId(R.id.iv_attendance_reward_get)
    private View getButton;
    @AttachViewId(R.id.v_attendance_reward_click)
    private View rewardClickView;
    @AttachViewId(R.id.iv_attendance_reward_box)
    private ImageView boxIcon;
    @AttachViewId(R.id.tv_attendance_jump_vip)
    private TextView jumpVipView;
    @AttachViewId(R.id.iv_attendance_reward_box_count)
    private TextView boxCountText;
    private boolean hideJumpVip;
    /**
     * The four star animators are kept in fields so resetStars can cancel all of them; alpha and
     * rotation repeat forever.
     */
    private ObjectAnimator starsAlphaAnim;
    private ObjectAnimator shiningRotateAnim;
    private ObjectAnimator shiningScaleAnim;
    private ObjectAnimator shiningScaleYAnim;
    /**
     * The current fly-up set, kept so that a new fly-up can cancel one still running.
     */
    private AnimatorSet rewardSetAnim;

    /**
     * Starts true and is cleared on the first get tap, so the collect sequence runs once and later
     * count fades no longer bring the get button back.
     */
    private boolean shouldShowGet = true;

    private CheckRewardInfo rewardInfo;
    /**
     * Number of box rewards, set in prepareFlyUp; together with shownCount it decides whether a
     * click-area tap opens the next box or closes the fragment.
     */
    private int totalRewards = 0;
    /**
     * Index of the next box reward to show; flyRewardToTarget increments it.
     */
    private int shownCount = 0;
    /**
     * Vertical offset in pixels from the reward icon's middle to the box bottom, computed once in
     * prepareFlyUp; each fly-up starts from it and each click-area tap puts the icon back there.
     */
    private int startY = 0;

    public void setHideJumpVip(boolean hideJumpVip) {
        this.hideJumpVip = hideJumpVip;
    }

    /**
     * Read once in onViewCreatedImpl, so it has to be set before the view is created.
     */
    public void setRewardInfo(CheckRewardInfo rewardInfo) {
        this.rewardInfo = rewardInfo;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.layout_attendance_reward, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getButton.setOnClickListener(this);
        rewardClickView.setOnClickListener(this);
        // Setting a click listener makes a view clickable, so this call must come after it; the
        // area becomes clickable only after a box reward has landed.
        rewardClickView.setClickable(false);
        RelativeLayout.LayoutParams rewardTypeLP = (RelativeLayout.LayoutParams) rewardTypeIcon.getLayoutParams();
        // Sets the icon's top margin to 164 dp, converted to pixels.
        rewardTypeLP.topMargin = DensityUtils.dip2px(164.0F);

        if (hideJumpVip) {
            jumpVipView.setVisibility(View.GONE);
        } else {
            jumpVipView.setVisibility(View.VISIBLE);
        }
        jumpVipView.setVisibility(View.GONE);

        // Only the first check reward is shown; with no check rewards nothing animates and the get
        // button stays as laid out.
        if (rewardInfo != null && rewardInfo.checkRewards != null && !rewardInfo.checkRewards.isEmpty()) {
            CheckRewardInfo.RewardItem reward = rewardInfo.checkRewards.get(0);
            rewardTypeIcon.setImageResource(AttendanceRewardUtils.getRewardIcon(reward.type));
            rewardCountText.setText(AttendanceRewardUtils.getRewardName(reward.type) + " +" + reward.count);
            animateRewardIcon();
        }
    }

    private void animateRewardIcon() {
        // The icon pops from 0 through 1.2 to 1 over 250 ms; X and Y scale are separate animators
        // started together, and only the X one carries the listener that plays the sound and
        // chains to the stars.
        PropertyValuesHolder pvhXIcon = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f, 1f);
        PropertyValuesHolder pvhYIcon = PropertyValuesHolder.ofFloat("ScaleY", 0f, 1.2f, 1f);

        ObjectAnimator iconAnimatorX = ObjectAnimator.ofPropertyValuesHolder(rewardTypeIcon, pvhXIcon);
        iconAnimatorX.setDuration(250);
        iconAnimatorX.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator iconAnimatorY = ObjectAnimator.ofPropertyValuesHolder(rewardTypeIcon, pvhYIcon);
        iconAnimatorY.setDuration(250);
        iconAnimatorY.setInterpolator(new AccelerateInterpolator());
        iconAnimatorX.addListener(new RewardAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rewardTypeIcon.setVisibility(View.VISIBLE);
                getUIFragmentHelper().playMusic("music/attendance/attendance_checkin.mp3", false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateStars();
            }
        });
        iconAnimatorX.start();
        iconAnimatorY.start();

    }

    private void animateStars() {
        // This runs again after every box reward, so earlier star animators are cancelled and
        // cleared first; otherwise the looping ones would keep running alongside the new ones.
        resetStars();

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 0f);
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat("rotation", 0f, 360f);
        PropertyValuesHolder pvhXStar = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder pvhYStar = PropertyValuesHolder.ofFloat("ScaleY", 0f, 1f);

        // Stars blink 0 to 1 to 0 over 2000 ms and repeat.
        starsAlphaAnim = ObjectAnimator.ofPropertyValuesHolder(starsView, pvhAlpha);
        starsAlphaAnim.setDuration(2000);
        starsAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        starsAlphaAnim.setRepeatMode(ValueAnimator.RESTART);
        starsAlphaAnim.setInterpolator(new LinearInterpolator());

        // One linear turn every 5000 ms, repeating.
        shiningRotateAnim = ObjectAnimator.ofPropertyValuesHolder(shiningView, pvhRotation);
        shiningRotateAnim.setDuration(5000);
        shiningRotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        shiningRotateAnim.setRepeatMode(ValueAnimator.RESTART);
        shiningRotateAnim.setInterpolator(new LinearInterpolator());

        shiningScaleAnim = ObjectAnimator.ofPropertyValuesHolder(shiningView, pvhXStar);
        shiningScaleAnim.setDuration(250);
        shiningScaleAnim.setInterpolator(new AccelerateInterpolator());
        // The end of the 250 ms X scale-in moves the chain on to the count text fade.
        shiningScaleAnim.addListener(new RewardAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateRewardCount();
            }
        });

        shiningScaleYAnim = ObjectAnimator.ofPropertyValuesHolder(shiningView, pvhYStar);
        shiningScaleYAnim.setDuration(250);
        shiningScaleYAnim.setInterpolator(new AccelerateInterpolator());

        starsAlphaAnim.start();
        shiningRotateAnim.start();
        shiningScaleAnim.start();
        shiningScaleYAnim.start();
        starsView.setVisibility(View.VISIBLE);
        shiningView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both views, then cancels and drops each animator; the null check on each field lets it
     * run again when nothing is playing.
     */
    private void resetStars() {
        starsView.setVisibility(View.INVISIBLE);
        shiningView.setVisibility(View.INVISIBLE);
        if (starsAlphaAnim != null) {
            starsAlphaAnim.cancel();
            starsAlphaAnim = null;
        }
        if (shiningRotateAnim != null) {
            shiningRotateAnim.cancel();
            shiningRotateAnim = null;
        }
        if (shiningScaleAnim != null) {
            shiningScaleAnim.cancel();
            shiningScaleAnim = null;
        }
        if (shiningScaleYAnim != null) {
            shiningScaleYAnim.cancel();
            shiningScaleYAnim = null;
        }
    }

    private void animateRewardCount() {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(rewardCountText, pvhAlpha);
        objectAnimator.setDuration(250);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.addListener(new RewardAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rewardCountText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the first get tap has cleared shouldShowGet, count fades for box rewards
                // stop here and the button does not return.
                if (shouldShowGet) {
                    animateGetButton();
                }
            }
        });
        objectAnimator.start();
    }

    private void animateGetButton() {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(getButton, pvhAlpha);
        objectAnimator.setDuration(250);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.addListener(new RewardAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getButton.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }

    /**
     * Five 200 ms timers are chained with after() in the order getButtonVA, btnCountVA, starsVA,
     * rewardIconVA, boxVA. The button and jump view hide at 200 ms, the count text at 400, the
     * stars at 600 and the icon at 800, and the box opens at 1000 ms. The animators only supply
     * timing and change no property.
     */
    private void playCollectAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();

        ValueAnimator getButtonVA = ValueAnimator.ofFloat(0f, 1f);
        getButtonVA.setDuration(200);
        getButtonVA.addListener(new RewardAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                getButton.setVisibility(View.INVISIBLE);
                jumpVipView.setVisibility(View.INVISIBLE);
            }
        });

        ValueAnimator btnCountVA = ValueAnimator.ofFloat(0f, 1f);
        btnCountVA.setDuration(200);
        btnCountVA.addListener(new RewardAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rewardCountText.setVisibility(View.INVISIBLE);
            }
        });

        ValueAnimator starsVA = ValueAnimator.ofFloat(0f, 1f);
        starsVA.setDuration(200);
        starsVA.addListener(new RewardAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetStars();
            }
        });

        ValueAnimator rewardIconVA = ValueAnimator.ofFloat(0f, 1f);
        rewardIconVA.setDuration(200);
        rewardIconVA.addListener(new RewardAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rewardTypeIcon.setVisibility(View.INVISIBLE);
            }
        });

        ValueAnimator boxVA = ValueAnimator.ofFloat(0f, 1f);
        boxVA.setDuration(200);
        boxVA.addListener(new RewardAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // prepareFlyUp must run before showBoxAnimation, because showBoxAnimation compares
                // against totalRewards, which stays 0 until prepareFlyUp sets it.
                prepareFlyUp();
                showBoxAnimation();
            }
        });

        animatorSet.play(boxVA).after(rewardIconVA);
        animatorSet.play(rewardIconVA).after(starsVA);
        animatorSet.play(starsVA).after(btnCountVA);
        animatorSet.play(btnCountVA).after(getButtonVA);

        animatorSet.start();
    }

    private void prepareFlyUp() {
        // Reached only through the collect sequence, which the get tap starts only when boxRewards
        // is non-empty, so the size is at least 1.
        totalRewards = rewardInfo.boxRewards.size();

        //获取盒子和奖励图标的位置
        int[] boxLocations = new int[2];
        int[] rewardLocations = new int[2];
        boxIcon.getLocationInWindow(boxLocations);
        rewardTypeIcon.getLocationInWindow(rewardLocations);

        // The box bottom is taken as box top plus 80 dp and the icon middle as icon top plus 35
        // dp. For example, with box top at 900 px, icon top at 500 px and density 2, this gives
        // 1060 − 570 = 490 px, so the icon is moved 490 px down.
        int boxBottomY = boxLocations[1] + DensityUtils.dip2px(80.0F);
        int rewardMiddleY = rewardLocations[1] + DensityUtils.dip2px(35.0F);

        startY = boxBottomY - rewardMiddleY;
        // The icon was hidden by the collect sequence, so this move is not seen as a jump.
        ViewHelper.setTranslationY(rewardTypeIcon, startY);
    }

    private void showBoxAnimation() {
        // Does nothing once every box reward has been shown.
        if (shownCount < totalRewards) {
            // Blocks click-area taps while the box plays, so another box cannot start before this
            // reward lands.
            rewardClickView.setClickable(false);
            boxCountText.setVisibility(View.VISIBLE);
            // Shows how many boxes remain after this one: with 3 rewards it reads 2, then 1, then
            // 0.
            boxCountText.setText("" + (totalRewards - 1 - shownCount));
            boxIcon.setVisibility(View.VISIBLE);
            boxIcon.setImageResource(R.drawable.anim_attendance_reward_box);
            AnimationDrawable animationDrawable = (AnimationDrawable) boxIcon.getDrawable();
            // The flow continues only when a drawable is present; without one, no reward flies and
            // the click area stays unclickable.
            if (animationDrawable != null) {
                animationDrawable.setOneShot(true);
                animationDrawable.start();

                // A 300 ms timer, separate from the frame animation, plays the box sound at its
                // start and launches the fly-up at its end, so the reward leaves 300 ms after the
                // box starts opening.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(new int[]{0, 1});
                valueAnimator.setDuration(300);
                valueAnimator.addListener(new RewardAnimListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getUIFragmentHelper().playMusic("music/attendance/attendance_box.mp3", false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flyRewardToTarget();
                    }
                });
                valueAnimator.start();
            }
        }
    }

    private void flyRewardToTarget() {
        // Stops a fly-up still in progress before the icon is reused for the next reward.
        if (rewardSetAnim != null && rewardSetAnim.isRunning()) {
            rewardSetAnim.cancel();
            rewardSetAnim = null;
        }
        // Takes the reward at shownCount and then advances it, so each call shows the next box
        // reward in list order.
        CheckRewardInfo.RewardItem reward = rewardInfo.boxRewards.get(shownCount);
        shownCount++;
        rewardCountText.setText(AttendanceRewardUtils.getRewardName(reward.type) + " +" + reward.count);
        rewardTypeIcon.setImageResource(AttendanceRewardUtils.getRewardIcon(reward.type));

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("ScaleY", 0f, 1.2f, 1f);
        // The icon moves from startY at the box to 50 dp above its laid-out place and settles at
        // 0; for example, with startY 490 px at density 2 it goes 490, −100, 0 px over 500 ms.
        PropertyValuesHolder pvhT = PropertyValuesHolder.ofFloat("translationY", startY, -DensityUtils.dip2px(50.0F), 0);
        ObjectAnimator animatorX = ObjectAnimator.ofPropertyValuesHolder(rewardTypeIcon, pvhX);
        animatorX.setDuration(500);
        animatorX.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator animatorY = ObjectAnimator.ofPropertyValuesHolder(rewardTypeIcon, pvhY);
        animatorY.setDuration(500);
        animatorY.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator animatorT = ObjectAnimator.ofPropertyValuesHolder(rewardTypeIcon, pvhT);
        animatorT.setDuration(500);
        animatorT.setInterpolator(new AccelerateInterpolator());

        rewardSetAnim = new AnimatorSet();
        // X scale, Y scale and translation run together; the X animator's end restarts the stars
        // and only then makes the click area clickable.
        rewardSetAnim.play(animatorX).with(animatorY).with(animatorT);

        animatorX.addListener(new RewardAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rewardTypeIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animateStars();
                rewardClickView.setClickable(true);
            }
        });
        rewardSetAnim.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_attendance_reward_get:
                // With box rewards, the first tap starts the collect sequence and later taps do
                // nothing; with none, the tap closes the fragment.
                if (rewardInfo.boxRewards != null && !rewardInfo.boxRewards.isEmpty()) {
                    if (shouldShowGet) {
                        shouldShowGet = false;
                        playCollectAnimation();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.v_attendance_reward_click:
                // While box rewards remain, a tap hides the current reward, puts the icon back at
                // the box offset and opens the next box; after the last one, a tap closes the
                // fragment.
                if (shownCount < totalRewards) {
                    resetStars();
                    rewardTypeIcon.setVisibility(View.INVISIBLE);
                    rewardCountText.setVisibility(View.INVISIBLE);
                    ViewHelper.setTranslationY(rewardTypeIcon, startY);
                    showBoxAnimation();
                } else {
                    finish();
                }

                break;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        // Stops the looping star animators before the views are released.
        resetStars();
        super.onDestroyViewImpl();
    }

    /**
     * Listener with empty bodies, so the anonymous listeners above override only the callbacks
     * they need.
     */
    public static class RewardAnimListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
