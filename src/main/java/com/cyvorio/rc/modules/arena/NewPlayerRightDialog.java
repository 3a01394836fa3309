/*
 * Dialog for the arena new-player benefit, shown in one of two states decided by
 * userInfo.newPlayerRightValid. In the valid state it shows the remaining days and a try-it
 * button. In the expired state it shows a notice and the layout with OK and cancel. OK opens the
 * payment fragment, and the try-it button dismisses the dialog and notifies an optional
 * ExperienceListener.
 */
package com.cyvorio.rc.modules.arena;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.OnlinePkArenaMainInfo;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.payment.PkPaymentFragment;
import com.cyvorio.rc.student.pk.R;

/**
 * 竞技场新手特权对话框
 */

public class NewPlayerRightDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView subTitleView;
    private View cancelButton;
    private View okButton;
    private View experienceButton;
    private View overdueLayout;
    /**
     * Must be set through setUserInfo before the view is created, because onViewCreatedImpl reads
     * it right away.
     */
    private OnlinePkArenaMainInfo.UserInfo userInfo;

    /**
     * May stay null, in which case the try-it button only dismisses the dialog.
     */
    private ExperienceListener listener;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_arena_new_player_right, null);
    }

    @Override
    public void onViewCreatedImpl(View rootView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(rootView, savedInstanceState);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        subTitleView = (TextView) rootView.findViewById(R.id.tv_subTitle);
        experienceButton = rootView.findViewById(R.id.btn_arena_begin_experience);
        okButton = rootView.findViewById(R.id.btn_ok);
        // The cancel button's id comes from a separate R class, and onClick matches the same
        // constant.
        cancelButton = rootView.findViewById(com.cyvorio.dotread.R.id.btn_cancel);
        overdueLayout = rootView.findViewById(R.id.ll_1);
        experienceButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (userInfo.newPlayerRightValid) {
            // The day count fills the format placeholders in both the title and the subtitle
            // strings.
            titleView.setText(String.format(getActivityIn().getString(R.string.new_player_right_title), userInfo.newPlayerRightDays));
            subTitleView.setText(String.format(getActivityIn().getString(R.string.arena_new_player_right_tip), userInfo.newPlayerRightDays));
            experienceButton.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden view's space, so the layout does not
            // shift between the two states.
            overdueLayout.setVisibility(View.INVISIBLE);
        } else {
            titleView.setText(getActivityIn().getString(R.string.new_player_right_title_overdue));
            // getText is used here instead of getString, so any styling in the resource is kept.
            subTitleView.setText(getActivityIn().getText(R.string.arena_new_player_right_overdue_tip));
            experienceButton.setVisibility(View.INVISIBLE);
            overdueLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok :
                // The dialog is dismissed first, then the payment fragment is created and shown.
                dismiss();
                PkPaymentFragment pkPaymentFragment = newFragment(getActivityIn(), PkPaymentFragment.class);
                showFragment(pkPaymentFragment);
                break;
            case com.cyvorio.dotread.R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_arena_begin_experience:
                dismiss();
                if (listener != null) {
                    listener.onExperience();
                }
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void setUserInfo(OnlinePkArenaMainInfo.UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Callback fired after dismissal when the player chooses to try the benefit.
     */
    public interface ExperienceListener {
        void onExperience();
    }
}
