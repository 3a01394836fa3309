/*
 * Payment offer dialog that shows gift counts over an animated background. createContentView
 * inflates the layout only when an activity is available; it then binds the views and starts a
 * FrameAnimator over the frames in bgDrawables. Later setters write straight into those views, so
 * they need createContentView to have returned a view. onDestroyImpl releases the animator.
 */
package com.cyvorio.exercise.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.exercise.R;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.commons.dialog.FrameAnimator;

/**
 * 开放支付送礼物对话框
 *
 */
public class PayGiftDialog extends BaseDialog {

    private TextView topTitleView;
    private TextView titleView;
    private TextView payButton;
    private ImageView iconView;
    private ImageView closeButton;
    private View payLayout;
    private TextView pkNumView;
    private TextView coinNumView;
    private TextView cartoonNumView;
    private ImageView buyImage;
    private FrameAnimator bgAnimator;

    /**
     * 24 background frames, 00 to 23 in order, played on buyImage by bgAnimator.
     */
    private int[] bgDrawables = new int[] { R.drawable.exercise_pay_bg_00,
            R.drawable.exercise_pay_bg_01, R.drawable.exercise_pay_bg_02,
            R.drawable.exercise_pay_bg_03, R.drawable.exercise_pay_bg_04,
            R.drawable.exercise_pay_bg_05, R.drawable.exercise_pay_bg_06,
            R.drawable.exercise_pay_bg_07, R.drawable.exercise_pay_bg_08,
            R.drawable.exercise_pay_bg_09, R.drawable.exercise_pay_bg_10,
            R.drawable.exercise_pay_bg_11, R.drawable.exercise_pay_bg_12,
            R.drawable.exercise_pay_bg_13, R.drawable.exercise_pay_bg_14,
            R.drawable.exercise_pay_bg_15, R.drawable.exercise_pay_bg_16,
            R.drawable.exercise_pay_bg_17, R.drawable.exercise_pay_bg_18,
            R.drawable.exercise_pay_bg_19, R.drawable.exercise_pay_bg_20,
            R.drawable.exercise_pay_bg_21, R.drawable.exercise_pay_bg_22,
            R.drawable.exercise_pay_bg_23 };

    @Override
    public View createContentView() {
        if (getActivityIn() != null) {
            View view = View.inflate(getActivityIn(),
                    R.layout.exercise_gift_dialog, null);
            bindViews(view);
            return view;

        }
        // With no activity, nothing is inflated or bound, so the view fields and bgAnimator stay
        // null.
        return null;
    }

    public void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.icon);
        topTitleView = (TextView) view.findViewById(R.id.top_title);
        titleView = (TextView) view.findViewById(R.id.title);
        payButton = (TextView) view.findViewById(R.id.pay_btn);
        closeButton = (ImageView) view.findViewById(R.id.close_btn);
        pkNumView = (TextView) view.findViewById(R.id.pk_num);
        coinNumView = (TextView) view.findViewById(R.id.coin_num);
        cartoonNumView = (TextView) view.findViewById(R.id.cartoon_num);
        buyImage = (ImageView) view.findViewById(R.id.iv_exercise_gift_dialog_buy);//背景
        payLayout = view.findViewById(R.id.rl_to_pay);
        // The default close action dismisses the dialog. setCloseClickListener replaces this
        // listener, so a replacement must dismiss the dialog itself if that is still wanted.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
           dismiss();
            }
        });
        // The animation starts as soon as the views are bound, before any content setter runs.
        bgAnimator = new FrameAnimator(buyImage, bgDrawables, 50, false);
        bgAnimator.start();
    }

    public void setRewardCounts(int pkNum, int coinNum, int cartoonNum) {
        // Each count gets an "x" prefix, so 3 is shown as "x3".
        pkNumView.setText("x" + pkNum);
        coinNumView.setText("x" + coinNum);
        cartoonNumView.setText("x" + cartoonNum);
    }

    public void setHeader(int iconResId, String topTitleLabel, String
            titleLabel, String payBtn) {
        iconView.setImageResource(iconResId);
        topTitleView.setText(topTitleLabel);
        titleView.setText(titleLabel);
        payButton.setText(payBtn);
    }

    public void setPayClickListener(View.OnClickListener listener) {
        // The listener is attached to the whole rl_to_pay layout, not to payButton itself.
        payLayout.setOnClickListener(listener);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The null check covers the case where createContentView returned without binding, so no
        // animator was created.
        if (bgAnimator!=null) {
            bgAnimator.release();
        }
    }
}
