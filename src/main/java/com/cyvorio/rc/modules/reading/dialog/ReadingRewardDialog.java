/*
 * Plays a reward animation. A coin image grows into place over a rotating sunshine while a cloud
 * frame animation plays once, and a label shows the prize type and amount. setReward and
 * setRewardName store data that onViewCreatedImpl reads when it starts the three animations.
 * Tapping the parent layout dismisses the dialog, and onDestroyImpl stops the cloud frames.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.PrizeInfo;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RotationImageView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class ReadingRewardDialog extends BaseDialog {

    /**
     * These view fields are not assigned anywhere in this class. The code below uses them as
     * already bound to the annotated ids.
     */
    @AttachViewId(R.id.rl_parent)
    RelativeLayout parentLayout;
    @AttachViewId(R.id.iv_coin_reward)
    ImageView coinIcon;
    @AttachViewId(R.id.reading_reward_sunshine)
    RotationImageView sunshine;
    @AttachViewId(R.id.iv_coin_cloud)
    ImageView cloudIcon;
    @AttachViewId(R.id.tv_prize_type)
    TextView prizeTypeText;
    @AttachViewId(R.id.tv_reward_name)
    TextView rewardNameText;

    private PrizeInfo reward;
    private String rewardName;
    private AnimationDrawable cloudAnim;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.fragment_reading_achievement_reward, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A null or empty name keeps the text from the layout.
        if(!TextUtils.isEmpty(rewardName)) {
            rewardNameText.setText(rewardName);
        }
        if(reward != null) {
            // prizeName is what goes to the image loader for the coin picture, with
            // achievement_light_defalt as the default.
            ImageLoader.getInstance().loadImage(reward.prizeName, coinIcon, R.drawable.achievement_light_defalt);
            cloudIcon.setImageResource(R.drawable.anim_break_cloud);
            // Only coin, manualCard and cartonCard set an icon and a "+count" label. For example,
            // coin with prizeNum 5 reads 金币 +5. Any other type leaves the label as laid out.
            switch (reward.prizeType) {
                case "coin":
                    prizeTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.buke_coin, 0, 0, 0);
                    prizeTypeText.setText("金币 +" + reward.prizeNum);
                    break;
                case "manualCard":
                    prizeTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_treasure_manual_icon, 0, 0, 0);
                    prizeTypeText.setText("体力卡 +" + reward.prizeNum);
                    break;
                case "cartonCard":
                    prizeTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cartoon_card, 0, 0, 0);
                    prizeTypeText.setText("漫画卡 +" + reward.prizeNum);
                    break;
            }
        }

        // One-shot makes the frames play once and stop on the last frame instead of looping.
        cloudAnim = (AnimationDrawable) cloudIcon.getDrawable();
        cloudAnim.setOneShot(true);
        cloudAnim.start();

        sunshine.startRotation();

        // The coin scales from half to full size on both axes together over 1000 ms, speeding up
        // toward the end.
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ObjectAnimator.ofFloat(coinIcon, "scaleX", 0.5f, 1),
                ObjectAnimator.ofFloat(coinIcon, "scaleY", 0.5f, 1));
        animSet.setDuration(1000);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                ViewHelper.setScaleX(coinIcon, 1);
                ViewHelper.setScaleY(coinIcon, 1);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animSet.start();
    }

    /**
     * Both setters only store values. Call them before the view is created, since
     * onViewCreatedImpl is where they are read.
     */
    public void setReward(PrizeInfo prizeInfo) {
        this.reward = prizeInfo;
    }

    public void setRewardName(String prizeName) {
        this.rewardName = prizeName;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Stops the cloud frames started in onViewCreatedImpl, which is the only place cloudAnim
        // is assigned.
        cloudAnim.stop();
    }
}
