/*
 * Plays a reward popup. Stars blink and a light burst spins without end, while the burst also
 * scales up from nothing. When the horizontal scale finishes, the amount and description fade in,
 * followed by the confirm button. The four starting animators are kept in fields so that
 * cancelAnimations can end them from the click handlers, from the staged dismiss sequence and from
 * onDestroyViewImpl. setRewardType must be called before the view is created; otherwise the GOLD
 * texts are shown.
 */
package com.cyvorio.rc.modules.living.award;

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
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * 金币、积分奖励弹出对话框
 */
public class RewardAwardDialog extends BaseDialog implements View.OnClickListener {

    @AttachViewId(R.id.view_parent)
    private View parentView;

    @AttachViewId(R.id.iv_reward_stars)
    private View starsView;

    @AttachViewId(R.id.iv_reward_shining)
    private View shiningView;

    @AttachViewId(R.id.iv_reward_type)
    private ImageView typeIcon;

    @AttachViewId(R.id.tv_award_count)
    private TextView countText;

    @AttachViewId(R.id.tv_award_desc)
    private TextView descText;

    @AttachViewId(R.id.btn_ensure)
    private View ensureButton;

    // 奖励的类型，金币还是积分
    private RewardType rewardType = RewardType.GOLD;
    // 确认按钮是否显示
    private boolean showEnsureButton = true;

