/*
 * Shows a full-screen detail view for one reward card, filled from the dialog arguments.
 * onCreateView inflates the layout into contentView, and onViewCreatedImpl then looks up its child
 * views there. The arguments choose one of three looks: a newly earned special card, an earned
 * card (type 1) whose image and title depend on its card type, or a reward card that is either
 * locked (status 0) or unlocked. Earned and unlocked cards also call startLightAnimation, which
 * spins the light view and fades the two stars once layout has given the light view a size.
 */
package com.cyvorio.rc.modules.parentreward.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.parentreward.beans.RewardCardModel;
import com.cyvorio.rc.student.pk.R;

/**
 * 卡牌详情弹框
 */
public class CardDetailDialog extends BaseDialog {

    private RewardCardModel cardModel;
    private View contentView;
    private View star1View;
    private View star2View;
    private View lightView;
    private RotateAnimation rotateAnimation;
    /**
     * Set from the arguments; when true it takes precedence over any card model that was passed.
     */
    private boolean isNewSpecialCard;
    private int specialCardNum;

    @Override
    public View onCreateView() {

        contentView = LayoutInflater.from(getActivityIn()).inflate(R.layout.dialog_reward_card_detail, null);

        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle args) {
        super.onViewCreatedImpl(view, args);

        // Without arguments the flag stays false and cardModel stays null, so neither branch below
        // runs and only the close button is wired.
        Bundle arguments = getArguments();
        if (arguments != null) {
            isNewSpecialCard = arguments.getBoolean("bundle.key.is.new.special.card");
            cardModel = (RewardCardModel) arguments.getSerializable("bundle.key.card.model");
            specialCardNum = arguments.getInt("bundle.key.card.num.to.specialcard");
        }

        // Semi-transparent black (alpha 0x88) behind the card.
        mRootView.setBackgroundColor(0x88000000);
        ImageView imageView = contentView.findViewById(R.id.reward_card_detail_dialog_img);
        TextView subjectView = contentView.findViewById(R.id.reward_card_detail_dialog_subject);
        Button close = contentView.findViewById(R.id.reward_card_detail_dialog_btn);
        TextView titleView = contentView.findViewById(R.id.reward_card_detail_dialog_title);
        TextView subtitleView = contentView.findViewById(R.id.reward_card_detail_dialog_subtitle);
        lightView = contentView.findViewById(R.id.reward_card_detail_dialog_light);
        star1View = contentView.findViewById(R.id.reward_card_detail_dialog_star1);
        star2View = contentView.findViewById(R.id.reward_card_detail_dialog_star2);
        // The new-special-card look hides the subject and subtitle and shows a congratulation
        // title with a claim button; the card model is not consulted.
        if (isNewSpecialCard) {
            imageView.setImageResource(R.mipmap.reward_dialog_card_special);
            subjectView.setVisibility(View.INVISIBLE);
            subtitleView.setVisibility(View.INVISIBLE);
            titleView.setText("恭喜你获得新的卡牌");
            close.setText("领取");
        } else if (cardModel != null) {
            int rid;
            // Card types 1 to 3 pick their image and show the accuracy title. Type 4 comes from
            // basic training and shows an extra star. Any other value falls back to the first
            // image and leaves the title as the layout has it.
            if (cardModel.getType() == 1) { // 获得的卡牌
                subjectView.setText(cardModel.getSubjectName());

                switch (cardModel.getCardType()) {
                    case 1:
                        rid = R.mipmap.reward_dialog_card_1;
                        showAccuracy(titleView);
                        break;
                    case 2:
                        rid = R.mipmap.reward_dialog_card_3;
                        showAccuracy(titleView);
                        break;
                    case 3:
                        rid = R.mipmap.reward_dialog_card_5;
                        showAccuracy(titleView);
                        break;
                    case 4:
                        rid = R.mipmap.reward_dialog_card_exercise;
                        titleView.setText("基础训练获得");
                        View starView = contentView.findViewById(R.id.reward_card_detail_dialog_exercise_star);
                        starView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        rid = R.mipmap.reward_dialog_card_1;
                        break;
                }
                subtitleView.setText(String.format("领取时间：%s", cardModel.getCreateDate()));

                startLightAnimation();

            } else {    // 奖励卡牌
                subjectView.setVisibility(View.INVISIBLE);
                // Status 0 shows only the cause as title with the locked image, no light and no
                // subtitle. Any other status shows the claim time, the cause and the special
                // image, and starts the animation.
                if (cardModel.getStatus() == 0) {   // 锁住的
                    rid = R.mipmap.reward_dialog_card_locked_special;
                    lightView.setVisibility(View.INVISIBLE);
                    subtitleView.setVisibility(View.INVISIBLE);
                    titleView.setText(cardModel.getCause());
                } else {
                    subtitleView.setText(String.format("领取时间：%s", cardModel.getCreateDate()));
                    titleView.setText(cardModel.getCause());
                    rid = R.mipmap.reward_dialog_card_special;
                    startLightAnimation();
                }
            }
            // Every branch inside this block assigns rid, so the image is set once here.
            imageView.setImageResource(rid);

        }
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardDetailDialog.this.dismiss();
            }
        });

    }

    private void startLightAnimation() {
        // Waits for a layout pass because the pivot needs the light view's measured size. Before
        // layout, width and height are 0 and the view would turn about its top-left corner.
        lightView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener fires on every layout pass. Because the rotation repeats forever it
                // never ends, so this check starts the animations only on the first pass.
                if (rotateAnimation == null || rotateAnimation.hasEnded()) {
                    // The pivot is given in pixels at the view's centre; for example, a 300×200
                    // view turns about (150, 100), one full turn every 2500 ms.
                    rotateAnimation = new RotateAnimation(0, 360f, lightView.getWidth() / 2, lightView.getHeight() / 2);
                    rotateAnimation.setDuration(2500);
                    rotateAnimation.setRepeatMode(Animation.RESTART);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setInterpolator(new LinearInterpolator());

                    lightView.startAnimation(rotateAnimation);
                    // The two stars run opposite fades over the same 2500 ms and reverse on each
                    // cycle, so one brightens while the other dims.
                    AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
                    alphaAnimation1.setDuration(2500);
                    alphaAnimation1.setRepeatMode(Animation.REVERSE);
                    alphaAnimation1.setRepeatCount(Animation.INFINITE);
                    star1View.startAnimation(alphaAnimation1);
                    AlphaAnimation alphaAnimation2 = new AlphaAnimation(0, 1);
                    alphaAnimation2.setDuration(2500);
                    alphaAnimation2.setRepeatMode(Animation.REVERSE);
                    alphaAnimation2.setRepeatCount(Animation.INFINITE);
                    star2View.startAnimation(alphaAnimation2);
                }
            }
        });
    }

    private void showAccuracy(TextView titleView) {
        // The cause holds the accuracy, and only the part before the first dot is kept, so "87.5"
        // shows as 87 followed by a percent sign. An empty cause leaves the title unchanged.
        if (!TextUtils.isEmpty(cardModel.getCause())) {
            String s = cardModel.getCause().split("\\.")[0];
            titleView.setText(String.format("正确率：%s%s", s, "%"));
        }
    }
}
