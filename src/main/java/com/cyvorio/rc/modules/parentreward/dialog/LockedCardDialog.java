/*
 * Shows a dialog for a reward card not yet earned. onCreateView inflates the layout and wires its
 * single button to dismiss the dialog.
 */
package com.cyvorio.rc.modules.parentreward.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

/**
 * 未获得奖励卡牌弹框
 */
public class LockedCardDialog extends BaseDialog {

    @Override
    public View onCreateView() {

        View dialogView = LayoutInflater.from(getActivityIn()).inflate(R.layout.dialog_reward_locked_card, null);

        Button button = dialogView.findViewById(R.id.reward_card_locked_dialog_btn);
        // Closing is the button's only action; this dialog carries no card data.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialogView;
    }
}