    /**
     * These are kept so they can be ended later. cancelAnimations ends and nulls them, and
     * startAnimations calls it first so a second start never leaves an older loop running.
     */
    private ObjectAnimator starsAnimator;
    private ObjectAnimator rotateAnimator;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_popover_result_award, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_60));
        ensureButton.setOnClickListener(this);
        parentView.setOnClickListener(this);
        // The texts and the button start invisible. Each becomes visible in the onAnimationStart
        // of its own fade, so none of them shows before the burst finishes.
        countText.setVisibility(View.INVISIBLE);
        descText.setVisibility(View.INVISIBLE);
        ensureButton.setVisibility(View.INVISIBLE);
        ((RelativeLayout.LayoutParams) typeIcon.getLayoutParams()).topMargin = DensityUtils.dip2px(164.0f);
        // updateTexts runs in the same call, long before the 250 ms scale ends, so the text is
        // already set when its fade begins.
        startAnimations();
        updateTexts();
    }

    /**
     * Read only by updateTexts during onViewCreatedImpl, so a later call does not change the shown
     * text.
     */
    public void setRewardType(RewardType rewardType) {
        this.rewardType = rewardType;
    }

    private void updateTexts() {
        // Only the count label depends on the type; both amounts are fixed at 10 and the
        // description is the same.
        switch (rewardType) {
            case GOLD:
                countText.setText("金币+10");
                descText.setText("知识点三星奖励");
                break;
            case INTEGRAL:
                countText.setText("积分+10");
                descText.setText("知识点三星奖励");
                break;
        }
    }

    private void startAnimations() {
        cancelAnimations();
        // Three evenly spaced keyframes over a 2000 ms linear cycle make the stars fade in for 1 s
        // and out for 1 s, then restart.
        PropertyValuesHolder alphaValue = PropertyValuesHolder.ofFloat("alpha", new float[]{0.0f, 1.0f, 0.0f});
        // One full turn every 5000 ms. Because 360 degrees looks the same as 0, the RESTART jump
        // is not visible.
        PropertyValuesHolder rotationValue = PropertyValuesHolder.ofFloat("rotation", new float[]{0.0f, 360.0f});
        PropertyValuesHolder scaleXValue = PropertyValuesHolder.ofFloat("scaleX", new float[]{0.0f, 1.0f});
        PropertyValuesHolder scaleYValue = PropertyValuesHolder.ofFloat("ScaleY", new float[]{0.0f, 1.0f});
        // 星星闪烁
        starsAnimator = ObjectAnimator.ofPropertyValuesHolder(starsView, new PropertyValuesHolder[]{alphaValue});
        starsAnimator.setDuration(2000L);
        starsAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        starsAnimator.setRepeatMode(ObjectAnimator.RESTART);
        starsAnimator.setInterpolator(new LinearInterpolator());
        // 光芒旋转
        rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(shiningView, new PropertyValuesHolder[]{rotationValue});
        rotateAnimator.setDuration(5000L);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        // 光芒缩放展开，结束后显示奖励文字
        scaleXAnimator = ObjectAnimator.ofPropertyValuesHolder(shiningView, new PropertyValuesHolder[]{scaleXValue});
        scaleXAnimator.setDuration(250L);
        scaleXAnimator.setInterpolator(new AccelerateInterpolator());
        // Only the X animator has this listener. Both scale animators have the same 250 ms
        // duration and start together, so its end marks when the burst has fully grown.
        scaleXAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                RewardAwardDialog.this.showCountAnimation();
                RewardAwardDialog.this.showDescAnimation();
            }
        });
        scaleYAnimator = ObjectAnimator.ofPropertyValuesHolder(shiningView, new PropertyValuesHolder[]{scaleYValue});
        scaleYAnimator.setDuration(250L);
        scaleYAnimator.setInterpolator(new AccelerateInterpolator());

        // All four start in the same call. The two loops run until cancelAnimations ends them.
        starsAnimator.start();
        rotateAnimator.start();
        scaleXAnimator.start();
        scaleYAnimator.start();
    }

    private void cancelAnimations() {
        if (starsAnimator != null) {
            starsAnimator.end();
            starsAnimator = null;
        }
        if (rotateAnimator != null) {
            rotateAnimator.end();
            rotateAnimator = null;
        }
        if (scaleXAnimator != null) {
            scaleXAnimator.end();
            scaleXAnimator = null;
        }
        if (scaleYAnimator != null) {
            scaleYAnimator.end();
            scaleYAnimator = null;
        }
    }

    /**
     * Fades the amount in over 250 ms. If showEnsureButton is still true when it ends, the button
     * fade follows: it starts 500 ms after the dialog opens (250 ms scale + 250 ms count) and is
     * fully shown at 750 ms.
     */
    private void showCountAnimation() {
        PropertyValuesHolder alphaValue = PropertyValuesHolder.ofFloat("alpha", new float[]{0.0f, 1.0f});
        ObjectAnimator countAnimator = ObjectAnimator.ofPropertyValuesHolder(countText, new PropertyValuesHolder[]{alphaValue});
        countAnimator.setDuration(250L);
        countAnimator.setInterpolator(new AccelerateInterpolator());
        countAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                RewardAwardDialog.this.countText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The confirm click clears this flag, which stops the button from being faded back
                // in while the dialog is closing.
                if (showEnsureButton) {
                    RewardAwardDialog.this.showEnsureAnimation();
                }
            }
        });
        countAnimator.start();
    }

    /**
     * Runs alongside the count fade with the same timing, but nothing is chained after it.
     */
    private void showDescAnimation() {
        PropertyValuesHolder alphaValue = PropertyValuesHolder.ofFloat("alpha", new float[]{0.0f, 1.0f});
        ObjectAnimator descAnimator = ObjectAnimator.ofPropertyValuesHolder(descText, new PropertyValuesHolder[]{alphaValue});
        descAnimator.setDuration(250L);
        descAnimator.setInterpolator(new AccelerateInterpolator());
        descAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                RewardAwardDialog.this.descText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        descAnimator.start();
    }

    /**
     * The last step of the opening sequence. It is reached only through the count fade's end
     * callback.
     */
    private void showEnsureAnimation() {
        PropertyValuesHolder alphaValue = PropertyValuesHolder.ofFloat("alpha", new float[]{0.0f, 1.0f});
        ObjectAnimator ensureAnimator = ObjectAnimator.ofPropertyValuesHolder(ensureButton, new PropertyValuesHolder[]{alphaValue});
        ensureAnimator.setDuration(250L);
        ensureAnimator.setInterpolator(new AccelerateInterpolator());
        ensureAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                RewardAwardDialog.this.ensureButton.setVisibility(View.VISIBLE);
            }
        });
        ensureAnimator.start();
    }

    /**
     * Five 200 ms steps are chained, each hiding one layer after the one before: button, then
     * texts, then animations stopped, then icon. That is about 1 s in total.
     */
    private void dismissWithAnimation() {
        // The steps are empty value animators used only as timers, and each one's onAnimationEnd
        // does the hiding. The set runs them in order from first to fifth, so the button hides at
        // 200 ms, the texts at 400, the loops end at 600 and the icon hides at 800. The fifth step
        // hides nothing and only fills the set out to 1000 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator ensureFirst = ValueAnimator.ofFloat(0.0f, 1.0f);
        ensureFirst.setDuration(200L);
        ensureFirst.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ensureButton.setVisibility(View.INVISIBLE);
            }
        });
        ValueAnimator countSecond = ValueAnimator.ofFloat(0.0f, 1.0f);
        countSecond.setDuration(200L);
        countSecond.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                countText.setVisibility(View.INVISIBLE);
                descText.setVisibility(View.INVISIBLE);
            }
        });
        ValueAnimator stopThird = ValueAnimator.ofFloat(0.0f, 1.0f);
        stopThird.setDuration(200L);
        stopThird.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends the looping animators and clears their fields at the 600 ms mark.
                cancelAnimations();
            }
        });
        ValueAnimator hideFourth = ValueAnimator.ofFloat(0.0f, 1.0f);
        hideFourth.setDuration(200L);
        hideFourth.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                typeIcon.setVisibility(View.INVISIBLE);
            }
        });
        ValueAnimator beginFifth = ValueAnimator.ofFloat(0.0f, 1.0f);
        beginFifth.setDuration(200L);
        animatorSet.play(beginFifth).after(hideFourth);
        animatorSet.play(hideFourth).after(stopThird);
        animatorSet.play(stopThird).after(countSecond);
        animatorSet.play(countSecond).after(ensureFirst);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ensure:
                // Cleared before the staged dismiss so that a count fade still finishing cannot
                // start the button fade again.
                showEnsureButton = false;
                dismissWithAnimation();
                finish();
                break;
            case R.id.view_parent:
                // A tap on the outer view skips the staged sequence and ends the animators at once
                // before finishing.
                cancelAnimations();
                finish();
                break;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        // The INFINITE animators keep running until they are ended, so they are stopped here
        // before the parent tears the view down.
        cancelAnimations();
        super.onDestroyViewImpl();
    }

    // 动画监听接口类，为了避免某些动画监听只需要实现其中的一个或者两个而不得不实现全部
    public static class SimpleAnimatorListener implements Animator.AnimatorListener {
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

    // 奖励的类型
    public enum RewardType {
        GOLD, INTEGRAL
    }
}
