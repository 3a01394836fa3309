/*
 * Shows a two-reward popup. It reads a CheckRewardInfo from the fragment arguments, fills the left
 * slot from the first check reward and the right slot from the first box reward, then runs a chain
 * of animations in which each stage starts the next from its end callback. The chain is icon
 * pop-in, then shining scale-in with an endless spin and star blink, then reward text fade-in,
 * then the get button fade-in. The looping sets are held in fields so resetViews can cancel them,
 * which both the star stage and view teardown rely on. A tap on the get button or on the click
 * area closes the fragment.
 */
package com.cyvorio.rc.modules.attendance;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.CheckRewardInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

public class AttendanceDoubleRewardFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Set once in onViewCreatedImpl from the arguments; the bind and animation steps read only
     * index 0 of its two lists.
     */
    private CheckRewardInfo rewardInfo;

    @AttachViewId(R.id.id_reward_icon1)
    ImageView leftIcon;
    @AttachViewId(R.id.id_reward_icon2)
    ImageView rightIcon;
    @AttachViewId(R.id.iv_reward_stars1)
    ImageView leftStars;
    @AttachViewId(R.id.iv_reward_stars2)
    ImageView rightStars;
    @AttachViewId(R.id.iv_reward_shining1)
    ImageView leftShining;
    @AttachViewId(R.id.iv_reward_shining2)
    ImageView rightShining;
    @AttachViewId(R.id.tv_reward_text1)
    TextView leftText;
    @AttachViewId(R.id.tv_reward_text2)
    TextView rightText;

    @AttachViewId(R.id.iv_attendance_reward_get)
    private View getButton;
    @AttachViewId(R.id.v_attendance_reward_click)
    private View clickArea;

    /**
     * Holds the shining scale-in set built in playStarAnimation, so resetViews and onDestroyView
     * can cancel it; the pop-in set in playIconAnimation is a local of the same name and is not
     * stored here.
     */
    private AnimatorSet iconAnimSet;
    /**
     * Holds the spin and blink set, whose animators repeat forever, so it keeps running until
     * resetViews cancels it.
     */
    private AnimatorSet starAnimSet;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.layout_attendance_reward_new, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        Bundle bundle = getArguments();
        // getArguments() is read again here, so an arguments bundle must be present; a missing key
        // leaves rewardInfo null, and the guard below then skips all binding and animation.
        rewardInfo = (CheckRewardInfo) getArguments().getSerializable("attendance_reward_info");

        // Both the click area and the get button close the fragment at once, even while the
        // animation chain is still running.
        clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceDoubleRewardFragment.this.finish();
            }
        });
        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceDoubleRewardFragment.this.finish();
            }
        });

        // Both lists must be non-empty because bindRewardTexts reads index 0 of each; if either is
        // null or empty, the popup keeps its layout defaults and nothing animates.
        if (rewardInfo != null && (rewardInfo.checkRewards != null && !rewardInfo.checkRewards.isEmpty())
                && (rewardInfo.boxRewards != null && !rewardInfo.boxRewards.isEmpty())) {
            bindRewardTexts();
            playIconAnimation();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing the listeners before resetViews cancels the set keeps a still running scale-in
        // from reaching onAnimationEnd, which would start the text fade while the view is being
        // torn down.
        if (iconAnimSet != null) {
            iconAnimSet.removeAllListeners();
        }
        // Cancels the endless spin and blink loops before the base teardown, so they stop driving
        // the views.
        resetViews();
        super.onDestroyView();
    }


    /**
     * Text is the reward name, a space, a plus sign and the count, so a count of 50 shows the name
     * followed by " +50"; an unknown type gives an empty name and icon resource 0.
     */
    private void bindRewardTexts() {
        leftIcon.setImageResource(AttendanceRewardUtils.getRewardIcon(rewardInfo.checkRewards.get(0).type));
        leftText.setText(AttendanceRewardUtils.getRewardName(rewardInfo.checkRewards.get(0).type) + " +" + rewardInfo.checkRewards.get(0).count);

        rightIcon.setImageResource(AttendanceRewardUtils.getRewardIcon(rewardInfo.boxRewards.get(0).type));
        rightText.setText(AttendanceRewardUtils.getRewardName(rewardInfo.boxRewards.get(0).type) + " +" + rewardInfo.boxRewards.get(0).count);
    }

    /**
     * Both icons scale from 0 through 1.2 back to 1, an overshoot pop; the 250 ms set on the
     * AnimatorSet below replaces each child's own duration.
     */
    private void playIconAnimation() {
        ObjectAnimator leftXAnim = ObjectAnimator.ofFloat(leftIcon, "scaleX", 0f, 1.2f, 1f);
        leftXAnim.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator leftYAnim = ObjectAnimator.ofFloat(leftIcon, "scaleY", 0f, 1.2f, 1f);
        leftYAnim.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator rightXAnim = ObjectAnimator.ofFloat(rightIcon, "scaleX", 0f, 1.2f, 1f);
        rightXAnim.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator rightYAnim = ObjectAnimator.ofFloat(rightIcon, "scaleY", 0f, 1.2f, 1f);
        rightYAnim.setInterpolator(new AccelerateInterpolator());


        // This set lives only in this method; the iconAnimSet field is assigned later, in
        // playStarAnimation.
        AnimatorSet iconAnimSet = new AnimatorSet();
        iconAnimSet.playTogether(leftXAnim, leftYAnim, rightXAnim, rightYAnim);
        iconAnimSet.setDuration(250);
        iconAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The icons become visible only when the set starts, together with the check-in
                // sound.
                leftIcon.setVisibility(View.VISIBLE);
                rightIcon.setVisibility(View.VISIBLE);
                getUIFragmentHelper().playMusic("music/attendance/attendance_checkin.mp3", false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // getView() is null once the view is destroyed; the check stops the chain there
                // instead of starting the star stage on torn-down views.
                if (getView() != null) {
                    playStarAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        iconAnimSet.start();
    }

    private void playStarAnimation() {
        // Clears any earlier star sets and hides the shining and star views before new ones are
        // built, so a second call cannot leave an older endless loop running.
        resetViews();

        // The shining views scale from 0 to 1 in 250 ms; this short set, not the endless one,
        // moves the chain on to the text stage.
        ObjectAnimator leftShiningXAnim = ObjectAnimator.ofFloat(leftShining, "scaleX", 0f, 1f);
        leftShiningXAnim.setInterpolator(new AccelerateInterpolator());
        leftShiningXAnim.setDuration(250);
        ObjectAnimator leftShiningYAnim = ObjectAnimator.ofFloat(leftShining, "scaleY", 0f, 1f);
        leftShiningYAnim.setInterpolator(new AccelerateInterpolator());
        leftShiningYAnim.setDuration(250);

        ObjectAnimator rightShiningXAnim = ObjectAnimator.ofFloat(rightShining, "scaleX", 0f, 1f);
        rightShiningXAnim.setInterpolator(new AccelerateInterpolator());
        rightShiningXAnim.setDuration(250);
        ObjectAnimator rightShiningYAnim = ObjectAnimator.ofFloat(rightShining, "scaleY", 0f, 1f);
        rightShiningYAnim.setInterpolator(new AccelerateInterpolator());
        rightShiningYAnim.setDuration(250);

        // One full turn every 5000 ms with a linear interpolator and restart repeat gives a
        // steady, endless spin.
        ObjectAnimator leftShiningRotate = ObjectAnimator.ofFloat(leftShining, "rotation", 0f, 360f);
        leftShiningRotate.setDuration(5000);
        leftShiningRotate.setRepeatMode(ValueAnimator.RESTART);
        leftShiningRotate.setRepeatCount(ValueAnimator.INFINITE);
        leftShiningRotate.setInterpolator(new LinearInterpolator());

        ObjectAnimator rightShiningRotate = ObjectAnimator.ofFloat(rightShining, "rotation", 0f, 360f);
        rightShiningRotate.setDuration(5000);
        rightShiningRotate.setRepeatMode(ValueAnimator.RESTART);
        rightShiningRotate.setRepeatCount(ValueAnimator.INFINITE);
        rightShiningRotate.setInterpolator(new LinearInterpolator());

        // Stars fade 0 to 1 to 0 every 2000 ms and loop, so they blink once per cycle.
        ObjectAnimator leftAlphaAnim = ObjectAnimator.ofFloat(leftStars, "alpha", 0f, 1f, 0f);
        leftAlphaAnim.setDuration(2000);
        leftAlphaAnim.setRepeatMode(ValueAnimator.RESTART);
        leftAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        leftAlphaAnim.setInterpolator(new LinearInterpolator());

        ObjectAnimator rightAlphaAnim = ObjectAnimator.ofFloat(rightStars, "alpha", 0f, 1f, 0f);
        rightAlphaAnim.setDuration(2000);
        rightAlphaAnim.setRepeatMode(ValueAnimator.RESTART);
        rightAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        rightAlphaAnim.setInterpolator(new LinearInterpolator());

        starAnimSet = new AnimatorSet();
        starAnimSet.playTogether(leftShiningRotate, rightShiningRotate, leftAlphaAnim, rightAlphaAnim);

        // Stored in the field so resetViews can cancel it; its end callback starts the text stage.
        iconAnimSet = new AnimatorSet();
        iconAnimSet.playTogether(leftShiningXAnim, leftShiningYAnim, rightShiningXAnim, rightShiningYAnim);
        iconAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The views that resetViews hid are shown again only once the scale-in starts.
                leftStars.setVisibility(View.VISIBLE);
                leftShining.setVisibility(View.VISIBLE);
                rightStars.setVisibility(View.VISIBLE);
                rightShining.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showTextAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Both sets start together; the endless set keeps going after the 250 ms scale-in has
        // ended.
        iconAnimSet.start();
        starAnimSet.start();

    }

    /**
     * Cancels and drops both stored sets and hides the shining and star views; a null check on
     * each field means it can run again when nothing is playing.
     */
    private void resetViews() {
        if (iconAnimSet != null) {
            iconAnimSet.cancel();
            iconAnimSet = null;
        }

        if (starAnimSet != null) {
            starAnimSet.cancel();
            starAnimSet = null;
        }

        leftShining.setVisibility(View.INVISIBLE);
        leftStars.setVisibility(View.INVISIBLE);

        rightShining.setVisibility(View.INVISIBLE);
        rightStars.setVisibility(View.INVISIBLE);
    }

    /**
     * Third link of the chain: both texts fade from 0 to 1 in 250 ms, and the end callback starts
     * the button fade.
     */
    private void showTextAnimation() {
        ObjectAnimator leftAlphaAnim = ObjectAnimator.ofFloat(leftText, "alpha", 0f, 1f);
        leftAlphaAnim.setDuration(250);
        leftAlphaAnim.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator rightAlphaAnim = ObjectAnimator.ofFloat(rightText, "alpha", 0f, 1f);
        rightAlphaAnim.setDuration(250);
        rightAlphaAnim.setInterpolator(new AccelerateInterpolator());

        AnimatorSet alphaSet = new AnimatorSet();
        alphaSet.playTogether(leftAlphaAnim, rightAlphaAnim);
        alphaSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                leftText.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showGetButtonAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        alphaSet.start();
    }

    /**
     * Last link of the chain: the get button fades in over 250 ms and nothing follows its end.
     */
    private void showGetButtonAnimation() {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(getButton, "alpha", 0f, 1f);
        alphaAnim.setDuration(250);
        alphaAnim.setInterpolator(new AccelerateInterpolator());
        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                getButton.setVisibility(View.VISIBLE);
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
        });
        alphaAnim.start();
    }
}
