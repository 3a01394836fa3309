/*
 * Shows a reward-box dialog. When the view is created, it fills the reward image and label from
 * rewardData, credits the reward through the card manager, and starts a chain of animations. After
 * 600 ms the box starts its frame animation and scales in. When that ends or is cancelled, the
 * reward image grows from zero scale and slides back from the box to its own laid-out position.
 * The label then appears and a shine spins without end, and a tap on the content layout dismisses
 * the dialog.
 */
package com.cyvorio.rc.modules.science.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.LotteryPrize;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

public class ScienceBoxDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Injected by the framework under the given service name; onViewCreatedImpl writes the reward
     * totals through it.
     */
    @SystemService("com.cyvorio.card")
    StudyCardView cardManager;

    /**
     * Must be set before the view is created, because onViewCreatedImpl reads its type and count
     * directly without a null check.
     */
    public LotteryPrize rewardData;

    @AttachViewId(R.id.box_reward_shine)
    private ImageView shineView;

    @AttachViewId(R.id.box_reward_img)
    private ImageView rewardImage;

    @AttachViewId(R.id.box_reward_text)
    private TextView rewardText;

    @AttachViewId(R.id.box_img)
    private ImageView boxImage;

    @AttachViewId(R.id.content_layout)
    private View contentLayout;

    /**
     * The Y positions of the box and the reward image are captured after layout; their difference
     * is the reward image's starting offset.
     */
    private float boxY;

    private float rewardY;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_science_box, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (null != mRootView) {
            mRootView.setBackgroundResource(com.cyvorio.dotread.R.color.color_black_80);
        }

        contentLayout.setOnClickListener(this);

        // The reward image starts at zero scale, so it stays invisible until animateRewardIn grows
        // it back to 1.
        com.nineoldandroids.view.ViewHelper.setScaleX(rewardImage, 0);
        com.nineoldandroids.view.ViewHelper.setScaleY(rewardImage, 0);
        // Each handled type picks the image and label, and adds count to a total stored in the
        // card manager. Any other type leaves the image and label as laid out and credits nothing.
        // The credit is applied here, before any animation runs.
        switch (rewardData.type) {
            case 3:
                rewardImage.setBackgroundResource(R.drawable.dialog_science_box_gold);
                rewardText.setText("金币 + " + rewardData.count);
                cardManager.setCardBonus(cardManager.getRewardCount() + rewardData.count);
                break;
            case 4:
                rewardImage.setBackgroundResource(R.drawable.dialog_science_box_power);
                rewardText.setText("体力卡 + " + rewardData.count);
                cardManager.setStudyCards(cardManager.getStudyCards() + rewardData.count);
                break;
            case 5:
                rewardImage.setBackgroundResource(R.drawable.dialog_science_box_cartoon);
                rewardText.setText("漫画卡 + " + rewardData.count);
                cardManager.setCardGiveNum(cardManager.getCardBonus() + rewardData.count);
                break;
        }

        // Once laid out, shift the reward image onto the box so it can rise out of it
        boxImage.post(new Runnable() {
            @Override
            public void run() {
                // Positions are only meaningful after layout, which is why this runs in a posted
                // Runnable. For example, a box at y 400 and a reward at y 150 give translationY
                // 250, which places the reward over the box.
                boxY = com.nineoldandroids.view.ViewHelper.getY(boxImage);
                rewardY = com.nineoldandroids.view.ViewHelper.getY(rewardImage);
                com.nineoldandroids.view.ViewHelper.setTranslationY(rewardImage, boxY - rewardY);
            }
        });

        // Waits 600 ms after view creation before the box animation starts.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateBoxOpen(boxImage);
            }
        }, 600);
    }

    /**
     * Spins the shine once every 5 seconds about its own centre, restarting endlessly; nothing in
     * this class stops it.
     */
    private void startShineRotation(ImageView shine) {
        shine.setVisibility(View.VISIBLE);
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(5000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);
        shine.startAnimation(rotate);
    }

    private void animateRewardIn(final ImageView gift) {
        AnimatorSet set = new AnimatorSet();
        // These are target values only. Animating translationY to 0 undoes the offset set after
        // layout, and scale 1 undoes the zero scale from onViewCreatedImpl, all over 800 ms.
        ObjectAnimator moveAn = ObjectAnimator.ofFloat(gift, "translationY", 0);
        ObjectAnimator scaleXAn = ObjectAnimator.ofFloat(gift, "scaleX", 1);
        ObjectAnimator scaleYAn = ObjectAnimator.ofFloat(gift, "scaleY", 1);
        set.playTogether(moveAn, scaleXAn, scaleYAn);
        set.setDuration(800);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 100 ms after the reward lands, the label is revealed and the shine starts
                // rotating.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rewardText.setVisibility(View.VISIBLE);
                        startShineRotation(shineView);
                    }
                }, 100);
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    private void animateBoxOpen(final ImageView box) {
        // The cast requires the box image's drawable to be an AnimationDrawable; the null check
        // covers an image with no drawable set.
        AnimationDrawable anim = (AnimationDrawable) box.getDrawable();
        if (null != anim) {
            anim.start();
        }
        box.setVisibility(View.VISIBLE);
        // Animates the box scale to 1 over 300 ms, then moves on to the reward animation after a
        // 100 ms delay.
        ViewPropertyAnimator.animate(box)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(300).scaleX(1f).scaleY(1f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateRewardIn(rewardImage);
                    }
                }, 100);
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Cancellation also continues to the reward animation, so the reward still appears if
            // the box scaling is interrupted.
            @Override
            public void onAnimationCancel(Animator animation) {
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateRewardIn(rewardImage);
                    }
                }, 100);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Registered only on contentLayout, so a tap there closes the dialog at any point in the
     * animation.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
